/*
 * Holds one task read from its element: ID, name, description, billable switch, rate and last
 * update time, each child name removed from the unknown set as it is read.
 */
package com.evvivel.client.models;

import java.math.BigDecimal;
import java.util.Date;

import org.w3c.dom.Element;

public class TaskModel extends BaseModel {
    private Boolean billable;
    private String description;
    private String name;
    private BigDecimal rate;
    private Integer taskId;
    private Date updated;

    public TaskModel(Element xml) {
        super(xml);

        taskId = getIntegerElement("task_id");
        name = getStringElement("name");
        description = getStringElement("description");
        billable = getBooleanElement("billable");
        rate = getBigDecimalElement("rate");
        // The update time goes through the time-date reader; among these models only
        // TimeEntryModel's date uses the day-date reader.
        updated = getTimeDateElement("updated");
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public Integer getTaskId() {
        return taskId;
    }

    public Date getUpdated() {
        return updated;
    }

    public Boolean isBillable() {
        return billable;
    }
}
