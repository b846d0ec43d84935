package com.evvivel.client.service;

import com.evvivel.client.response.ApiException;

public interface UrlService {

  /**
   * Sets the URL that later requests are posted to
   *
   * @param baseUrl the API URL
   */
  void setBaseUrl(String baseUrl);

  /**
   * Returns a URL string read from the reply, not a model.
   */
  String createSession(String target) throws ApiException;

}
