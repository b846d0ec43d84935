package com.evvivel.client.service;

import com.evvivel.client.transport.ApiResponse;
import com.evvivel.client.response.ApiException;

/**
 * Receipt file operations keyed by id. Uploads carry the raw file bytes rather than a model.
 */
public interface ReceiptService {

  /**
   * Sets the URL that later requests are posted to
   *
   * @param baseUrl the API URL
   */
  void setBaseUrl(String baseUrl);

  /**
   * @param fileData file data to upload
   * @throws ApiException on failure
   */
  void createReceipt(int id, byte[] fileData) throws ApiException;

  void deleteReceipt(int id) throws ApiException;

  /**
   * Returns the raw transport response, not a parsed model.
   */
  ApiResponse getReceipt(int id) throws ApiException;

  void updateReceipt(int id, byte[] fileData) throws ApiException;
}
