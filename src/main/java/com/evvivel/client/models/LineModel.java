package com.evvivel.client.models;

import java.math.BigDecimal;
import java.util.List;

import org.w3c.dom.Element;

/**
 * One line of an invoice or a recurring profile. InvoiceModel and RecurringModel both build their
 * lines lists from this class through its single-Element constructor, so that constructor must
 * stay public and take only the element.
 */
public class LineModel extends BaseModel {

    private Integer lineId;
    private Integer expenseId;
    private Integer itemId;

    /**
     * Ids of the time entries linked to this line, collected from the entries of a nested
     * time_entries list rather than from a single tag.
     */
    private List<Integer> timeEntryIds;

    private BigDecimal amount;
    private BigDecimal unitCost;
    private BigDecimal quantity;
    /**
     * Two tax slots, each with its own name and percent. How compoundTax combines them is not
     * worked out in this model.
     */
    private BigDecimal tax1Percent;
    private BigDecimal tax2Percent;

    private String name;
    private String description;
    private String tax1Name;
    private String tax2Name;
    private String type;

    private Boolean compoundTax;

    /**
     * Creates an LineModel instance given DOM Element.
     *
     * @param classRootElement object to initialize LineModel instance.
     */
    public LineModel(Element classRootElement) {
        super(classRootElement);

        this.lineId = getIntegerElement("line_id");
        this.expenseId = getIntegerElement("expense_id");
        this.timeEntryIds = getIdsFromList("time_entries", "time_entry",
                "time_entry_id");
        this.itemId = getIntegerElement("item_id");
        // amount is stored as sent. It is not recomputed from unitCost, quantity or the tax
        // percents, so a unitCost of 10 and a quantity of 3 are never checked against an amount of
        // 30.
        this.amount = getBigDecimalElement("amount");
        this.name = getStringElement("name");
        this.description = getStringElement("description");
        this.unitCost = getBigDecimalElement("unit_cost");
        this.quantity = getBigDecimalElement("quantity");
        this.tax1Name = getStringElement("tax1_name");
        this.tax2Name = getStringElement("tax2_name");
        this.tax1Percent = getBigDecimalElement("tax1_percent");
        this.tax2Percent = getBigDecimalElement("tax2_percent");
        this.compoundTax = getBooleanElement("compound_tax");
        this.type = getStringElement("type");
    }

    /**
     * Retrieves the amount of the line.
     *
     * @return line amount
     */
    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * Retrieves the description of other field in case a type is "item" or
     * "time".
     *
     * @return description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Retrieves the if of expense to be billed, if applied.
     *
     * @return id of expense
     */
    public Integer getExpenseId() {
        return expenseId;
    }

    /**
     * Retrieves the item_id.
     *
     * @return item_id
     */
    public Integer getItemId() {
        return itemId;
    }

    /**
     * Retrieves the auto generated in invoice ids for each line.
     *
     * @return identifier of line in invoice
     */
    public Integer getLineId() {
        return lineId;
    }

    /**
     * Retrieves the name of other field in case a type is "item" or "time".
     *
     * @return name of  other field
     */
    public String getName() {
        return name;
    }

    /**
     * Retrieves the quantity.
     *
     * @return quantity
     */
    public BigDecimal getQuantity() {
        return quantity;
    }

    /**
     * Retrieves the tax name.
     *
     * @return tax name
     */
    public String getTax1Name() {
        return tax1Name;
    }

    /**
     * Retrieves a tax1 percent.
     *
     * @return tax1 percent.
     */
    public BigDecimal getTax1Percent() {
        return tax1Percent;
    }

    /**
     * Retrieves the tax name.
     *
     * @return tax name
     */
    public String getTax2Name() {
        return tax2Name;
    }

    /**
     * Retrieves a tax2 percent.
     *
     * @return tax2 percent.
     */
    public BigDecimal getTax2Percent() {
        return tax2Percent;
    }

    /**
     * Retrieves the ids of linked time entries.
     *
     * @return time entry ids list
     */
    public List<Integer> getTimeEntryIds() {
        return timeEntryIds;
    }

    /**
     * Retrieves the type of line item.
     *
     * @return line type
     */
    public String getType() {
        return type;
    }

    /**
     * Retrieves the unit cost.
     *
     * @return the unit cost
     */
    public BigDecimal getUnitCost() {
        return unitCost;
    }

    /**
     * Retrieves the whether the tax is compound.
     *
     * @return flag which indicates whether the tax is compound.
     */
    public Boolean hasCompoundTax() {
        return compoundTax;
    }
}
