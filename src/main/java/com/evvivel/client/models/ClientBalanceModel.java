/*
 * Holds one currency's balance line from a client report: a currency code plus total, paid and
 * outstanding amounts, kept as BigDecimal so the decimal text stays exact.
 */
package com.evvivel.client.models;

import java.math.BigDecimal;

import org.w3c.dom.Element;

public class ClientBalanceModel extends AbstractReportModel {

    private String currencyCode;
    /**
     * The amounts are not cross-checked here; outstanding is stored as read, not computed as total
     * minus paid.
     */
    private BigDecimal total;
    private BigDecimal paid;
    private BigDecimal outstanding;

    public ClientBalanceModel(Element cnode) {
        super(cnode);

        currencyCode = getStringElement("currency_code");
        total = getBigDecimalElement("total");
        paid = getBigDecimalElement("paid");
        outstanding = getBigDecimalElement("outstanding");
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public BigDecimal getOutstanding() {
        return outstanding;
    }

    public BigDecimal getPaid() {
        return paid;
    }

    public BigDecimal getTotal() {
        return total;
    }
}
