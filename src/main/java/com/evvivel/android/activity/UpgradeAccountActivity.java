/*
 * Hosts the account upgrade web page: onCreate builds a JavaScript-enabled WebView, starts a
 * session task whose callback loads the returned URL, and shows a progress dialog that the web
 * client closes when a page finishes. Back and the home button walk back through WebView history
 * before closing with RESULT_CANCELED. A dialog still showing at pause is hidden and shown again
 * on resume.
 */
package com.evvivel.android.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evvivel.android.R;
import app.task.CreateSessionTask;

/**
 * Shows the account upgrade page in a WebView. It finishes with RESULT_OK when the page navigates
 * to a evvivel: URL, and with RESULT_CANCELED when the user backs out.
 */
public class UpgradeAccountActivity extends BaseActivity {

    WebView webView;
    ProgressDialog progressDialog;

    /**
     * Does nothing when the dialog is null or not showing; the reference is kept, which lets
     * onResume show it again.
     */
    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void goBackOrFinish() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }

        setResult(RESULT_CANCELED);
        finish();
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setIcon(R.drawable.evvivel_leaf);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.upgrade_account);
    }

    /**
     * Called from the session callback; does nothing if the WebView has not been created.
     */
    final void loadUrl(String url) {
        if (this.webView != null) {
            this.webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceBundle) {

        super.onCreate(savedInstanceBundle);
        getSyncSubscriber().setEnabled(false);

        setupActionBar();

        this.webView = new WebView(this);

        this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setContentView(webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        this.webView.setWebViewClient(new UpgradeAccountWebViewClient(this));

        // The session task hands the URL it creates to the callback, which loads it into the
        // WebView built above.
        CreateSessionTask task = new CreateSessionTask(new UpgradeAccountUrlCallback(this));
        task.execute(new String[]{"mobileupgrade"});

        // Back presses and outside taps cannot cancel this dialog; only a finished page load or
        // onPause closes it.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setMessage(this.getString(R.string.hold_on_tight));
        this.progressDialog.show();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onMenuItemClicked(item);
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home: {
                goBackOrFinish();
                break;
            }
        }
        // Returning true marks every item as handled, including items other than home.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A dialog hidden here keeps its reference for onResume, while one already dismissed after
        // loading is dropped so it never reappears.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                dismissProgress();
            } else {
                progressDialog = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a dialog that onPause hid is still referenced here, so this reshows it while
        // loading continues.
        if (progressDialog != null && !progressDialog.isShowing()) {
            this.progressDialog.show();
        }
    }
}
