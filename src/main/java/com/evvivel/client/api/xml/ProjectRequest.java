/*
 * Builds project request documents as XML strings, one per call. Each call starts a new request
 * root and passes it a project method name. Delete and get put only a bare project_id under the
 * root. Create and update nest fields in a project element, with update writing project_id first,
 * and both finish through addProjectFields, which renders the result. Get and list can append an
 * includes element whose include children each hold one name.
 */
package com.evvivel.client.api.xml;

import lib.xml.builder.XmlBuilder;
import com.evvivel.client.request.ProjectFields;
import com.evvivel.client.request.PagedListRequest;
import com.evvivel.client.request.TaskRate;

/**
 * Creates XML API Request Documents for Projects
 */
public class ProjectRequest extends ApiRequest implements CrudOperations<ProjectFields, PagedListRequest> {

    @Override
    public String delete(int id) {
        XmlBuilder project;
        // The id goes directly under the root as project_id, with no project wrapper.
        XmlBuilder root = createRequestBuilder();
        root.put("method", "project.delete");
        project = root.child("project_id");
        project.setText(String.valueOf(id));
        return toXmlString();
    }

    @Override
    public String create(ProjectFields p) {
        XmlBuilder root = createRequestBuilder();
        root.put("method", "project.create");
        XmlBuilder all = root.child("project");
        return addProjectFields(all, p);
    }

    @Override
    public String update(int id, ProjectFields p) {
        XmlBuilder root = createRequestBuilder();
        root.put("method", "project.update");
        XmlBuilder all = root.child("project");
        // project_id is written before any other field, so it comes first inside project. The
        // parent() call returns to project so the fields become its siblings.
        all = all.child("project_id");
        all.setText(String.valueOf(id));
        all = all.parent();
        return addProjectFields(all, p);
    }

    /**
     * Writes plain params, then tasks, staff and contractors, in that order. A null array skips
     * its whole section, but an empty array still writes the empty wrapper. For example,
     * getStaffIds() of {} gives an empty staff element.
     */
    private String addProjectFields(XmlBuilder all, ProjectFields p) {
        all = XmlParamWriter.addFields(all, p.getParams());
        // add task rates
        TaskRate[] tasks = p.getTaskRates();
        if(tasks!=null) {
            XmlBuilder taskRoot = all.child("tasks");
            for(TaskRate t:tasks) {
                XmlBuilder  task = taskRoot.child("task");
                XmlBuilder taskId = task.child("task_id");
                // task_id is written even when the rate's params lack it, while rate is added only
                // when present. For example, params of {task_id=7} give a task holding only
                // task_id 7.
                taskId.setText(t.getParams().get("task_id"));
                task = taskId.parent();
                String rate = t.getParams().get("rate");
                if(rate!=null) {
                    XmlBuilder taskRate = task.child("rate");
                    taskRate.setText(rate);
                    task = taskRate.parent();
                }
                // Climbing back to tasks makes the next task a sibling rather than a nested child.
                taskRoot = task.parent();
            }
            // Returning to the project element keeps staff and contractors as siblings of tasks.
            all = taskRoot.parent();
        }
        // add staff
        int[] ids = p.getStaffIds();
        if(ids!=null) {
            XmlBuilder staffRoot = all.child("staff");
            for(int i:ids) {
                XmlBuilder  staff = staffRoot.child("staff");
                XmlBuilder staffId = staff.child("staff_id");
                staffId.setText(String.valueOf(i));
                staff = staffId.parent();
                staffRoot = staff.parent();
            }
            all = staffRoot.parent();
        }

        // add contractors
        ids = p.getContractorIds();
        if(ids!=null) {
            XmlBuilder contractorsRoot = all.child("contractors");
            for(int i:ids) {
                XmlBuilder  contractor = contractorsRoot.child("contractor");
                XmlBuilder contractorId = contractor.child("contractor_id");
                contractorId.setText(String.valueOf(i));
                contractor = contractorId.parent();
                contractorsRoot = contractor.parent();
            }
            contractorsRoot.parent();
        }
        // toXmlString renders from the stored root, so the node this navigation ends on does not
        // change the output.
        return toXmlString();
    }

    @Override
    public String get(int id) {
        // Passing null inclusions means the request carries no includes element.
        return getProject(id, null);
    }

    public String getProject(int id, String[] inclusions) {
        XmlBuilder project;
        XmlBuilder root = createRequestBuilder();
        root.put("method", "project.get");
        project = root.child("project_id");
        project.setText(String.valueOf(id));
        project = project.parent();
        // A null array omits includes, but an empty array still writes an empty includes element.
        // For example, {"tasks"} gives includes, then include, then name with text tasks.
        if(inclusions!=null) {
            project = project.child("includes");
            for(String include:inclusions) {
                project = project.child("include");
                project = project.child("name");
                project.setText(include);
                // Two parent() steps climb from name back to includes, so the next include is its
                // sibling.
                project = project.parent().parent();
            }
        }
        return toXmlString();
    }

    @Override
    public String list(PagedListRequest p) {
        XmlBuilder root = createRequestBuilder();
        root.put("method", "project.list");
        // addFields returns the root after writing the list filters, so includes is added under
        // the root after them.
        XmlBuilder project = XmlParamWriter.addFields(root, p.getParams());
        String[] inclusions = p.getValues();
        if(inclusions!=null) {
            root = project.child("includes");
            for(String include:inclusions) {
                root = root.child("include");
                XmlBuilder name = root.child("name");
                name.setText(include);
                root = name.parent().parent();
            }
        }
        return toXmlString();
   }
}
