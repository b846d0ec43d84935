package com.evvivel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evvivel.android.R;
import com.evvivel.android.global.AppState;

/**
 * Shown when the signed-in account has moved to the modern system: this app no longer serves it,
 * and the user can log out to sign in with another account.
 */
public class AccountSwitchInterstitialActivity extends BaseActivity implements AppState.SettingsListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_switch_interstitial);
    }

    public void onSwitchAccountClicked(View view) {
        onViewClicked(view);
        getSession().execute(this);
    }

    @Override
    public void onLogoutComplete() {
        Intent intent = new Intent(this, TourActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
