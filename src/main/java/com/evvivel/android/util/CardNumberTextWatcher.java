/*
 * Reformats the field after every edit: it strips each non-digit, puts a space before every fourth
 * digit and writes the result back only when it differs from the current text.
 */
package com.evvivel.android.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Groups a card number as it is typed: four digits, a space, four digits ("4111 1111 1111 1111").
 */
public class CardNumberTextWatcher implements TextWatcher {
    /**
     * Set while replace() runs, because replace() calls afterTextChanged again, and that nested
     * call must return at once.
     */
    private boolean formatting;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String digits = s.toString().replaceAll("\\D", "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // Digits at index 4, 8 and 12 get a space before them, so 16 digits give four groups.
            if (i > 0 && i % 4 == 0) {
                grouped.append(' ');
            }
            grouped.append(digits.charAt(i));
        }
        if (!grouped.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), grouped);
            formatting = false;
        }
    }
}
