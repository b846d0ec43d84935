/*
 * OK button of the authorization-error dialog. It asks the activity behind the AuthErrorListener
 * to reauthenticate, then closes the dialog.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class AuthErrorDismissListener implements DialogInterface.OnClickListener {
    final AuthErrorRunnable activity;

    AuthErrorDismissListener(AuthErrorRunnable activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.authErrorListener.activity.reauthenticate();
        dialog.dismiss();
    }

}
