/*
 * Collects request parameters as string pairs in insertion order, converting each typed value on
 * the way in: ints through String.valueOf, BigDecimals through toPlainString, booleans to "1" or
 * "0", Dates through two fixed patterns. BaseRequest holds one instance per request, and getParams
 * hands back the live map.
 */
package com.evvivel.client.request;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RequestParams {

    /**
     * After setPage(1), setOrder("x") and setPage(2), iteration still yields page before order,
     * with page now "2"; null values are stored as given.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    /**
     * Each instance creates its own formatters, and SimpleDateFormat keeps mutable state while
     * formatting, so these are not shared between requests.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * String.valueOf gives the plain decimal form with a sign for negatives: setClientId(-5)
     * stores "-5".
     */
    public void setClientId(int clientId) {
        params.put("client_id", String.valueOf(clientId));
    }

    public void setExpenseId(int expenseId) {
        params.put("expense_id", String.valueOf(expenseId));
    }

    public void setInvoiceId(int invoiceId) {
        params.put("invoice_id", String.valueOf(invoiceId));
    }

    public void setPage(int page) {
        params.put("page", String.valueOf(page));
    }

    public void setPerPage(int perPage) {
        params.put("per_page", String.valueOf(perPage));
    }

    public void setStaffId(int staffId) {
        params.put("staff_id", String.valueOf(staffId));
    }

    public void setName(String name) {
        params.put("name", name);
    }

    public void setNumber(String number) {
        params.put("number", number);
    }

    public void setOrder(String order) {
        params.put("order", order);
    }

    public void setPostalCode(String postalCode) {
        params.put("postal_code", postalCode);
    }

    public void setProfession(String profession) {
        params.put("profession", profession);
    }

    public void setProvince(String province) {
        params.put("province", province);
    }

    public void setStatus(String status) {
        params.put("status", status);
    }

    public void setStreet1(String street1) {
        params.put("street1", street1);
    }

    public void setTax1Name(String tax1Name) {
        params.put("tax1_name", tax1Name);
    }

    public void setTax2Name(String tax2Name) {
        params.put("tax2_name", tax2Name);
    }

    public void setType(String type) {
        params.put("type", type);
    }

    public void setUserId(String userId) {
        params.put("user_id", userId);
    }

    /**
     * yyyy-MM-dd in the default time zone, so any time of day on dateTo is dropped.
     */
    public void setDateTo(Date dateTo) {
        params.put("date_to", dateFormat.format(dateTo));
    }

    /**
     * 24-hour clock with seconds, in the default time zone, and no zone marker in the output.
     */
    public void setUpdatedFrom(Date updatedFrom) {
        params.put("updated_from", dateTimeFormat.format(updatedFrom));
    }

    /**
     * toPlainString avoids exponent form and keeps scale: 1.5E+1 is stored as "15" and 7.50 as
     * "7.50"; a null argument throws NullPointerException.
     */
    public void setTax1Percent(BigDecimal tax1Percent) {
        params.put("tax1_percent", tax1Percent.toPlainString());
    }

    public void setTax2Percent(BigDecimal tax2Percent) {
        params.put("tax2_percent", tax2Percent.toPlainString());
    }

    public void setFolder(String folder) {
        params.put("folder", folder);
    }

    public void setMessage(String message) {
        params.put("message", message);
    }

    public void setTaskId(int taskId) {
        params.put("task_id", String.valueOf(taskId));
    }

    public void setCompoundTax(boolean compoundTax) {
        String flag = compoundTax ? "1" : "0";
        params.put("compound_tax", flag);
    }

    public void enableFbpay() {
        params.put("include_fbpay", "1");
    }

    public void setCurrencyCode(String currencyCode) {
        params.put("currency_code", currencyCode);
    }

    public void setDescription(String description) {
        params.put("description", description);
    }

    public void setUnitCost(BigDecimal unitCost) {
        params.put("unit_cost", unitCost.toPlainString());
    }

    public void setQuantity(BigDecimal quantity) {
        params.put("quantity", quantity.toPlainString());
    }

    public void setRate(BigDecimal rate) {
        params.put("rate", rate.toPlainString());
    }

    public void setCity(String city) {
        params.put("city", city);
    }

    public void setCountry(String country) {
        params.put("country", country);
    }

    /**
     * Existing keys take the new value but keep their position; keys not yet present are appended
     * at the end.
     */
    public void putAllParams(Map<String, String> extraParams) {
        params.putAll(extraParams);
    }

    /**
     * Returns the map itself, so changes made by the caller alter this object's parameters.
     */
    public Map<String, String> getParams() {
        return params;
    }

}
