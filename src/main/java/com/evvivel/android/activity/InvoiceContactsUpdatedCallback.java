package com.evvivel.android.activity;

import com.evvivel.android.R;

import app.task.ApiTask;

/**
 * On success, contacts are saved before the email is sent for the same requestId. On error, a
 * toast is shown and the editor closes.
 */
class InvoiceContactsUpdatedCallback implements ApiTask.Callback2<Void> {
	final EmailEditorActivity activity;
	final int requestId;

	InvoiceContactsUpdatedCallback(EmailEditorActivity activity, int requestId) {
		this.activity = activity;
		this.requestId = requestId;
	}

	@Override
	public void onSuccess(ApiTask task, Void nil) {
		activity.saveContacts();
		activity.sendEmailWithoutContacts(requestId);
	}

	@Override
	public void onError(ApiTask task) {
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
		activity.showToastResource(R.string.email_send_invoice_error, 2);
		activity.finish();
	}
}
