/*
 * Confirm button for an ActionItem: it closes the dialog, then runs the item's action on the
 * thread that delivers the click.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

import com.evvivel.android.util.ActionItem;

class ActionItemConfirmListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    final ActionItem actionItem;

    ActionItemConfirmListener(BaseActivity activity, ActionItem actionItem) {
        this.activity = activity;
        this.actionItem = actionItem;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // getAction must not return null here, or the click throws.
        actionItem.getAction().run();
    }
}
