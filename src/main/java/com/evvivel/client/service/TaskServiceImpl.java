package com.evvivel.client.service;

import com.evvivel.client.api.xml.CrudOperations;
import com.evvivel.client.transport.ApiClient;
import com.evvivel.client.request.PagedQuery;
import com.evvivel.client.request.TaskFields;
import com.evvivel.client.models.TaskModel;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.response.XmlResponseParser;

/**
 * Only create is written here. This class is not abstract, so the remaining TaskService methods are
 * inherited from the base service.
 */
public class TaskServiceImpl
    extends BaseService<TaskFields, PagedQuery, TaskModel> implements TaskService {

  public TaskServiceImpl(final String baseUrl, final ApiClient transport,
      final XmlResponseParser parser, final CrudOperations operations) {
    super(baseUrl, transport, parser,
        operations);
    // Set after super(...) returns, so the base constructor runs before these tags exist.
    setTags("tasks", "task", "task_id");
    setModelClass(TaskModel.class);
  }

  @Override
  public int create(final TaskFields newTask) throws ApiException {
    // Delegates unchanged to the base create.
    return super.create(newTask);
  }

}
