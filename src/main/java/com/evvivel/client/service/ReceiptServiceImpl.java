package com.evvivel.client.service;

import com.evvivel.client.api.xml.ReceiptRequest;
import com.evvivel.client.transport.ApiClient;
import com.evvivel.client.transport.ApiResponse;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.response.XmlResponseParser;

import org.w3c.dom.Document;

/**
 * Each call builds its request from the id and posts it to the current base URL. Every call except
 * getReceipt then checks the XML reply.
 */
public class ReceiptServiceImpl implements ReceiptService {

  private final ApiClient connection;
  /**
   * Not final, because setBaseUrl can replace it. Each request reads the field when it is sent,
   * so a new base URL affects later calls only.
   */
  private String baseUrl;
  private final XmlResponseParser responseParser;
  private final ReceiptRequest receiptRequests;

  public ReceiptServiceImpl(final String baseUrl, final ApiClient connection,
      final XmlResponseParser responseParser, final ReceiptRequest receiptRequests) {
    this.connection = connection;
    this.baseUrl = baseUrl;
    this.responseParser = responseParser;
    this.receiptRequests = receiptRequests;
  }

  @Override
  public void setBaseUrl(final String baseUrl) {
    this.baseUrl = baseUrl;
  }

  @Override
  public void createReceipt(final int id, final byte[] fileData) throws ApiException {
    final String xml = receiptRequests.createReceipt(id);

    // Create and update both upload as multipart and differ only in the request.
    final Document document = connection.postMultipart(baseUrl, xml, fileData);
    responseParser.validate(document);
  }

  @Override
  public void deleteReceipt(final int id) throws ApiException {
    final String xml = receiptRequests.deleteReceipt(id);

    final Document document = connection.postXml(baseUrl, xml);
    responseParser.validate(document);
  }

  @Override
  public ApiResponse getReceipt(final int id) throws ApiException {
    // There is no validate step here. The reply comes back as bytes, so the caller must check it
    // for an API error.
    return connection.postForBytes(baseUrl, receiptRequests.getReceipt(id));
  }

  @Override
  public void updateReceipt(final int id, final byte[] fileData) throws ApiException {
    final String xml = receiptRequests.updateReceipt(id);

    final Document document = connection.postMultipart(baseUrl, xml, fileData);
    responseParser.validate(document);
  }
}
