package com.evvivel.android.activity;

import com.evvivel.android.R;

import app.task.ApiTask;

/**
 * The estimate's contacts were updated: they are saved and the email is sent. On error, a toast
 * is shown and the editor closes.
 */
class EstimateContactsUpdatedCallback implements ApiTask.Callback2<Void> {
    final EmailEditorActivity activity;
    final int estimateId;

    EstimateContactsUpdatedCallback(EmailEditorActivity activity, int estimateId) {
        this.activity = activity;
        this.estimateId = estimateId;
    }

    @Override
    public void onSuccess(ApiTask task, Void nil) {
        activity.saveContacts();
        activity.sendEmailWithoutContacts(estimateId);
    }

    @Override
    public void onError(ApiTask task) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
        activity.showToastResource(R.string.email_send_estimate_error, 2);
        activity.finish();
    }
}
