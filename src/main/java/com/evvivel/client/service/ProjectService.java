/*
 * Contract for projects: CRUD with a PagedListRequest for listing, and, in place of a plain get,
 * getProjectWithFields, which takes an id plus an array of field names and returns one
 * ProjectModel.
 */
package com.evvivel.client.service;

import com.evvivel.client.models.PagedList;
import com.evvivel.client.models.ProjectModel;
import com.evvivel.client.request.ProjectFields;
import com.evvivel.client.request.PagedListRequest;
import com.evvivel.client.response.ApiException;

public interface ProjectService {

    int create(ProjectFields data) throws ApiException;
    PagedList<ProjectModel> list(PagedListRequest pageRequest) throws ApiException;
    void delete(int id) throws ApiException;
    void update(int id, ProjectFields data) throws ApiException;
    void setBaseUrl(String baseUrl);

    ProjectModel getProjectWithFields(int id, String[] fields) throws ApiException;

}
