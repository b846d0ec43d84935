/*
 * Builds staff request documents. Get and delete put a bare staff_id under the root, and the
 * current-staff request carries only the method name. Create and update wrap fields in a staff
 * element, with update writing staff_id first, and both finish in addStaffFields. List writes
 * ordering and paging params flat under the root.
 */
package com.evvivel.client.api.xml;

import lib.xml.builder.XmlBuilder;
import com.evvivel.client.request.StaffFields;
import com.evvivel.client.request.OrderedPagedRequest;

/**
 * Creates XML API Request Documents for Staff
 */
public class StaffRequest extends ApiRequest implements CrudOperations<StaffFields, OrderedPagedRequest> {

    public String getCurrentStaff() {
        XmlBuilder root = createRequestBuilder();
        // No child elements are written.
        root.put("method", "staff.current");
        return toXmlString();
    }

    @Override
    public String delete(int id) {
        XmlBuilder root = createRequestBuilder();
        root.put("method", "staff.delete");
        XmlBuilder staffId = root.child("staff_id");
        staffId.setText(String.valueOf(id));
        return toXmlString();
    }

    @Override
    public String create(StaffFields o) {
        XmlBuilder root = createRequestBuilder();
        root.put("method", "staff.create");
        XmlBuilder all = root.child("staff");
        return addStaffFields(all, o);
    }

    @Override
    public String update(int id, StaffFields o) {
        XmlBuilder root = createRequestBuilder();
        root.put("method", "staff.update");
        XmlBuilder all = root.child("staff");
        // staff_id is written first, and parent() returns to staff so the other fields follow it
        // as siblings.
        all = all.child("staff_id");
        all.setText(String.valueOf(id));
        all = all.parent();
        return addStaffFields(all, o);
    }

    private String addStaffFields(XmlBuilder root, StaffFields o) {
        // Plain params are written first, so the projects element always comes after them.
        root = XmlParamWriter.addFields(root,o.getParams());
        int[] is = o.getProjectIds();
        // Null project ids skip projects, but an empty array writes an empty projects element. For
        // example, {3,5} gives two project elements holding project_id 3 and 5.
        if(is!=null) {
            XmlBuilder all = root.child("projects");
            for(int i:is) {
                XmlBuilder project = all.child("project");
                XmlBuilder projectId = project.child("project_id");
                projectId.setText(String.valueOf(i));
                project = projectId.parent();
                all = project.parent();
            }
            all.parent();
        }
        return toXmlString();
    }

    @Override
    public String get(int id) {
        XmlBuilder root = createRequestBuilder();
        root.put("method", "staff.get");
        XmlBuilder staffId = root.child("staff_id");
        staffId.setText(String.valueOf(id));
        return toXmlString();
    }

    @Override
    public String list(OrderedPagedRequest p) {
        XmlBuilder root = createRequestBuilder();
        root.put("method", "staff.list");
        XmlParamWriter.addFields(root,p.getParams());
        return toXmlString();
    }
}
