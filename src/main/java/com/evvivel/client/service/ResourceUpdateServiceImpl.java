/*
 * Fetches resources updated since a given value. getUpdatedResources builds a request from
 * updatedFrom, posts it to the current base URL and parses one item under the resource tag into a
 * ResourceUpdatedModel. Both public methods exist only on this class, so a caller must hold the
 * concrete type to use them.
 */
package com.evvivel.client.service;

import com.evvivel.client.api.xml.ResourceRequest;
import com.evvivel.client.transport.ApiClient;
import com.evvivel.client.models.ResourceUpdatedModel;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.response.XmlResponseParser;

import org.w3c.dom.Document;

public class ResourceUpdateServiceImpl implements ResourceUpdateApi {

  /**
   * Not final. setBaseUrl replaces it, and each call reads it when it is sent.
   */
  private String baseUrl;
  private final ApiClient connection;
  private final ResourceRequest resourceRequests;
  private final XmlResponseParser responseParser;

  public ResourceUpdateServiceImpl(final String baseUrl, final ApiClient connection,
      final XmlResponseParser responseParser, final ResourceRequest resourceRequests) {
    this.baseUrl = baseUrl;
    this.connection = connection;
    this.resourceRequests = resourceRequests;
    this.responseParser = responseParser;
  }

  public void setBaseUrl(final String baseUrl) {
    this.baseUrl = baseUrl;
  }

  public ResourceUpdatedModel getUpdatedResources(final String updatedFrom) throws ApiException {
    // updatedFrom goes straight to the request builder and is not checked or changed here.
    final String xml = resourceRequests.getUpdatedResources(updatedFrom);

    final Document document = connection.postXml(baseUrl, xml);
    // One item is expected under "resource".
    return responseParser
        .parseItem(document, "resource", ResourceUpdatedModel.class);
  }
}
