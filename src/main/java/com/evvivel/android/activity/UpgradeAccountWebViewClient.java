/*
 * WebView client for the upgrade screen that closes the progress dialog when a page finishes and
 * decides which navigations stay inside the WebView.
 */
package com.evvivel.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvivel.android.R;

class UpgradeAccountWebViewClient extends WebViewClient {
    final UpgradeAccountActivity activity;

    UpgradeAccountWebViewClient(UpgradeAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        activity.dismissProgress();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        // The accepted host suffix depends on whether the app runs in its staging environment.
        String hostString = activity.getEnvironment().isStaging() ? "rc.stagingenv.example" : "invoicing.example";

        // mailto links open an email composer addressed to the support address with the support
        // subject; the link's own address is ignored.
        if (uri.getScheme().equals("mailto")) {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getString(R.string.support_email)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.support_email_subject));
            emailIntent.setType("message/rfc822");
            activity.startActivity(emailIntent);

            return true;
        }

        // A evvivel: scheme URL marks the upgrade as done, so the screen closes with RESULT_OK.
        if (uri.getScheme().equals("evvivel")) {
            activity.setResult(UpgradeAccountActivity.RESULT_OK);
            activity.finish();

            return true;
        }

        // Other links load in the WebView only when their host ends with the accepted suffix; any
        // other host is blocked by returning true without opening anything.
        if (!uri.getHost().endsWith(hostString)) {
            return true;
        }

        return false;
    }
}
