/*
 * Reads one expense from XML into typed fields. It covers the linked staff, category, project and
 * client ids, an amount, a date, notes, folder and vendor, up to two named taxes each with an
 * amount and a percent, a numeric status, two flags and an update time. Each value comes from the
 * matching snake-case tag and is stored once at construction. Getters return the fields unchanged,
 * and the two flags are exposed through has-style methods rather than get.
 */
package com.evvivel.client.models;

import java.math.BigDecimal;
import java.util.Date;

import org.w3c.dom.Element;

public class ExpenseModel extends BaseModel {

    private Integer expenseId;

    private Integer staffId;
    private Integer categoryId;
    private Integer projectId;
    private Integer clientId;

    private BigDecimal amount;
    private Date date;
    private String notes;

    private String folder;
    private String vendor;

    /**
     * The taxes occupy two fixed slots rather than a list. Each slot keeps its name, amount and
     * percent separately, and no amount is derived from a percent here.
     */
    private String tax1Name;
    private BigDecimal tax1Amount;
    private BigDecimal tax1Percent;
    private String tax2Name;
    private BigDecimal tax2Amount;
    private BigDecimal tax2Percent;

    /**
     * Status is a boxed Integer here, unlike the string status in EstimateModel.
     */
    private Integer status;

    /**
     * Boxed Boolean rather than boolean, so these fields can hold null.
     */
    private Boolean compoundTax;
    private Boolean hasReceipt;

    private Date updated;

    public ExpenseModel(Element cnode) {
        super(cnode);
        expenseId = getIntegerElement("expense_id");
        staffId = getIntegerElement("staff_id");
        categoryId = getIntegerElement("category_id");
        projectId = getIntegerElement("project_id");
        clientId = getIntegerElement("client_id");
        amount = getBigDecimalElement("amount");
        date = getTimeDateElement("date");
        notes = getStringElement("notes");
        folder = getStringElement("folder");
        vendor = getStringElement("vendor");
        tax1Name = getStringElement("tax1_name");
        tax1Amount = getBigDecimalElement("tax1_amount");
        tax1Percent = getBigDecimalElement("tax1_percent");
        tax2Name = getStringElement("tax2_name");
        tax2Amount = getBigDecimalElement("tax2_amount");
        tax2Percent = getBigDecimalElement("tax2_percent");
        status = getIntegerElement("status");
        compoundTax = getBooleanElement("compound_tax");
        hasReceipt = getBooleanElement("has_receipt");
        updated = getTimeDateElement("updated");
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public Integer getClientId() {
        return clientId;
    }

    public Date getDate() {
        return date;
    }

    public Integer getExpenseId() {
        return expenseId;
    }

    public String getFolder() {
        return folder;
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

    public Integer getStatus() {
        return status;
    }

    public BigDecimal getTax1Amount() {
        return tax1Amount;
    }

    public String getTax1Name() {
        return tax1Name;
    }

    public BigDecimal getTax1Percent() {
        return tax1Percent;
    }

    public BigDecimal getTax2Amount() {
        return tax2Amount;
    }

    public String getTax2Name() {
        return tax2Name;
    }

    public BigDecimal getTax2Percent() {
        return tax2Percent;
    }

    public Date getUpdated() {
        return updated;
    }

    public String getVendor() {
        return vendor;
    }

    /**
     * Returns the boxed value, so using it directly in a condition throws NullPointerException
     * when it is null.
     */
    public Boolean hasCompoundTax() {
        return compoundTax;
    }

    public Boolean hasReceipt() {
        return hasReceipt;
    }
}
