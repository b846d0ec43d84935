/*
 * Turns a target string into a URL from the API. createSession builds a session request from the
 * target, posts it to the current base URL, and returns the text of the reply's url element, not a
 * parsed model.
 */
package com.evvivel.client.service;

import com.evvivel.client.api.xml.SessionRequest;
import com.evvivel.client.transport.ApiClient;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.response.XmlResponseParser;

import org.w3c.dom.Document;

public class UrlServiceImpl implements UrlService {

  /**
   * Not final, because setBaseUrl replaces it. createSession reads it on each call, so a new value
   * affects only later requests.
   */
  private String baseUrl;
  private final ApiClient connection;
  private final SessionRequest sessionRequests;
  private final XmlResponseParser responseParser;

  public UrlServiceImpl(final String baseUrl, final ApiClient connection,
      final XmlResponseParser responseParser, final SessionRequest sessionRequests) {
    this.baseUrl = baseUrl;
    this.connection = connection;
    this.responseParser = responseParser;
    this.sessionRequests = sessionRequests;
  }

  @Override
  public void setBaseUrl(final String baseUrl) {
    this.baseUrl = baseUrl;
  }

  @Override
  public String createSession(final String target) throws ApiException {
    // The target string is passed unchanged to the session request builder.
    final String xml = sessionRequests.createSession(target);

    final Document document = connection.postXml(baseUrl, xml);
    // The result is the text of the url element in the reply.
    return responseParser.getText(document, "url");
  }

}
