/*
 * Converts decimal strings and characters between '.' or ',' and the default locale's decimal
 * separator, which is read again from a new DecimalFormat on every call.
 */
package com.evvivel.android.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class DecimalSeparators {
    public char getDecimalSeparator() {
        DecimalFormat formatter = new DecimalFormat();
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        return symbols.getDecimalSeparator();
    }

    public char localizeChar(char input) {
        char localDecimal = getDecimalSeparator();
        // Either separator a user types maps to the local one; in a ',' locale, '.' becomes ','.
        if (input == '.' || input == ',') {
            return localDecimal;
        } else {
            return input;
        }
    }


    public String toLocalDecimal(String decimal) {
        char localDecimal = getDecimalSeparator();
        // Only ',' locales are rewritten, so "3.5" becomes "3,5"; in other locales the string is
        // returned unchanged.
        if (localDecimal == ',' && decimal.contains(".")) {
            return decimal.replace(".", "" + localDecimal);
        } else {
            return decimal;
        }
    }

    public String toStandardDecimal(String decimal) {
        // Every comma is replaced, so "3,5" becomes "3.5" and "1,234" becomes "1.234".
        if (decimal.contains(",")) {
            return decimal.replace(",", ".");
        } else {
            return decimal;
        }
    }
}
