/*
 * Staff CRUD by id, plus current, which takes no id, and listStaff, which takes an
 * OrderedPagedRequest. Its name differs from the list calls in the other services.
 */
package com.evvivel.client.service;

import com.evvivel.client.models.PagedList;
import com.evvivel.client.models.StaffModel;
import com.evvivel.client.request.StaffFields;
import com.evvivel.client.request.OrderedPagedRequest;
import com.evvivel.client.response.ApiException;

public interface StaffService {

  void delete(int staffId) throws ApiException;

  void update(int staffId, StaffFields staff) throws ApiException;

  void setBaseUrl(String baseUrl);

  /**
   * Takes no id, unlike get.
   */
  StaffModel current() throws ApiException;

  StaffModel get(int staffId) throws ApiException;

  PagedList<StaffModel> listStaff(OrderedPagedRequest query) throws ApiException;

  int create(StaffFields staff) throws ApiException;

}
