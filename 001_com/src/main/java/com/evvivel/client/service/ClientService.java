package com.evvivel.client.service;

import com.evvivel.client.models.ClientModel;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.request.PagedUpdatedFilter;
import com.evvivel.client.request.RecordListHolder;
import com.evvivel.client.response.ApiException;

/**
 * CRUD for clients. Listing takes a PagedUpdatedFilter rather than a plain paged request.
 */
public interface ClientService {

  void delete(int clientId) throws ApiException;

  void update(int clientId, RecordListHolder newClient) throws ApiException;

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
   * Takes the same RecordListHolder type as update, not the list filter.
   */
  int create(RecordListHolder newClient) throws ApiException;
}
