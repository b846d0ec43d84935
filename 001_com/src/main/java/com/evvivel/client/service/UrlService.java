package com.evvivel.client.service;

import com.evvivel.client.response.ApiException;

public interface UrlService {

  /**
   * Sets the auth token a script will use to authenticate against the API
   *
   * @param authToken authentication token
   */
  void setAuthToken(String authToken);

  /**
   * Returns a URL string read from the reply, not a model.
   */
  String getUrl(String data) throws ApiException;

}
