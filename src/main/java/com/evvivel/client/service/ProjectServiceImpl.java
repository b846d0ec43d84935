/*
 * Project calls over the shared base service. The constructor hands the request builder to the
 * base and also keeps it as a ProjectRequest, so getProjectWithFields can call getProject. That
 * method builds the request, posts it with the base's transport to its current base URL, and
 * parses one item under the project tag into a ProjectModel.
 */
package com.evvivel.client.service;

import com.evvivel.client.api.xml.ProjectRequest;
import com.evvivel.client.transport.ApiClient;
import com.evvivel.client.models.ProjectModel;
import com.evvivel.client.request.ProjectFields;
import com.evvivel.client.request.PagedListRequest;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.response.XmlResponseParser;

import org.w3c.dom.Document;

public class ProjectServiceImpl
    extends BaseService<ProjectFields, PagedListRequest, ProjectModel>
    implements ProjectService {

  /**
   * Same object that is passed to super, held with its concrete type so getProject can be called.
   */
  private ProjectRequest projectRequests;

  public ProjectServiceImpl(final String baseUrl, final ApiClient transport,
      final XmlResponseParser parser, final ProjectRequest projectRequests) {
    super(baseUrl, transport, parser, projectRequests);
    this.projectRequests = projectRequests;
    setTags("projects", "project", "project_id");
    setModelClass(ProjectModel.class);
  }

  @Override
  public int create(final ProjectFields request) throws ApiException {
    return super.create(request);
  }

  @Override
  public ProjectModel getProjectWithFields(final int projectId, final String[] fields)
      throws ApiException {
    // The fields array goes straight to the builder. This method adds no check for a null or
    // empty array.
    final String xml = projectRequests.getProject(projectId, fields);
    // baseUrl is read when the call is made, so it follows the latest value held by the base.
    final Document document = transport.postXml(baseUrl, xml);
    // The "project" tag and ProjectModel class match those set in the constructor.
    return parser.parseItem(document, "project", ProjectModel.class);
  }


}
