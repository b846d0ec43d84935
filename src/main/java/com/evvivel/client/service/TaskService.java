/*
 * Declares task CRUD by int id. list takes a PagedQuery and returns a PagedList of TaskModel, and
 * create returns an int.
 */
package com.evvivel.client.service;

import com.evvivel.client.models.PagedList;
import com.evvivel.client.request.PagedQuery;
import com.evvivel.client.request.TaskFields;
import com.evvivel.client.models.TaskModel;
import com.evvivel.client.response.ApiException;

/**
 * CRUD for tasks. Create and update share the TaskFields type.
 */
public interface TaskService {

  /**
   * Unlike the other parameters, this one is declared final, which has no effect on implementers
   * or callers.
   */
  void delete(final int id) throws ApiException;

  void update(int taskId, TaskFields newTask) throws ApiException;

  void setBaseUrl(String baseUrl);

  TaskModel get(int taskId) throws ApiException;

  PagedList<TaskModel> list(PagedQuery query) throws ApiException;

  int create(TaskFields newTask) throws ApiException;

}
