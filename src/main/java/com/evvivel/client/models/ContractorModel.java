/*
 * Reads a contractor from XML: id, name, email, a rate kept as BigDecimal, a task id, a status
 * string, and the ids of linked projects.
 */
package com.evvivel.client.models;

import java.math.BigDecimal;
import java.util.List;

import org.w3c.dom.Element;

public class ContractorModel extends BaseModel {

    private Integer contractorId;

    private String name;
    private String email;
    private BigDecimal rate;
    private Integer taskId;
    private List<Integer> projectIds;
    private String status;

    public ContractorModel(Element cnode) {
        super(cnode);

        contractorId = getIntegerElement("contractor_id");
        name = getStringElement("name");
        email = getStringElement("email");
        rate = getBigDecimalElement("rate");
        taskId = getIntegerElement("task_id");
        // The three tags name the list, its items and the id inside each item, so each project
        // entry under projects adds its project_id as one Integer; getProjectIds hands back that
        // same list.
        projectIds = getIdsFromList("projects", "project", "project_id");
        status = getStringElement("status");
    }

    public Integer getContractorId() {
        return contractorId;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public List<Integer> getProjectIds() {
        return projectIds;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public String getStatus() {
        return status;
    }

    public Integer getTaskId() {
        return taskId;
    }
}
