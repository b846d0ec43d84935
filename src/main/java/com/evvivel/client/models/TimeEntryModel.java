/*
 * Holds one logged time entry read from its element: its own ID, the staff, project and task IDs
 * it refers to, hours, day, billed switch and notes.
 */
package com.evvivel.client.models;

import java.math.BigDecimal;
import java.util.Date;

import org.w3c.dom.Element;

public class TimeEntryModel extends BaseModel {
    private Boolean billed;
    private Date date;
    private BigDecimal hours;
    private Integer projectId;
    private Integer taskId;
    private Integer staffId;
    private Integer timeEntryId;
    private String notes;

    public TimeEntryModel(Element xml) {
        super(xml);

        timeEntryId = getIntegerElement("time_entry_id");
        staffId = getIntegerElement("staff_id");
        projectId = getIntegerElement("project_id");
        taskId = getIntegerElement("task_id");
        // Hours are held as BigDecimal rather than a floating-point type.
        hours = getBigDecimalElement("hours");
        // Read with the day-date reader, where StaffModel, TaskModel and SystemActivityModel use
        // the time-date reader for their dates.
        date = getDayDateElement("date");
        billed = getBooleanElement("billed");
        notes = getStringElement("notes");
    }

    public Date getDate() {
        return date;
    }

    public BigDecimal getHours() {
        return hours;
    }

    public String getNotes() {
        return notes;
    }

    public Integer getProjectId() {
        return projectId;
    }

    public Integer getStaffId() {
        return staffId;
    }

    public Integer getTaskId() {
        return taskId;
    }

    public Integer getTimeEntryId() {
        return timeEntryId;
    }

    public Boolean isBilled() {
        return billed;
    }
}
