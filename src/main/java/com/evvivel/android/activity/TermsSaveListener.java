/*
 * Confirm handler for the terms text entry screen that copies the editor text into the terms and
 * saves them through the content resolver.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.evvivel.android.util.FreshLog;

class TermsSaveListener implements DialogInterface.OnClickListener {
    final TermsTextEntryActivity activity;

    TermsSaveListener(TermsTextEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.terms.setMessage(activity.textEditor.getText().toString());
        // A failed save is only logged; the dialog still closes and the text is still returned
        // either way.
        try {
            activity.terms.save(activity.getContentResolver());
        } catch (RemoteException e) {
            e.printStackTrace();
            FreshLog.logError("Failed updating or creating Invoice Default Terms: " +
                    e.getMessage());
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            FreshLog.logError("Failed updating or creating Invoice Default Terms: " +
                    e.getMessage());
        }

        dialog.dismiss();
        // returnText runs after dismiss, so the dialog is gone before the activity hands back its
        // text.
        activity.returnText();
    }
}
