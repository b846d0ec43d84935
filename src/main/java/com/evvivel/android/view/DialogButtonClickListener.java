/*
 * Adapts a view click into a dialog button callback, passing the owning MessageDialog and the
 * button constant it was bound with, so one listener can tell the left and right buttons apart.
 */
package com.evvivel.android.view;

import android.content.DialogInterface;
import android.view.View;

class DialogButtonClickListener implements View.OnClickListener {
    final MessageDialog dialog;
    final DialogInterface.OnClickListener listener;
    final int which;

    DialogButtonClickListener(MessageDialog dialog, DialogInterface.OnClickListener listener, int which) {
        this.dialog = dialog;
        this.listener = listener;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        listener.onClick(dialog, which);
    }
}
