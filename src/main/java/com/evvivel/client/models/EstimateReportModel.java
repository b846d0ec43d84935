/*
 * Holds an estimate summary over a period: the client id, start and end dates, a currency code,
 * and the estimated, accepted and invoiced totals.
 */
package com.evvivel.client.models;

import java.math.BigDecimal;
import java.util.Date;

import org.w3c.dom.Element;

public class EstimateReportModel extends AbstractReportModel {

    private Integer clientId;
    private Date dateFrom;
    private Date dateTo;
    private String currencyCode;

    /**
     * The three totals are stored as reported; nothing here relates them, for example accepted is
     * not checked to be no more than estimated.
     */
    private BigDecimal estimated;
    private BigDecimal accepted;
    private BigDecimal invoiced;

    public EstimateReportModel(Element cnode) {
        super(cnode);
        this.clientId = getIntegerElement("client_id");
        // Both period bounds go through the time-date getter, so they are parsed the same way as
        // the other date fields in these models.
        this.dateFrom = getTimeDateElement("date_from");
        this.dateTo = getTimeDateElement("date_to");
        this.currencyCode = getStringElement("currency_code");

        this.estimated = getBigDecimalElement("estimated");
        this.accepted = getBigDecimalElement("accepted");
        this.invoiced = getBigDecimalElement("invoiced");
    }

    public BigDecimal getAccepted() {
        return accepted;
    }

    public Integer getClientId() {
        return clientId;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public BigDecimal getEstimated() {
        return estimated;
    }

    public BigDecimal getInvoiced() {
        return invoiced;
    }
}
