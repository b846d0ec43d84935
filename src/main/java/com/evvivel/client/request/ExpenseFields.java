/*
 * Expense request type whose one setter writes staff_id as the decimal string of the int.
 */
package com.evvivel.client.request;

public class ExpenseFields extends BaseRequest {

    public void setStaffId(int staffId) {
        this.params.setStaffId(staffId);
    }
}
