package com.evvivel.android.util;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;

public class TextFieldValidator extends FieldValidator {

	private static final String TAG2 = FreshLog.tagFor(TextFieldValidator.class);
	/**
	 * Must not be null, since isValid unboxes it.
	 */
	private Boolean allowEmpty = false;

	/**
	 * Constructs a new field validator
	 * 
	 * @param textView
	 *            the text field of the field
	 * @param errorIcon
	 *            the icon to display when validation failed
	 * @param errorMessage
	 *            the error message to display when validation failed
	 */
	public TextFieldValidator(TextView textView, Drawable errorIcon, String errorMessage) {
		this(textView, errorIcon, errorMessage, false);
	}

	public TextFieldValidator(TextView textView, Drawable errorIcon, String errorMessage,
			Boolean allowEmpty) {
		super(textView, errorIcon, errorMessage);

		this.allowEmpty = allowEmpty;
	}

	/**
	 * Validates that the text field contains a valid e-mail address, or is
	 * empty when empty values are allowed
	 * 
	 * @return whether or not the text field is valid
	 */
	@Override
	protected boolean isValid() {
		// Trimmed, so input made only of spaces counts as empty.
		String email = getTextView().getText().toString().trim();
		// Empty input passes only when allowEmpty is true. Otherwise the email check decides.
		if (allowEmpty && TextUtils.isEmpty(email))
			return true;
		return AppUtils.isValidEmail(email);
	}

}
