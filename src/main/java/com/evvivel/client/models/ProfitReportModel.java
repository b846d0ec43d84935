package com.evvivel.client.models;

import java.math.BigDecimal;

import org.w3c.dom.Element;

/**
 * The model representation of a profit &lt;report&gt; element of the API response.
 * It used while obtaining a profit report, which grouped by year or by month.
 *
 *
 */
public class ProfitReportModel extends AbstractReportModel {

    //	Amounts
    private BigDecimal expenses;
    private BigDecimal income;
    /**
     * profit is read as sent, not computed from income minus expenses. Income 100 and expenses 30
     * are never checked against a profit of 70.
     */
    private BigDecimal profit;
    // dates
    private Integer year;
    private Integer month;

    /**
     * Creates a new Profit Report instance given DOM Element.
     *
     * @param profitModelElement object to initialize ReportModel instance.
     */
    public ProfitReportModel(Element profitModelElement) {
        super(profitModelElement);

        this.expenses = getBigDecimalElement("expenses");
        this.income = getBigDecimalElement("income");
        this.profit = getBigDecimalElement("profit");
        // Both year and month are read on every row. The model does not decide which of them the
        // grouping fills.
        this.year = getIntegerElement("year");
        this.month = getIntegerElement("month");
    }

    /**
     * Retrieves expenses.
     *
     * @return expenses of the reported period.
     */
    public BigDecimal getExpenses() {
        return expenses;
    }

    /**
     * Retrieves income.
     *
     * @return income of the reported period.
     */
    public BigDecimal getIncome() {
        return income;
    }

    /**
     * Retrieves the month.
     *
     * @return when report grouped by month is contains number of month (1-12).
     */
    public Integer getMonth() {
        return month;
    }

    /**
     * Retrieves profit.
     *
     * @return profit of the reported period.
     */
    public BigDecimal getProfit() {
        return profit;
    }

    /**
     * Retrieves the year.
     *
     * @return when report grouped by year is contains 4-digit year number (e.g., 1997).
     */
    public Integer getYear() {
        return year;
    }
}
