package com.evvivel.client.service;

import com.evvivel.client.models.ClientModel;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.request.PagedUpdatedFilter;
import com.evvivel.client.request.ClientFields;
import com.evvivel.client.response.ApiException;

/**
 * CRUD for clients. Listing takes a PagedUpdatedFilter rather than a plain paged request.
 */
public interface ClientService {

  void delete(int clientId) throws ApiException;

  void update(int clientId, ClientFields newClient) throws ApiException;

  void setBaseUrl(String baseUrl);

  /**
   * Return information on a single client.
   */
  ClientModel get(int clientId) throws ApiException;

  /**
   * List the clients.
   */
  PagedList<ClientModel> list(PagedUpdatedFilter query) throws ApiException;

  /**
   * Takes the same ClientFields type as update, not the list filter.
   */
  int create(ClientFields newClient) throws ApiException;
}
