/*
 * Formats amounts for display in the default locale, rounds to cents, and parses typed amounts
 * with fixed separators.
 */
package com.evvivel.android.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class MoneyFormatter {

    /**
     * Always shows two decimals rounded half-up with the locale's separators. In a US locale,
     * 1234.5 gives "1,234.50" and 1.005 gives "1.01".
     */
    public static String formatAmount(BigDecimal amount) {
        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
        nf.setRoundingMode(RoundingMode.HALF_UP);
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);

        return nf.format(amount);
    }

    /**
     * @param amount a BigDecimal amount
     * @return the BigDecimal rounded to 2 decimal places
     */
    public static BigDecimal roundToCents(BigDecimal amount) {
        // HALF_UP rounds ties away from zero: 2.345 becomes 2.35 and -2.345 becomes -2.35.
        return amount.setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * The separators are fixed to '.' and ',' whatever the locale, so "1,234.56" parses to
     * 1234.56. Text that cannot be parsed at all gives zero. Parsing stops at the first invalid
     * character, so "12abc" gives 12.
     */
    public static BigDecimal parseAmount(String userEntered) {
        DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
        df.setMaximumFractionDigits(4);
        df.setParseBigDecimal(true);

        DecimalFormatSymbols decimalFormatSymbols = df.getDecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');
        decimalFormatSymbols.setGroupingSeparator(',');
        df.setDecimalFormatSymbols(decimalFormatSymbols);

        BigDecimal result;
        try {
            result = (BigDecimal) df.parse(userEntered);
        } catch (ParseException exception) {
            FreshLog.logWarning(String.format(
                    "Could not parse %s to a BigDecimal", userEntered));
            result = BigDecimal.ZERO;
        }
        return result;
    }
}
