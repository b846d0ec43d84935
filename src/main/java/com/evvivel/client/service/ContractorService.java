package com.evvivel.client.service;

import com.evvivel.client.models.ContractorModel;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.request.ContractorFields;
import com.evvivel.client.request.PagedOnlyRequest;
import com.evvivel.client.response.ApiException;

/**
 * CRUD for contractors. Listing takes a PagedOnlyRequest, so it offers paging with no other filter
 * type.
 */
public interface ContractorService {

  /**
   * Sets the URL that later requests are posted to
   *
   * @param baseUrl the API URL
   */
  void setBaseUrl(String baseUrl);

  /**
   * Delete a contractor.
   *
   * @param id identifier for contractor
   * @throws ApiException on failure
   */
  void delete(int id) throws ApiException;

  /**
   * Update a contractor.
   *
   * @throws ApiException on failure
   */
  void update(int contractorId, ContractorFields request) throws ApiException;

  /**
   * List contractors.
   */
  PagedList<ContractorModel> list(PagedOnlyRequest query) throws ApiException;

  /**
   * Takes the same ContractorFields type as update, not the list request.
   */
  int create(ContractorFields newContractor) throws ApiException;

  /**
   * Return information on a single contractor.
   */
  ContractorModel get(int contractorId) throws ApiException;
}
