/*
 * Builds and shows the authorization-error MessageDialog on the activity held by the given
 * AuthErrorListener. Its OK button leads to reauthentication through AuthErrorDismissListener.
 */
package com.evvivel.android.activity;

import com.evvivel.android.R;
import com.evvivel.android.view.MessageDialog;

class AuthErrorRunnable implements Runnable {
    final BaseActivity.AuthErrorListener authErrorListener;

    AuthErrorRunnable(BaseActivity.AuthErrorListener authErrorListener) {
        this.authErrorListener = authErrorListener;
    }

    @Override
    public void run() {
        MessageDialog dialog = new MessageDialog(this.authErrorListener.activity);
        dialog.setTitle(R.string.authorization_error_title);
        dialog.setMessage(authErrorListener.activity.getString(R.string.authorization_error_message));
        // The button listener receives this runnable and reaches the activity through its
        // authErrorListener field.
        dialog.setPositiveButton(authErrorListener.activity.getString(R.string.OK), new AuthErrorDismissListener(this));
        dialog.show();

    }
}
