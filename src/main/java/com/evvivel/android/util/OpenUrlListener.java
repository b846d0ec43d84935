/*
 * Dialog button listener that opens the stored URI with an ACTION_VIEW intent and then dismisses
 * the dialog; openInBrowser uses it for the confirm button.
 */
package com.evvivel.android.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenUrlListener implements DialogInterface.OnClickListener {

    final Uri uri;
    final Context context;

    OpenUrlListener(Uri uri, Context context) {
        this.uri = uri;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
        dialog.dismiss();
    }
}
