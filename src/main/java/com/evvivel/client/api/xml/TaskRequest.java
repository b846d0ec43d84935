/*
 * Builds task request documents. Delete and get share buildTaskIdRequest, which puts a bare
 * task_id under the root. Create and update write a fixed set of four elements inside task rather
 * than every map entry, and update adds task_id before them. List writes the query params flat
 * under the root.
 */
package com.evvivel.client.api.xml;

import lib.xml.builder.XmlBuilder;
import com.evvivel.client.request.PagedQuery;
import com.evvivel.client.request.TaskFields;

/**
 * Creates XML API Request Documents for Tasks
 */
public class TaskRequest extends ApiRequest implements CrudOperations<TaskFields, PagedQuery> {

    @Override
    public String delete(int id) {
        return buildTaskIdRequest(id, "task.delete");
    }

    private String buildTaskIdRequest(int id, String methodName) {
        XmlBuilder task_id;
        XmlBuilder root = createRequestBuilder();
        root.put("method", methodName);
        task_id = root.child("task_id");
        task_id.setText(Integer.toString(id));
        return toXmlString();
    }

    @Override
    public String get(int id) {
        return buildTaskIdRequest(id, "task.get");
    }

    @Override
    public String create(TaskFields taskRequest) {
        XmlBuilder task;
        XmlBuilder name;
        XmlBuilder billable;
        XmlBuilder rate;
        XmlBuilder description;
        XmlBuilder root = createRequestBuilder();
        root.put("method", "task.create");
        task = root.child("task");
        // Exactly name, billable, rate and description are written, in that order, whatever else
        // the params map holds. A missing key passes null to setText.
        name = task.child("name");
        name.setText(taskRequest.getParams().get("name"));
        // Each parent() call returns to task so the next element becomes a sibling.
        task = name.parent();
        billable = task.child("billable");
        billable.setText(taskRequest.getParams().get("billable"));
        task = billable.parent();
        rate = task.child("rate");
        rate.setText(taskRequest.getParams().get("rate"));
        task = rate.parent();
        description = task.child("description");
        description.setText(taskRequest.getParams().get("description"));
        description.parent();
        return toXmlString();
    }

    @Override
    public String update(int id, TaskFields taskRequest) {
        XmlBuilder task;
        XmlBuilder task_id;
        XmlBuilder name;
        XmlBuilder billable;
        XmlBuilder rate;
        XmlBuilder description;
        XmlBuilder root = createRequestBuilder();
        root.put("method", "task.update");
        task = root.child("task");
        // task_id comes first, followed by the same four elements as in create.
        task_id = task.child("task_id");
        task_id.setText(String.valueOf(id));
        task = task_id.parent();
        name = task.child("name");
        name.setText(taskRequest.getParams().get("name"));
        task = name.parent();
        billable = task.child("billable");
        billable.setText(taskRequest.getParams().get("billable"));
        task = billable.parent();
        rate = task.child("rate");
        rate.setText(taskRequest.getParams().get("rate"));
        task = rate.parent();
        description = task.child("description");
        description.setText(taskRequest.getParams().get("description"));
        description.parent();
        return toXmlString();
    }

    @Override
    public String list(PagedQuery taskRequest) {
        XmlBuilder root = createRequestBuilder();
        root.put("method", "task.list");
        // add filters
        XmlParamWriter.addFields(root, taskRequest.getParams());
        return toXmlString();
    }
}
