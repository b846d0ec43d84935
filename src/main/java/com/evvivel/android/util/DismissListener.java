/*
 * Dialog button listener that only dismisses the dialog; the browser prompt uses it for cancel.
 */
package com.evvivel.android.util;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
