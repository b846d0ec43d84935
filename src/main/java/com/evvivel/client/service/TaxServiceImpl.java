package com.evvivel.client.service;

import com.evvivel.client.api.xml.CrudOperations;
import com.evvivel.client.transport.ApiClient;
import com.evvivel.client.request.OrderedPagedQuery;
import com.evvivel.client.request.TaxFields;
import com.evvivel.client.models.TaxModel;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.response.XmlResponseParser;

/**
 * Only create is written here. The remaining TaxService methods are inherited from the base
 * service, since this class is not abstract.
 */
public class TaxServiceImpl
    extends BaseService<TaxFields, OrderedPagedQuery, TaxModel> implements TaxService {

  public TaxServiceImpl(final String baseUrl, final ApiClient transport,
      final XmlResponseParser parser, final CrudOperations operations) {
    super(baseUrl, transport, parser, operations);
    // Set after super(...) returns, so the base constructor runs before these tags exist.
    setTags("taxes", "tax", "tax_id");
    setModelClass(TaxModel.class);

  }

  @Override
  public int create(final TaxFields newTax) throws ApiException {
    // Delegates unchanged to the base create.
    return super.create(newTax);
  }
}
