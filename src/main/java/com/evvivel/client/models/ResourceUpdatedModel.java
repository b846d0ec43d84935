/*
 * Reads a resource-change report: a generated_at attribute plus one boolean child element for each
 * of seventeen resource kinds, from categories to time_entries, each stored in a primitive flag.
 * The constructor fills every flag once, after which setAllResourceToUpdated can force all of them
 * to true, and toString prints the timestamp and every flag. Because each flag read goes through
 * getBooleanElement, the inherited unknown-parameter set ends up holding only children other than
 * these seventeen.
 */
package com.evvivel.client.models;

import org.w3c.dom.Element;

public class ResourceUpdatedModel extends BaseModel {
    /**
     * Kept as the raw attribute text; nothing here parses it into a date.
     */
    private String generatedAtTimestamp;
    /**
     * Each flag starts at the Java default of false but is overwritten by the constructor's read
     * before any getter can see it.
     */
    private boolean categoriesUpdated;
    private boolean clientsUpdated;
    private boolean contractorsUpdated;
    private boolean defaultTermsUpdated;
    private boolean estimatesUpdated;
    private boolean expensesUpdated;
    private boolean gatewaysUpdated;
    private boolean invoicesUpdated;
    private boolean itemsUpdated;
    private boolean paymentsUpdated;
    private boolean projectsUpdated;
    private boolean recurringUpdated;
    private boolean staffUpdated;
    private boolean systemUpdated;
    private boolean tasksUpdated;
    private boolean taxesUpdated;
    private boolean timeEntriesUpdated;

    public ResourceUpdatedModel(Element xml) {
        super(xml);

        // Read as an attribute, so it never enters or leaves the unknown-parameter set.
        generatedAtTimestamp = this.getStringAttribute("generated_at");

        // Each Boolean result is unboxed into a primitive field, so every one of these seventeen
        // reads must yield a non-null value or the constructor throws NullPointerException. Tag
        // names differ from field names in places, for example default_terms feeds
        // defaultTermsUpdated and time_entries feeds timeEntriesUpdated.
        categoriesUpdated = this.getBooleanElement("categories");
        clientsUpdated = this.getBooleanElement("clients");
        contractorsUpdated = this.getBooleanElement("contractors");
        defaultTermsUpdated = this.getBooleanElement("default_terms");
        estimatesUpdated = this.getBooleanElement("estimates");
        expensesUpdated = this.getBooleanElement("expenses");
        gatewaysUpdated = this.getBooleanElement("gateways");
        invoicesUpdated = this.getBooleanElement("invoices");
        itemsUpdated = this.getBooleanElement("items");
        paymentsUpdated = this.getBooleanElement("payments");
        projectsUpdated = this.getBooleanElement("projects");
        recurringUpdated = this.getBooleanElement("recurring");
        staffUpdated = this.getBooleanElement("staff");
        systemUpdated = this.getBooleanElement("system");
        tasksUpdated = this.getBooleanElement("tasks");
        taxesUpdated = this.getBooleanElement("taxes");
        timeEntriesUpdated = this.getBooleanElement("time_entries");
    }

    public String getGeneratedAtTimestamp() {
        return generatedAtTimestamp;
    }

    public boolean isCategoriesUpdated() {
        return categoriesUpdated;
    }

    public boolean isClientsUpdated() {
        return clientsUpdated;
    }

    public boolean isContractorsUpdated() {
        return contractorsUpdated;
    }

    public boolean isDefaultTermsUpdated() {
        return defaultTermsUpdated;
    }

    public boolean isEstimatesUpdated() {
        return estimatesUpdated;
    }

    public boolean isExpensesUpdated() {
        return expensesUpdated;
    }

    public boolean isGatewaysUpdated() {
        return gatewaysUpdated;
    }

    public boolean isInvoicesUpdated() {
        return invoicesUpdated;
    }

    public boolean isItemsUpdated() {
        return itemsUpdated;
    }

    public boolean isPaymentsUpdated() {
        return paymentsUpdated;
    }

    public boolean isProjectsUpdated() {
        return projectsUpdated;
    }

    public boolean isRecurringUpdated() {
        return recurringUpdated;
    }

    public boolean isStaffUpdated() {
        return staffUpdated;
    }

    public boolean isSystemUpdated() {
        return systemUpdated;
    }

    public boolean isTasksUpdated() {
        return tasksUpdated;
    }

    public boolean isTaxesUpdated() {
        return taxesUpdated;
    }

    public boolean isTimeEntriesUpdated() {
        return timeEntriesUpdated;
    }

    /**
     * Overrides every parsed flag with true, whatever the element said; generatedAtTimestamp, the
     * wrapped element and the unknown-parameter set stay as they were, and this class has no
     * method that clears the flags again.
     */
    public void setAllResourceToUpdated() {
        categoriesUpdated = true;
        clientsUpdated = true;
        contractorsUpdated = true;
        defaultTermsUpdated = true;
        estimatesUpdated = true;
        expensesUpdated = true;
        gatewaysUpdated = true;
        invoicesUpdated = true;
        itemsUpdated = true;
        paymentsUpdated = true;
        projectsUpdated = true;
        recurringUpdated = true;
        staffUpdated = true;
        systemUpdated = true;
        tasksUpdated = true;
        taxesUpdated = true;
        timeEntriesUpdated = true;
    }

    @Override
    public String toString() {
        // Puts each field on its own line by prefixing a newline, with the closing brace right
        // after the last flag; unknown parameters are not included.
        return "ResourceUpdatedModel{" +
                "\ngeneratedAtTimestamp=" + generatedAtTimestamp +
                "\ncategoriesUpdated=" + categoriesUpdated +
                "\nclientsUpdated=" + clientsUpdated +
                "\ncontractorsUpdated=" + contractorsUpdated +
                "\ndefaultTermsUpdated=" + defaultTermsUpdated +
                "\nestimatesUpdated=" + estimatesUpdated +
                "\nexpensesUpdated=" + expensesUpdated +
                "\ngatewaysUpdated=" + gatewaysUpdated +
                "\ninvoicesUpdated=" + invoicesUpdated +
                "\nitemsUpdated=" + itemsUpdated +
                "\npaymentsUpdated=" + paymentsUpdated +
                "\nprojectsUpdated=" + projectsUpdated +
                "\nrecurringUpdated=" + recurringUpdated +
                "\nstaffUpdated=" + staffUpdated +
                "\nsystemUpdated=" + systemUpdated +
                "\ntasksUpdated=" + tasksUpdated +
                "\ntaxesUpdated=" + taxesUpdated +
                "\ntimeEntriesUpdated=" + timeEntriesUpdated +
                '}';
    }
}
