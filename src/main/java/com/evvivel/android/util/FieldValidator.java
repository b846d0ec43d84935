/*
 * Checks a TextView, by default requiring non-blank text, and displays failures. On failure
 * showError sets showingError and attaches ErrorClearingWatcher and FocusErrorListener. It sets
 * the right-hand icon, shows the popup for 1.5 seconds and then lets ErrorClearRunnable swap it
 * for the icon alone. The helpers share errorIcon and showingError through package-private access.
 * On success, reset detaches the helpers.
 */
package com.evvivel.android.util;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FieldValidator {

    private static final String TAG = FreshLog.tagFor(FieldValidator.class);

    protected TextView textView;
    protected String errorMessage;
    Drawable errorIcon;

    private TextWatcher textWatcher;
    private View.OnFocusChangeListener focusListener;

    /**
     * True from showError until reset or the first edit; the helpers read it to decide whether to
     * restore the icon.
     */
    boolean showingError;

    public FieldValidator(TextView textView, Drawable errorIcon, String errorMessage) {
        this.textView = textView;
        this.errorIcon = errorIcon;
        this.errorMessage = errorMessage;
        initListeners();
    }

    private void initListeners() {
        textWatcher = new ErrorClearingWatcher(this);
        focusListener = new FocusErrorListener(this);
    }

    /**
     * Show the error icon in the unfocused text view without hiding contents.
     */
    final void showErrorIcon() {
        // Returns without effect when there is no icon or the API level is below Jelly Bean.
        if (errorIcon == null) {
            return;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // We must be before Jelly Bean
            return;
        }
        try {
            // Reflection reaches TextView's internal editor to set the error icon. Any failure is
            // only logged, and the icon is simply not forced.
            Field mEditor = Class.forName("android.widget.TextView").getDeclaredField("mEditor");
            mEditor.setAccessible(true);

            Method mShowError = Class.forName("android.widget.Editor").getDeclaredMethod("setErrorIcon", Drawable.class);
            mShowError.setAccessible(true);
            mShowError.invoke(mEditor.get(getTextView()), errorIcon);
        } catch (Exception e) {
            FreshLog.logWarning(TAG, "Unable to show error icon unfocused");
        }
    }

    public void focus() {
        getTextView().requestFocus();
    }

    protected void showError() {
        showingError = true;
        getTextView().addTextChangedListener(textWatcher);
        getTextView().setOnFocusChangeListener(focusListener);
        // setCompoundDrawables draws using the drawable's own bounds, so errorIcon needs its
        // bounds set beforehand.
        getTextView().setCompoundDrawables(null, null, errorIcon, null);
        showErrorTemporarily();
        showErrorIcon();
    }

    protected void showErrorTemporarily() {
        getTextView().setError(errorMessage, errorIcon);
        // The popup lasts 1500 ms before ErrorClearRunnable removes it.
        getTextView().postDelayed(new ErrorClearRunnable(this), 1500);
    }

    /**
     * @return true if the current textfield value validates, else false (in which case an error
     * is displayed)
     */
    public boolean validate() {
        // Failure installs the error listeners, and success removes them.
        boolean isValid = isValid();
        if (!isValid) {
            showError();
        } else if (isValid) {
            reset();
        }
        return isValid;
    }

    protected boolean isValid() {
        // Whitespace-only text counts as empty.
        return getTextView().getText().toString().trim().length() != 0;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public TextView getTextView() {
        return textView;
    }

    protected void reset() {
        showingError = false;
        getTextView().setError(null);
        getTextView().removeTextChangedListener(textWatcher);
        getTextView().setOnFocusChangeListener(null);
    }

    /**
     * Calls validate on every validator without stopping early, so each bad field shows its error.
     * The result keeps input order, and an empty input gives an empty list.
     */
    public static final <T extends FieldValidator> List<T> getInvalid(List<T> validators) {
        List<T> invalid = new ArrayList<T>();
        for(T validator : validators) {
            if(!validator.validate()) {
                invalid.add(validator);
            }
        }
        return invalid;
    }
}
