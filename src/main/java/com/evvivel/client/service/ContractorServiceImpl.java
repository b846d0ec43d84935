package com.evvivel.client.service;

import com.evvivel.client.api.xml.CrudOperations;
import com.evvivel.client.transport.ApiClient;
import com.evvivel.client.models.ContractorModel;
import com.evvivel.client.request.ContractorFields;
import com.evvivel.client.request.PagedOnlyRequest;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.response.XmlResponseParser;

/**
 * Only create is written here. The remaining ContractorService methods are inherited from the base
 * service, since this class is not abstract.
 */
public class ContractorServiceImpl extends
    BaseService<ContractorFields, PagedOnlyRequest, ContractorModel> implements ContractorService {

  public ContractorServiceImpl(final String baseUrl, final ApiClient transport,
      final XmlResponseParser parser, final CrudOperations operations) {
    super(baseUrl, transport, parser, operations);
    // Set after super(...) returns, so the base constructor runs before these tags exist.
    setTags("contractors", "contractor", "contractor_id");
    setModelClass(ContractorModel.class);
  }

  @Override
  public int create(final ContractorFields contractor) throws ApiException {
    // Delegates unchanged to the base create.
    return super.create(contractor);
  }
}
