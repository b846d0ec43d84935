/*
 * Moves into and out of the demo: opening starts the demo invoice screen, and the disclaimer's
 * skip button calls exitDemo through ExitDemoClickListener.
 */
package com.evvivel.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evvivel.android.R;
import com.evvivel.android.activity.DemoInvoiceDetailActivity;
import com.evvivel.android.view.DemoDisclaimerView;

public class DemoUtils {
    /**
     * Opens a dummy invoice right away.
     */
    public static void openDemoInvoice(Context context) {
        context.startActivity(new Intent(context, DemoInvoiceDetailActivity.class));
    }

    /**
     * Needs the activity's layout already set and holding the disclaimer view with this id.
     */
    public static void bindDisclaimerView(Activity activity) {
        ((DemoDisclaimerView) activity.findViewById(R.id.disclaimer_view))
                .setOnSkipClickListener(new ExitDemoClickListener(activity));
    }

    public static void exitDemo(Activity activity) {
        Intent intent = new Intent(activity, DemoInvoiceDetailActivity.class);
        // CLEAR_TOP with SINGLE_TOP finishes screens above an existing demo invoice screen and
        // hands it this EXIT_DEMO intent instead of creating another.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXIT_DEMO", true);
        activity.startActivity(intent);
    }
}
