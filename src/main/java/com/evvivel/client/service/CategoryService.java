package com.evvivel.client.service;

import com.evvivel.client.models.CategoryModel;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.request.CategoryFields;
import com.evvivel.client.request.PagedRequest;
import com.evvivel.client.response.ApiException;

/**
 * CRUD for categories. CategoryFields is the record type for both update and create.
 */
public interface CategoryService {

  /**
   * Delete a category
   */
  void delete(int id) throws ApiException;

  /**
   * Update a category.
   */
  void update(int id, CategoryFields category) throws ApiException;

  /**
   * Sets the URL that later requests are posted to
   *
   * @param baseUrl the API URL
   */
  void setBaseUrl(String baseUrl);

  /**
   * Return information on a single category.
   */
  CategoryModel get(int id) throws ApiException;

  /**
   * List categories.
   */
  PagedList<CategoryModel> list(PagedRequest query) throws ApiException;

  /**
   * Takes the same CategoryFields as update, not a query. Listing takes a separate PagedRequest.
   */
  int create(CategoryFields category) throws ApiException;

}
