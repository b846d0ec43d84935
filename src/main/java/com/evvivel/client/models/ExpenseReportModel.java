/*
 * Holds one expense report entry for a client: a date range, a year and month, and four totals,
 * namely unbilled, invoiced, recouped and internal.
 */
package com.evvivel.client.models;

import java.math.BigDecimal;
import java.util.Date;

import org.w3c.dom.Element;

public class ExpenseReportModel extends AbstractReportModel {
    private Integer clientId;
    private Date dateFrom;
    private Date dateTo;
    /**
     * The four totals are stored as read; none of them is derived from the others here.
     */
    private BigDecimal unbilled;
    private BigDecimal invoiced;
    private BigDecimal recouped;
    private BigDecimal internal;

    /**
     * Year and month are separate Integers alongside the date range; nothing here checks that they
     * fall inside it.
     */
    private Integer year;
    private Integer month;

    public ExpenseReportModel(Element cnode) {
        super(cnode);

        clientId = getIntegerElement("client_id");
        dateFrom = getTimeDateElement("date_from");
        dateTo = getTimeDateElement("date_to");
        unbilled = getBigDecimalElement("unbilled");
        invoiced = getBigDecimalElement("invoiced");
        recouped = getBigDecimalElement("recouped");
        internal = getBigDecimalElement("internal");

        year = getIntegerElement("year");
        month = getIntegerElement("month");
    }

    public Integer getClientId() {
        return clientId;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public BigDecimal getInternal() {
        return internal;
    }

    public BigDecimal getInvoiced() {
        return invoiced;
    }

    public Integer getMonth() {
        return month;
    }

    public BigDecimal getRecouped() {
        return recouped;
    }

    public BigDecimal getUnbilled() {
        return unbilled;
    }

    public Integer getYear() {
        return year;
    }
}
