package com.evvivel.android.payments;

import com.evvivel.android.R;

/**
 * Runnable that handles a card-reader timeout. If the progress dialog is still showing, it is
 * replaced with an error built from the reader-timeout string and the stored message.
 * reportConfigFailure runs in every case.
 */
class ReaderTimeoutRunnable implements Runnable {

    final MobilePaymentsBaseActivity activity;
    final String message;

    ReaderTimeoutRunnable(MobilePaymentsBaseActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        // The check makes the error appear only while progress is on screen; if the dialog was
        // already closed, no error dialog pops up.
        if (activity.progressDialog != null && activity
                .progressDialog.isShowing()) {
            activity.dismissProgress();
            activity.showError(activity.getString(R.string.reader_timeout_error), message);
        }
        activity.reportConfigFailure();
    }
}
