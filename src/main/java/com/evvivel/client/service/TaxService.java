package com.evvivel.client.service;

import com.evvivel.client.models.PagedList;
import com.evvivel.client.request.OrderedPagedQuery;
import com.evvivel.client.request.TaxFields;
import com.evvivel.client.models.TaxModel;
import com.evvivel.client.response.ApiException;

/**
 * CRUD for taxes. Create and update share the TaxFields type.
 */
public interface TaxService {

  /**
   * Delete a tax.
   *
   * @param taxId identifier for tax
   * @throws ApiException on failure
   */
  void delete(int taxId) throws ApiException;

  void update(int taxId, TaxFields newTax) throws ApiException;

  void setBaseUrl(String baseUrl);

  /**
   * Return information on a single tax.
   */
  TaxModel get(int taxId) throws ApiException;

  /**
   * List the taxes.
   */
  PagedList<TaxModel> list(OrderedPagedQuery query) throws ApiException;

  /**
   * Takes the same request type as update. Listing is paged and ordered through OrderedPagedQuery.
   */
  int create(TaxFields newTax) throws ApiException;
}
