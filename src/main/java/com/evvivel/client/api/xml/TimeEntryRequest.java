/*
 * Builds XML request strings for the time entry calls. Each public method calls
 * createRequestBuilder, stores the method name with put, adds child elements and returns
 * toXmlString(). Because toXmlString takes no argument, the finished document is read from state
 * held by the base class rather than from the local builders. get and delete share one helper that
 * places time_entry_id directly under the request. create and update write a fixed set of fields
 * inside time_entry, and list copies its filter map straight under the request.
 */
package com.evvivel.client.api.xml;

import lib.xml.builder.XmlBuilder;
import com.evvivel.client.request.TimeEntryListRequest;
import com.evvivel.client.request.TimeEntryFields;

/**
 * Creates XML API Request Documents for Time Entries
 */
public class TimeEntryRequest extends ApiRequest implements CrudOperations<TimeEntryFields,TimeEntryListRequest> {

    @Override
    public String delete(int id) {
        return buildTimeEntryIdRequest(id, "time_entry.delete");
    }

    /**
     * Shared by get and delete; the id sits directly under request.
     */
    private String buildTimeEntryIdRequest(int id, String methodName) {
        XmlBuilder time_entry_id;
        XmlBuilder root = createRequestBuilder();
        // put stores the method name separately from the child elements that the rest of the
        // helper adds.
        root.put("method", methodName);
        time_entry_id = root.child("time_entry_id");
        // An int formats as plain decimal, so an id of 42 becomes the text 42 and -5 becomes -5.
        time_entry_id.setText(String.valueOf(id));
        time_entry_id.parent();
        return toXmlString();
    }

    /**
     * Writes exactly project_id, task_id, staff_id, hours, notes and date, in that order, and
     * drops any other key in the params map. Each element is written even when its key is absent.
     */
    @Override
    public String create(TimeEntryFields timeEntryRequest) {
        XmlBuilder time_entry;
        XmlBuilder project;
        XmlBuilder task;
        XmlBuilder staff;
        XmlBuilder hours;
        XmlBuilder notes;
        XmlBuilder date;
        XmlBuilder root = createRequestBuilder();
        root.put("method", "time_entry.create");
        time_entry = root.child("time_entry");
        project = time_entry.child("project_id");
        project.setText(timeEntryRequest.getParams().get("project_id"));
        // Each parent() call returns to time_entry, so the next child() becomes a sibling and is
        // not nested inside project_id.
        time_entry = project.parent();
        task = time_entry.child("task_id");
        task.setText(timeEntryRequest.getParams().get("task_id"));
        time_entry = task.parent();
        staff = time_entry.child("staff_id");
        staff.setText(timeEntryRequest.getParams().get("staff_id"));
        time_entry = staff.parent();
        hours = time_entry.child("hours");
        hours.setText(timeEntryRequest.getParams().get("hours"));
        time_entry = hours.parent();
        notes = time_entry.child("notes");
        notes.setText(timeEntryRequest.getParams().get("notes"));
        time_entry = notes.parent();
        date = time_entry.child("date");
        // date is the last field, so the code adds nothing after it and does not step back to the
        // parent.
        date.setText(timeEntryRequest.getParams().get("date"));
        return toXmlString();
    }

    /**
     * Writes the same six fields as create, preceded by time_entry_id inside time_entry.
     */
    @Override
    public String update(int id, TimeEntryFields timeEntryRequest) {
        XmlBuilder time_entry;
        XmlBuilder time_entry_id;
        XmlBuilder project;
        XmlBuilder task;
        XmlBuilder staff;
        XmlBuilder hours;
        XmlBuilder notes;
        XmlBuilder date;
        XmlBuilder root = createRequestBuilder();
        root.put("method", "time_entry.update");
        time_entry = root.child("time_entry");
        time_entry_id = time_entry.child("time_entry_id");
        // The id comes from the argument, not the params map, so a time_entry_id key in the map is
        // ignored here.
        time_entry_id.setText(String.valueOf(id));
        // Step back to time_entry so project_id becomes a sibling of the id.
        time_entry = time_entry_id.parent();
        project = time_entry.child("project_id");
        project.setText(timeEntryRequest.getParams().get("project_id"));
        time_entry = project.parent();
        task = time_entry.child("task_id");
        task.setText(timeEntryRequest.getParams().get("task_id"));
        time_entry = task.parent();
        staff = time_entry.child("staff_id");
        staff.setText(timeEntryRequest.getParams().get("staff_id"));
        time_entry = staff.parent();
        hours = time_entry.child("hours");
        hours.setText(timeEntryRequest.getParams().get("hours"));
        time_entry = hours.parent();
        notes = time_entry.child("notes");
        notes.setText(timeEntryRequest.getParams().get("notes"));
        time_entry = notes.parent();
        date = time_entry.child("date");
        date.setText(timeEntryRequest.getParams().get("date"));
        return toXmlString();
    }

    @Override
    public String get(int id) {
        return buildTimeEntryIdRequest(id, "time_entry.get");
    }

    @Override
    public String list(TimeEntryListRequest timeEntryRequest) {
        // Unlike create, list writes every key in the params map in the map's iteration order. For
        // example, a map of page=2 and per_page=10 becomes sibling page and per_page elements
        // directly under the request.
        XmlBuilder root = createRequestBuilder();
        root.put("method", "time_entry.list");
        // add fields
        XmlParamWriter.addFields(root, timeEntryRequest.getParams());
        return toXmlString();
   }
}
