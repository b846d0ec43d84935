/*
 * FieldValidator that also rejects trimmed text found in an optional set of existing values.
 */
package com.evvivel.android.util;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import java.util.HashSet;

public class UniqueFieldValidator extends FieldValidator {

    private HashSet<String> existingValues;

    public UniqueFieldValidator(TextView textView, Drawable errorIcon, String errorMessage) {
        super(textView, errorIcon, errorMessage);
    }

    public UniqueFieldValidator(TextView textView, Drawable errorIcon, String errorMessage, HashSet<String> existingValues) {
        super(textView, errorIcon, errorMessage);
        this.existingValues = existingValues;
    }

    @Override
    protected void reset() {
        super.reset();
        // Dropping the set on success means later validations check only for blank text.
        this.existingValues = null;
    }

    private boolean isDuplicate(String uniqueValue) {
        return existingValues != null && existingValues.contains(uniqueValue);
    }

    /**
     * @return true if a nonempty value has been entered that is not contained in the uniqueness set
     */
    @Override
    public boolean isValid() {
        String textValue = getTextView().getText().toString().trim();
        // Blank text fails. With existing values {"a"}, the input "a " trims to "a" and fails. The
        // match is exact and case-sensitive, so "A" passes.
        return !(textValue.length() == 0 || (existingValues != null && isDuplicate(textValue)));
    }
}
