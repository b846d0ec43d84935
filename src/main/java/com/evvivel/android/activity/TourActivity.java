package com.evvivel.android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evvivel.android.R;
import com.evvivel.android.auth.AuthCredentials;
import com.evvivel.android.auth.AuthHelper;
import com.evvivel.android.util.NetworkUtils;
import com.evvivel.android.view.TourViewPager;
import com.squareup.otto.Subscribe;

import app.core.data.state.SyncFailedEvent;
import app.state.SyncStateEvent;
import app.task.BearerTokenTask;

/**
 * The tour of the app, ending on its login page. Signing in asks for the tokens
 * (TourLoginCallback), stores the account and starts the initial sync; once the sync is over the
 * home screen opens.
 */
public class TourActivity extends BaseActivity implements common.service.api.tour.TourLoginHost {

    TourViewPager viewPager;
    TourPagerAdapter pagerAdapter;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tour_activity);
        viewPager = (TourViewPager) findViewById(R.id.tour_pager);
        pagerAdapter = new TourPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public View.OnClickListener getSubmitListener() {
        return new TourLoginClickListener(this);
    }

    /**
     * The login page's button: signs in with the subdomain, email and password typed there.
     */
    public void onLoginClick(View view) {
        onViewClicked(view);
        hideKeyboard(view);
        SearchFragment page = pagerAdapter.loginPage;
        String subdomain = page.userDomain.getText().toString().trim();
        String username = page.username.getText().toString().trim();
        String password = page.password.getText().toString();
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showAlert(getString(R.string.login_validation_failed_network_title),
                    getString(R.string.login_validation_failed_message_network), getString(R.string.OK));
        } else if (subdomain.isEmpty() || username.isEmpty() || password.isEmpty()) {
            showAlert(getString(R.string.login_authentication_failed_title),
                    getString(R.string.login_validation_failed_message), getString(R.string.OK));
        } else {
            startLogin(AuthCredentials.createPassword(getApplicationContext(), username,
                    AuthHelper.getServerDomain(this), username, password));
        }
    }

    /**
     * Asks for the tokens of the account typed on the login page.
     */
    void startLogin(AuthCredentials session) {
        progressDialog = ProgressDialog.show(this, null, getString(R.string.login_progress_message));
        String subdomain = pagerAdapter.loginPage.userDomain.getText().toString().trim();
        new BearerTokenTask<Void, Void>(subdomain, new TourLoginCallback(this, session)).execute(session);
    }

    /**
     * Signed in: the sync that follows reports its end on the bus.
     */
    void prepareInitialSync() {
        registerBus();
    }

    @Subscribe
    public void syncStatusChanged(SyncStateEvent state) {
        if (!state.isActive()) {
            runOnUiThread(new TourCleanupRunnable(this));
        }
    }

    @Subscribe
    public void syncFailed(SyncFailedEvent event) {
        runOnUiThread(new TourCleanupRunnable(this));
    }

    /**
     * The account is ready: home.
     */
    void finishInitialSync() {
        if (isFinishing()) {
            return;
        }
        unregisterBus();
        Intent intent = new Intent(this, LaunchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
