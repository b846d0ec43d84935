package com.evvivel.client.service;

import com.evvivel.client.api.xml.CrudOperations;
import com.evvivel.client.transport.ApiClient;
import com.evvivel.client.models.ClientModel;
import com.evvivel.client.request.PagedUpdatedFilter;
import com.evvivel.client.request.ClientFields;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.response.XmlResponseParser;

/**
 * Only create is written here. The remaining ClientService methods are inherited from the base
 * service, since this class is not abstract.
 */
public class ClientServiceImpl
    extends BaseService<ClientFields, PagedUpdatedFilter, ClientModel> implements ClientService {

  public ClientServiceImpl(final String baseUrl, final ApiClient transport,
      final XmlResponseParser parser, final CrudOperations operations) {
    super(baseUrl, transport, parser, operations);
    // Set after super(...) returns, so the base constructor runs before these tags exist.
    setTags("clients", "client", "client_id");
    setModelClass(ClientModel.class);
  }

  @Override
  public int create(final ClientFields newClient) throws ApiException {
    // Delegates unchanged to the base create.
    return super.create(newClient);
  }
}
