/*
 * Settings screen that rebuilds its whole layout on every resume, choosing a logged-in or
 * logged-out layout and filling in upgrade text, the app version and, once settings are ready, the
 * options list. It listens on the event bus only between onResume and onPause, and rebuilds the
 * view when a sync finishes. Upgrading launches another activity for a result, after which a
 * background task refreshes system data behind a non-cancellable progress dialog. Logout goes
 * through a confirmation dialog, and onLogoutComplete then dismisses the progressDialog field and
 * restarts at the tour screen. Two checkboxes write boolean flags into the default shared
 * preferences.
 */
package com.evvivel.android.activity;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.global.AppState;
import com.evvivel.android.model.Gateway;
import com.evvivel.android.model.SystemSettings;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.view.MessageDialog;
import com.evvivel.client.EvviVelApi;
import app.adapters.SettingsOptionAdapter;
import app.state.SyncStateEvent;
import app.task.UpdateSystemTask;

public class SettingsActivity extends BaseActivity implements AppState.SettingsListener {

    private TextView questionsText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entry animation; onPause applies the matching slide-down exit.
        overridePendingTransition(R.anim.slide_up, R.anim.hold);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            // For example, versionName "2.1" with versionCode 42 gives "2.1 (42)".
            versionName = pInfo.versionName + " (" + java.lang.Integer.toString(pInfo.versionCode) + ")";
        } catch (PackageManager.NameNotFoundException e) {
            FreshLog.logError(TAG, e.getMessage());
            // Empty string so the version label shows nothing instead of null text.
            versionName = "";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Unregistering here keeps sync events from rebuilding a view that is no longer in front.
        unregisterBus();

        overridePendingTransition(R.anim.hold, R.anim.slide_down);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerBus();
        // The view is rebuilt on every resume, so login state and account changes made elsewhere
        // show up when returning here.
        refreshView();
    }

    final void refreshView() {
        boolean isLoggedIn = EvviVelApplication.getInstance().getSession().isLoggedIn();
        // setContentView replaces the whole view tree, so every findViewById below must come after
        // it and the cached view fields point at the new views.
        setContentView(isLoggedIn ? R.layout.settings_logout : R.layout.settings_login);

        // True only for a logged-in user without a paid account; it also decides what the options
        // adapter shows.
        boolean accountUpgradeAvailable = !getAppState().isPaidAccount() && isLoggedIn;
        boolean gatewayExists = Gateway.hasGateway(getContentResolver());

        TextView upgradeAccountInfoText = (TextView) findViewById(R.id.upgrade_accnt_info_text);
        questionsText = (TextView) findViewById(R.id.have_questions_text);
        View upgradeAccountButton = findViewById(R.id.upgrade_accnt_btn);

        if (isLoggedIn) {
            usernameText = (TextView) findViewById(R.id.username);
            usernameText.setText(getAppState().getUsername());

            questionsText.setVisibility(View.VISIBLE);
            upgradeAccountButton.setVisibility(View.VISIBLE);
            upgradeAccountInfoText.setVisibility(View.GONE);

            final SystemSettings systemSettings = SystemSettings.load(getContentResolver());

            // The info text appears only when a system settings row has been saved; a non-null
            // daysLeft selects the trial text formatted with that count, otherwise the paid
            // upgrade text.
            if (systemSettings != null && systemSettings.getRowId() != null) {
                upgradeAccountInfoText.setVisibility(View.VISIBLE);
                upgradeAccountInfoText.setText(systemSettings.getDaysLeft() != null ?
                        String.format(getResources().getString(R.string.free_trial_upgrade_text),
                                systemSettings.getDaysLeft()) : getResources().getString(R.string.paid_account_upgrade_text));
            }
        }

        // Runs after the logged-in block and overrides its visibility choices; it can only be true
        // when logged in, so the upgrade views exist in that layout.
        if(accountUpgradeAvailable){
            questionsText.setVisibility(View.GONE);
            upgradeAccountButton.setVisibility(View.GONE);
            upgradeAccountInfoText.setVisibility(View.GONE);
        }

        versionText = (TextView) findViewById(R.id.version);
        versionText.setText(versionName);

        // Until settings are ready the list view is left without an adapter or click handling.
        if (getAppState().isSettingsReady()) {
            settingsList = (ListView) findViewById(R.id.settingListView);
            final SettingsOptionAdapter adapter = new SettingsOptionAdapter(this, accountUpgradeAvailable, gatewayExists);
            settingsList.setAdapter(adapter);
            settingsList.setSelected(true);
            settingsList.setOnItemClickListener(createItemClickListener(adapter));
        }

        // Forces onCreateOptionsMenu to run again so the logout item matches the current login
        // state.
        invalidateOptionsMenu();
        setupActionBar();
    }

    public void login(final View v) {
        recordClick(v);
        getAppState().startLogin();
    }

    public void createAccount(final View v) {
        // Only records the click; no other action is taken.
        recordClick(v);
    }

    public void contactUs(final View v) {
        recordClick(v);

        startActivity(new Intent(this, HelpActivity.class));
    }

    private void setupActionBar() {
        actionBar = getActionBar();
        actionBar.setIcon(R.drawable.evvivel_leaf);
        actionBar.setTitle(R.string.settings);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    public void upgradeAccount(View view) {
        recordClick(view);

        // Request code 1 is the one onActivityResult checks for.
        startActivityForResult(new Intent(this, UpgradeAccountActivity.class), 1);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cancelled or failed upgrades, and any other request code, leave the screen unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                loadUpgradedAccountInfo();
            }
        }
    }

    private void loadUpgradedAccountInfo() {
        // The dialog cannot be cancelled by back or an outside touch; it is passed to the callback
        // together with this activity.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.retrieving_upgraded_account_info));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        final EvviVelApi api = getAppState().getApi();

        new UpdateSystemTask(api, getContentResolver(),
                new UpgradeInfoCallback(this, dialog)).execute();

    }

    private void showLogoutDialog() {
        MessageDialog confirmationDialog = new MessageDialog(this);
        confirmationDialog.setTitle(getString(R.string.logout_dialog_title));
        confirmationDialog.setMessage(getString(R.string.logout_dialog_msg));
        // Confirm goes to LogoutConfirmListener and cancel to BaseDismissListener.
        confirmationDialog.setPositiveButton(getString(R.string.positive), new LogoutConfirmListener(this));
        confirmationDialog.setNegativeButton(getString(R.string.negative), new BaseDismissListener(this));
        confirmationDialog.show();
    }

    @Override
    public void onLogoutComplete() {
        FreshLog.logVerbose(TAG, "Logout completed");

        // Requires progressDialog to have been set before this callback; it is cleared afterwards.
        progressDialog.dismiss();
        progressDialog = null;

        final Intent intent = new Intent(SettingsActivity.this, TourActivity.class);
        // CLEAR_TOP finishes any activities above an existing tour screen in the task, so back
        // does not return to this settings screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }

    public void onRCCheckboxClicked(final View view) {
        recordClick(view);

        // The id check keeps this handler writing the preference only for the checkbox_rc view.
        switch (view.getId()) {
            case R.id.checkbox_rc:
                boolean checked = ((CheckBox) view).isChecked();

                final SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(this).edit();

                preferences.putBoolean("usesRCProductionApi", checked);

                // apply writes the preference asynchronously.
                preferences.apply();

                break;
        }
    }

    public void onSuperadminClicked(final View view) {
        recordClick(view);

        switch (view.getId()) {
            case R.id.superadmin_checkbox:
                boolean checked = ((CheckBox) view).isChecked();

                final SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(this).edit();

                preferences.putBoolean("usesSuperAdminLogin", checked);

                preferences.apply();

                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        optionsMenu = menu;

        boolean isLoggedIn = EvviVelApplication.getInstance().getSession().isLoggedIn();

        // Logged-out users get no items from this menu.
        if (isLoggedIn) {
            getMenuInflater().inflate(R.menu.settings_menu, menu);

            final MenuItem item = menu.findItem(R.id.menuLogout);

            // A custom action view does not route its clicks through onOptionsItemSelected, so a
            // listener is attached to the view directly.
            item.getActionView().setOnClickListener(new SettingsMenuItemClickListener(this, item));
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        recordClick(item);

        // Home finishes the screen; it is the last case, so the missing break has no effect.
        switch (item.getItemId()) {
            case R.id.menuLogout:
                showLogoutDialog();
                break;
            case android.R.id.home:
                finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @com.squareup.otto.Subscribe
    public void syncStatusChanged(SyncStateEvent state) {
        // Only the end of a sync triggers a rebuild; runOnUiThread keeps the view work on the main
        // thread whatever thread posts the event.
        if (!state.isActive()) {
            runOnUiThread(new SettingsRefreshTask(this));
        }
    }

    private AdapterView.OnItemClickListener createItemClickListener(final SettingsOptionAdapter adapter) {
        return new SettingsItemClickListener(this, adapter);
    }

    /**
     * Package-visible; onLogoutComplete dismisses it and sets it back to null.
     */
    ProgressDialog progressDialog;
    private TextView usernameText;
    private TextView versionText;
    private String versionName;
    private Menu optionsMenu;
    private ActionBar actionBar;
    private ListView settingsList;
    private String TAG = FreshLog.tagFor(SettingsActivity.class);

}
