package com.evvivel.android.util;

import android.content.Context;

import com.evvivel.android.R;
import com.evvivel.android.global.EvviVelApplication;

import common.billing.status.AppConstants;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class CurrencyUtils {

    /**
     * Returns the currency code of the default locale.
     *
     * @return returns ISO 4217 3 character currency code
     */
    public static String getLocaleCurrencyCode() {
        // Currency.getInstance throws IllegalArgumentException when the default locale has no
        // supported country, so this can fail on locales that have only a language.
        return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
    }

    /**
     * Returns the symbol of the given currency code, or an empty string if it is unknown.
     */
    public static String getCurrencySymbol(String currencyCode) {

    	// An unknown code falls back to an empty string, so callers can concatenate the result
    	// without a null check.
    	String currencySymbol = AppConstants.symbolsByCode.get(currencyCode);
    	if (currencySymbol == null) {
    	    currencySymbol = "";
    	}
        return currencySymbol;
    }

    /**
     * Returns the index of the locale currency in our currency string array.
     */
    public static int getCurrencyIndex(Context ctx) {
        String currencyCode = getLocaleCurrencyCode();
        return indexOfCurrency(ctx, currencyCode);
    }

    /**
     * Returns -1 when the code is null or is not in the currencies array. Each entry is matched by
     * the text before its first space.
     */
    public static int indexOfCurrency(Context context, String currencyCode) {
        int currencyIndex = -1;
        if (currencyCode != null) {
            String[] currencyValues = context.getResources().getStringArray(R.array.currencies);
            for (int i = 0; i < currencyValues.length; i++) {
                String value = currencyValues[i];
                String currencyCode2 = getCurrencyCode2(value);
                if (currencyCode2.equals(currencyCode)) {
                    currencyIndex = i;
                    break;
                }
            }
        }
        return currencyIndex;
    }

    /**
     * Returns the part of the given value before its first space.
     */
    public static String getCurrencyCode2(String value) {
        // Every value must contain a space. Without one, indexOf gives -1 and substring throws
        // StringIndexOutOfBoundsException. For example, "ABC Some name" gives "ABC".
        int indexOfSpace = value.indexOf(' ');
        return value.substring(0, indexOfSpace);
    }

    /**
     * Returns the locale currency if it is in the supported currency list; otherwise,
     * "USD".
     */
    public static String getSupportedCurrencyCode(Context c) {
        String currencyCode = null;
        int currencyIndex = getCurrencyIndex(c);
        // The locale code is returned only when the currencies array lists it.
        if (currencyIndex != -1) {
            currencyCode = getLocaleCurrencyCode();
        } else {
            currencyCode = "USD";
        }
        return currencyCode;
    }

    /**
     * Formats a BigDecimal into its currency String using the user's currency
     * code.
     */
    public static String formatCurrency(BigDecimal amount) {
        return formatCurrency(amount, Locale.getDefault());
    }

    /**
     * Formats a BigDecimal into its currency string
     */
    public static String formatCurrency(BigDecimal amount, String currencyCode) {
        return formatCurrency(amount, Locale.getDefault(), currencyCode, 1);
    }

    /**
     * Formats a BigDecimal against the given locale using the user's currency symbol.
     */
    public static String formatCurrency(BigDecimal amount, Locale locale) {

    	// The session's currency code supplies the symbol, while the locale supplies the
    	// separators and the pattern.
    	String currencyCode = EvviVelApplication.getInstance().getSession().getCurrencyCode();
        return formatCurrency(amount, locale, currencyCode, 1);
    }

    public static String formatCurrency(BigDecimal amount, String currencyCode, int where) {
        return formatCurrency(amount, Locale.getDefault(), currencyCode, where);
    }

    /**
     * Formats a BigDecimal into it's currency string.
     *
     * @param where choose 0 for none, 1 for at the start of the string, 2 to
     *            put the currency symbol at the end of the string.
     */
    public static String formatCurrency(BigDecimal amount, Locale locale, String currencyCode,
            int where) {

        // The locale pattern fixes the separators and the negative form. The symbol is attached
        // below, according to where.
        DecimalFormat df = createCurrencyFormat( locale);
        String currencySymbol = "";

        String formattedString;
        // With a null code, the locale's own symbol stays in the formatted number and
        // currencySymbol stays empty.
        if (currencyCode != null) {

    	    DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
    		symbols.setCurrencySymbol("");
    		// getDecimalFormatSymbols returns a copy, so the blanked symbol takes effect only once
    		// it is set back.
    		df.setDecimalFormatSymbols(symbols);

    	    currencySymbol = getCurrencySymbol(currencyCode);
        }
		formattedString = df.format(amount);
		// Removes whitespace that the locale pattern placed around the now blank symbol.
		formattedString = formattedString.replaceAll("\\s", "");

        // Any value of where other than 1 or 2 leaves the number without a symbol, as 0 does.
        switch (where) {
        case 0:
            break;
        case 1:
            formattedString = currencySymbol + formattedString;
            break;
        case 2:
            formattedString = formattedString + " " + currencySymbol;
            break;
        }

        return formattedString;
    }

    /**
     * Creates the decimal formatter
     *
     * If the default currency for the selected locale's country has a
     * two character negative prefix starting with a hyphen (-) or open
     * parenthesis "(", this will convert it to just a hyphen instead. This is
     * to clean up the display of the negative value.
     *
     * @return DecimalFormat
     */
	public static DecimalFormat createCurrencyFormat(Locale locale) {

	    // The symbol is still in the pattern here, so a negative prefix such as "($" has length 2.
	    final DecimalFormat df = (DecimalFormat) NumberFormat.getCurrencyInstance(locale);
	    final String negativePrefix = df.getNegativePrefix();
	    // A prefix of "($" with suffix ")" becomes "-" with no suffix, so -5 formats as "-5.00"
	    // instead of "($5.00)". Prefixes of any other length are kept.
	    if ((negativePrefix.startsWith("(") || negativePrefix.startsWith("-")) && negativePrefix.length() == 2) {
	        df.setNegativePrefix("-");
	        df.setNegativeSuffix("");
	    }
	    return df;
    }

    /**
     * Parses the given currency string using the user's currency into a BigDecimal.
     */
    public static BigDecimal parseCurrency(String amount) {

        String currencyCode = EvviVelApplication.getInstance().getSession().getCurrencyCode();
        return parseCurrency(amount, currencyCode);
    }

    /**
     * Parses the given currency string of the given currency into a BigDecimal.
     */
    public static BigDecimal parseCurrency(String amount, String currencyCode) {

        Locale locale = Locale.getDefault();
        // Separators come from the default locale, whatever currency code is passed.
        DecimalFormat df = createCurrencyFormat(locale);
        DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
        String defaultCurrencySymbol = symbols.getCurrencySymbol();

        char decimalSymbol = symbols.getDecimalSeparator();
        char groupingSymbol = symbols.getGroupingSeparator();

        String currencySymbol = defaultCurrencySymbol;
        if (currencyCode != null) {
            currencySymbol = getCurrencySymbol(currencyCode);
            if (currencySymbol != null) {
                amount = amount.replace(currencySymbol, "");
            }
        } else {
        	amount = amount.replace(currencySymbol, "");
        }

        // Replace unnecessary symbols
        amount = amount.replaceAll("\\" + groupingSymbol, "");
        // BigDecimal only accepts '.' as the decimal point, so the locale separator is normalised
        // first.
        if (decimalSymbol != '.') {
            amount = amount.replace(decimalSymbol, '.');
        }

        // Strip non-digits around the decimal point, when there is one.
        String split[] = amount.split("\\.", 2);
        // When a decimal point is present, every non-digit is stripped from both sides, including
        // a sign. "$1,234.5" becomes "1234.5", and the result is never negative.
        split[0] = split[0].replaceAll("\\D", ""); // Get rid of all non-digits
        if (split.length == 2) {
            split[1] = split[1].replaceAll("\\D", "");
            amount = split[0] + "." + split[1];
        }

        // All spaces trimmed
        amount = amount.replace("\u00A0", "");
        amount = amount.trim();
        // An empty result parses as zero, and so does a lone decimal separator character.
        if ("".equals(amount) || (amount.length() == 1 && decimalSymbol == amount.charAt(0))) {
            amount = "0";
        }

        // Any other text left here makes BigDecimal throw NumberFormatException.
        return new BigDecimal(amount.trim());
    }
}
