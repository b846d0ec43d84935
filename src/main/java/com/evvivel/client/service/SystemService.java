package com.evvivel.client.service;

import com.evvivel.client.models.SystemActivityModel;
import com.evvivel.client.models.SystemCreateModel;
import com.evvivel.client.models.SystemModel;
import com.evvivel.client.request.ProfileFields;
import com.evvivel.client.response.ApiException;

import java.util.List;

/**
 * Account-level calls. None takes an id, so each acts on whatever the auth token selects.
 */
public interface SystemService {

  /**
   * Sets the URL that later requests are posted to
   *
   * @param baseUrl the API URL
   */
  void setBaseUrl(String baseUrl);

  void update(ProfileFields data) throws ApiException;

  SystemModel current() throws ApiException;

  SystemCreateModel create(ProfileFields data) throws ApiException;

  /**
   * A plain list of recent activity with no paging or filter.
   */
  List<SystemActivityModel> listActivities() throws ApiException;
}
