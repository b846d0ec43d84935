/*
 * Extends the plain text editor so that saving edited terms that differ from the stored default
 * for the "type" extra first asks whether to reuse them. onCreate loads that default, and save
 * either shows the reuse dialog or returns the text at once.
 */
package com.evvivel.android.activity;

import android.os.Bundle;

import com.evvivel.android.R;
import com.evvivel.android.model.DefaultTerm;
import com.evvivel.android.view.MessageDialog;

public class TermsTextEntryActivity extends TextEntryActivity {

	DefaultTerm terms;
	private String termsType;
	private String originalTerms;

	private void showTermsDialog() {
		int messageId;
		// Any other type value, including a null extra, gets the estimate wording.
		if (DefaultTerm.TermType.INVOICE.toString().equals(termsType)) {
			messageId = R.string.reuse_terms_invoice_msg;
		} else {
			messageId = R.string.reuse_terms_estimate_msg;
		}
		MessageDialog messageDialog = new MessageDialog(this,
				R.style.CustomArrowTitleDialog);
		messageDialog.setTitle(R.string.reuse_terms_title);
		messageDialog.setMessage(getString(messageId));
		messageDialog.setPositiveButton(getString(R.string.reuse_terms),
				new TermsSaveListener(this));
		messageDialog.setNegativeButton(getString(R.string.negative),
				new TermsTextEntryDismissListener(this));
		messageDialog.show();
	}

	@Override
	protected void save() {
		// The comparison is against the stored default, not the text the caller passed, so with no
		// stored default any non-empty text counts as a change.
		boolean changed = !textEditor.getText().toString().equals(originalTerms);
		if (changed && getAccount().canUpdateDefaultTerms()) {
			showTermsDialog();
		} else {
			returnText();
		}
	}
	
	@Override
	protected void onCreate(Bundle instance) {
		super.onCreate(instance);
		termsType = getIntent().getStringExtra("type");
		terms = DefaultTerm.fetchByType(getContentResolver(), termsType);
		// -- no terms
		originalTerms = terms == null ? "" : terms.getMessage();
		// After this, terms is non-null for the rest of the activity.
		if (terms == null) {
			terms = new DefaultTerm(termsType);
		}
	}
}
