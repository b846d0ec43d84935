/*
 * Handles the CreateSessionTask result for the feature tour. A null sessionKey shows a short toast
 * with the order_reader_offline_denied text through the activity. Any other value is parsed as a
 * URI and opened in the browser with the stored context.
 */
package com.evvivel.android.payments;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import app.task.CreateSessionTask;

import com.evvivel.android.R;
import com.evvivel.android.util.AppUtils;

class TourLinkListener implements CreateSessionTask.Callback2 {

    final CardReaderFeatureTourActivity activity;

    final Context context;

    TourLinkListener(CardReaderFeatureTourActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onSessionCreated(String sessionKey) {
        if (sessionKey == null) {
            activity.showToastResource(R.string.order_reader_offline_denied, Toast.LENGTH_SHORT);
        } else {
            AppUtils.openInBrowser(Uri.parse(sessionKey), context);
        }
    }
}
