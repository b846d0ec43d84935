/*
 * Describes one line item: text, tax and amount setters write into the shared parameter map, while
 * the ids array is held in its own field that getParams does not include.
 */
package com.evvivel.client.request;

import java.math.BigDecimal;

public class LineItem extends BaseRequest {

    /**
     * getIds returns the same array reference passed to setIds; nothing copies it.
     */
    private int[] ids;

    public void setDescription(String description) {
        this.params.setDescription(description);
    }

    public void setName(String name) {
        this.params.setName(name);
    }

    public void setTax1Name(String tax1Name) {
        this.params.setTax1Name(tax1Name);
    }

    /**
     * Amounts pass through toPlainString, so a BigDecimal of 1E+2 is stored as "100"; a null
     * argument throws NullPointerException.
     */
    public void setUnitCost(BigDecimal unitCost) {
        this.params.setUnitCost(unitCost);
    }

    public void setType(String type) {
        this.params.setType(type);
    }

    public void setQuantity(BigDecimal quantity) {
        this.params.setQuantity(quantity);
    }

    public void setTax1Percent(BigDecimal tax1Percent) {
        this.params.setTax1Percent(tax1Percent);
    }

    public void setTax2Percent(BigDecimal tax2Percent) {
        this.params.setTax2Percent(tax2Percent);
    }

    public void setTax2Name(String tax2Name) {
        this.params.setTax2Name(tax2Name);
    }

    /**
     * Stored under compound_tax as "1" for true and "0" for false.
     */
    public void setCompoundTax(boolean compoundTax) {
        this.params.setCompoundTax(compoundTax);
    }

    public int[] getIds() {
        return ids;
    }

    public void setExpenseId(int expenseId) {
        this.params.setExpenseId(expenseId);
    }

    public void setIds(int[] ids) {
        this.ids = ids;
    }
}
