package com.evvivel.client.models;

import java.math.BigDecimal;
import java.util.List;

import org.w3c.dom.Element;

import com.evvivel.client.xml.XmlUtils;

/**
 * The model representation of a &lt;project&gt; element of the API response.
 * Instances of this class going to hold information related to a Project.
 * <p>
 * Project generally refers to a job that someone is working on.
 * <p/>
 *
 */
public class ProjectModel extends BaseModel {

    private BigDecimal rate;
    private BigDecimal hourBudget;
    private BigDecimal totalHours;
    /**
     * Three hour figures from hour_summary. The model does not check that billed hours are at most
     * billable hours, or that billable hours are at most total hours.
     */
    private BigDecimal billableHours;
    private BigDecimal billedHours;

    private Integer projectId;
    private Integer clientId;
    private Integer projectManagerId;

    private String name;
    private String description;
    private String billMethod;

    private List<Integer> staffIds;
    private List<TaskModel> tasks;
    private List<Integer> contractorIds;

    private Boolean external;
    private Boolean externalActive;

    /**
     * Creates a ProjectModel instance given DOM Element.
     *
     * @param classRootElement object to initialize ProjectModel instance.
     */
    public ProjectModel(Element classRootElement) {
        super(classRootElement);

        this.projectId = getIntegerElement("project_id");
        this.name = getStringElement("name");
        this.description = getStringElement("description");
        this.rate = getBigDecimalElement("rate");
        this.billMethod = getStringElement("bill_method");
        this.clientId = getIntegerElement("client_id");
        this.projectManagerId = getIntegerElement("project_manager_id");
        this.external = getBooleanElement("external");
        this.externalActive = getBooleanElement("external_active");
        // Tasks are built through the single-Element constructor of TaskModel, the same way
        // InvoiceModel builds its lines.
        this.tasks = getListOfModels("tasks", "task", TaskModel.class);
        // The container tag and the entry tag are both staff, so that name is passed twice.
        this.staffIds = getIdsFromList("staff", "staff", "staff_id");

        // The budget hours are the first hours tag under budget. When no hours tag exists or its
        // text is empty, hourBudget is left null; non-numeric text still throws.
        Element budgetElement = getElementByTagName("budget");
        this.hourBudget = budgetElement == null ? null : XmlUtils.getBigDecimal(budgetElement, "hours");

        this.contractorIds = getIdsFromList("contractors", "contractor",
                "contractor_id");

        // Unlike the budget, hour_summary is strict: total_hours, billable_hours and billed_hours must
        // each be present with decimal text, such as 40, 32.5 and 20, or construction throws.
        Element hourSummaryElement = getElementByTagName("hour_summary");
        this.totalHours = new BigDecimal(hourSummaryElement.getElementsByTagName("total_hours").item(0).getTextContent());
        this.billableHours = new BigDecimal(hourSummaryElement.getElementsByTagName("billable_hours").item(0).getTextContent());
        this.billedHours = new BigDecimal(hourSummaryElement.getElementsByTagName("billed_hours").item(0).getTextContent());
    }

    /**
     * Retrieves the bill method for Project.
     *
     * @return bill method.
     */
    public String getBillMethod() {
        return billMethod;
    }

    /**
     * Retrieves the billable hours for Project.
     *
     * @return number of hours which would be billed for project.
     */
    public BigDecimal getBillableHours() {
        return billableHours;
    }

    /**
     * Retrieves the hours for Project
     * which is already billed.
     *
     * @return number of hours already billed for project.
     */
    public BigDecimal getBilledHours() {
        return billedHours;
    }

    /**
     * Retrieves the client identifier related to the Project
     *
     * @return Client identifier for project
     */
    public Integer getClientId() {
        return clientId;
    }

    /**
     * Retrieves the contractor identifiers for Project
     *
     * @return Contractor identifiers for project
     */
    public List<Integer> getContractorIds() {
        return contractorIds;
    }

    /**
     * Retrieves the description of Project
     *
     * @return Information related to the project.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Retrieves the budget of Project - hour cost
     *
     * @return number of hours allowed for project
     */
    public BigDecimal getHourBudget() {
        return hourBudget;
    }

    /**
     * Retrieves the name of Project
     *
     * @return Information related to the project.
     */
    public String getName() {
        return name;
    }

    /**
     * Retrieves the identifier of Project
     *
     * @return Identifier of the job.
     */
    public Integer getProjectId() {
        return projectId;
    }

    /**
     * Retrieves the project_manager_id of Project
     *
     * @return Identifier of project manager
     */
    public Integer getProjectManagerId() {
        return projectManagerId;
    }

    /**
     * Retrieves the default rate for this Project
     *
     * @return Default values related to the project.
     */
    public BigDecimal getRate() {
        return rate;
    }

    /**
     * Retrieves identifiers of staff members assigned to project
     *
     * @return list of staff identifiers related to the Project
     */
    public List<Integer> getStaffIds() {
        return staffIds;
    }

    /**
     * Retrieves the tasks for Project
     *
     * @return Tasks which would be done for the projects.
     */
    public List<TaskModel> getTasks() {
        return tasks;
    }

    /**
     * Retrieves the total hours for Project
     *
     * @return total number of hours for project.
     */
    public BigDecimal getTotalHours() {
        return totalHours;
    }

    /**
     * Retrieves whether Project is external
     *
     * @return information about availability of project external status
     */
    public Boolean isExternal() {
        return external;
    }

    /**
     * Retrieves whether external state of Project is active.
     *
     * @return information about active state of project
     */
    public Boolean isExternalActive() {
        return externalActive;
    }

}
