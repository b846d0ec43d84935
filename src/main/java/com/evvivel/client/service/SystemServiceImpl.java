/*
 * Profile-level system calls. Each method asks SystemRequest for a request string, posts it with
 * ApiClient to the current baseUrl, then hands the reply to XmlResponseParser. update only
 * validates. current and create each parse one item under the system tag, into SystemModel and
 * SystemCreateModel. listActivities parses a list of activity elements inside activities. The
 * fields other than baseUrl are final and set once by the constructor.
 */
package com.evvivel.client.service;

import com.evvivel.client.api.xml.SystemRequest;
import com.evvivel.client.transport.ApiClient;
import com.evvivel.client.models.SystemActivityModel;
import com.evvivel.client.models.SystemCreateModel;
import com.evvivel.client.models.SystemModel;
import com.evvivel.client.request.ProfileFields;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.response.XmlResponseParser;

import java.util.List;

import org.w3c.dom.Document;

/**
 * Each call builds a request, posts it to the current base URL, then validates or parses the reply.
 */
public class SystemServiceImpl implements SystemService {

  /**
   * Not final, because setBaseUrl can replace it. Each request reads the field when it is sent,
   * so a new base URL affects later calls only.
   */
  private String baseUrl;
  private final ApiClient connection;
  private final SystemRequest systemRequests;
  private final XmlResponseParser responseParser;

  public SystemServiceImpl(final String baseUrl, final ApiClient connection,
      final XmlResponseParser responseParser, final SystemRequest systemRequests) {
    this.baseUrl = baseUrl;
    this.connection = connection;
    this.responseParser = responseParser;
    this.systemRequests = systemRequests;
  }

  @Override
  public void setBaseUrl(final String baseUrl) {
    this.baseUrl = baseUrl;
  }

  @Override
  public void update(final ProfileFields data) throws ApiException {
    final String xml = systemRequests.updateSystem(data);

    final Document document = connection.postXml(baseUrl, xml);
    // update returns nothing, so validate is the reply's only use.
    responseParser.validate(document);
  }

  @Override
  public SystemModel current() throws ApiException {
    final String xml = systemRequests.getCurrentSystem();
    final Document document = connection.postXml(baseUrl, xml);
    // Parsed under "system", the same tag create uses.
    return responseParser.parseItem(document, "system", SystemModel.class);
  }

  @Override
  public SystemCreateModel create(final ProfileFields data) throws ApiException {
    final String xml = systemRequests.createSystem(data);

    final Document document = connection.postXml(baseUrl, xml);
    // create returns a SystemCreateModel rather than a SystemModel, though both parse the same
    // system tag.
    return responseParser
        .parseItem(document, "system", SystemCreateModel.class);
  }

  @Override
  public List<SystemActivityModel> listActivities() throws ApiException {
    final String xml = systemRequests.getRecentActivity();

    final Document document = connection.postXml(baseUrl, xml);
    // parseList is used rather than parsePagedList, and the method takes no paging request.
    return responseParser.parseList(document,
        "activities", "activity", SystemActivityModel.class);
  }
}
