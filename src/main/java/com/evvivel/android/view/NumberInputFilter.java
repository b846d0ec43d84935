package com.evvivel.android.view;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.evvivel.android.util.DecimalSeparators;

/**
 * A helper class which controls input from the {@code PrefixSuffixEditText} subclass.
 * This filter localizes the typed characters and checks the decimal separator
 * (either a period or a comma, depending on the current locale).
 */
class NumberInputFilter implements InputFilter{
    
    final PrefixSuffixEditText editText;
    final DecimalSeparators separatorHelper;
    
    NumberInputFilter(PrefixSuffixEditText editText, DecimalSeparators separatorHelper) {
        this.editText = editText;
        this.separatorHelper = separatorHelper;
    }
    
    /**
     * Returning null keeps the source text as typed. If any character is refused, the kept
     * characters replace the whole input instead. An empty source skips the loop and is accepted.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        boolean result = true;

        final char decimalSeparator = separatorHelper.getDecimalSeparator();

        StringBuilder buffer = new StringBuilder(end - start);
        for (int i = start; i < end; i++) {
            // Each character is localized before it is checked, so the check and the replacement
            // text both use the local form.
            char c = separatorHelper.localizeChar(source.charAt(i));
            if (!isAcceptable(c, source, decimalSeparator)) {
                result = false;
            } else {
                buffer.append(c);
                // A comma that was just appended always makes the buffer contain one, so commas
                // never reach the replacement text. They survive only when the whole input is
                // accepted.
                if (buffer.toString().contains(",") && c == ',') {
                    buffer.setLength(buffer.length() -1);
                }
            }
        }

        if (result) {
            return null; // accept the entire input
        } else {
            // Styled input gets its spans copied onto the shortened text.
            if (source instanceof Spanned) {
                SpannableString s = new SpannableString(buffer);
                TextUtils.copySpansFrom((Spanned) source, start, buffer.length(), null, s, 0);
                return s;
            } else {
                return buffer;
            }
        }
    }

    /*
     * Return true if c may be accepted, judging by the decimal separator and the last character of s
     */
    private boolean isAcceptable(char c, CharSequence s, char decimalSeparator) {
    	// The source is never empty here, because the filter only calls this inside a loop over at
    	// least one of its characters. The decision mostly follows the source's last character,
    	// not c.
    	int end = s.length();
    	// a source ending in the local separator is accepted
        if (decimalSeparator == ',' && s.charAt(end-1) == decimalSeparator) {
        	return true;
        }
    	
    	// This runs before the period check below, so a comma itself still passes when the source
    	// ends in a period.
    	if (decimalSeparator == ',' && c == decimalSeparator) {
    		return true;
    	}
    	
        if (decimalSeparator == ',' && s.charAt(end-1) == '.') {
        	return false;
        }

        if (decimalSeparator == '.' && s.charAt(end-1) == decimalSeparator) { 
        	return true;
        }
        
        if (decimalSeparator == '.' && s.charAt(end-1) == ',') { 
        	return false; // commas are rejected when the period is the local decimal separator
        }
     
        // Any other character is not restricted by this filter.
        return true;
    }

}
