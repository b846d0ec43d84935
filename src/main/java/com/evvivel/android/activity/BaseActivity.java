package com.evvivel.android.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import analytics.tracking.AnalyticsDispatcher;
import com.evvivel.android.R;
import com.evvivel.android.global.AppState;
import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.sync.SyncSubscriber;
import com.evvivel.android.util.ActionItem;
import com.evvivel.android.util.AppUtils;
import com.evvivel.android.util.FieldValidator;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.view.MessageDialog;
import com.squareup.otto.Subscribe;

import java.util.List;

import app.state.SessionRefusedEvent;

/**
 * Base of the app's screens: the session, click and menu tracking, toasts, alerts and
 * confirmations, leaving with unsaved changes, and the event bus registration. Several members
 * are one role under the names the screens use.
 */
public class BaseActivity extends FragmentActivity {
    protected static final String TAG = FreshLog.tagFor(BaseActivity.class);

    /**
     * Shown by FieldValidator beside a field in error; its bounds are set so it draws.
     */
    protected Drawable errorIcon;

    /**
     * On the bus while the screen shows: when the server refuses the session (the API tasks post
     * UnauthorizedEvent, the sync its base SessionRefusedEvent), the user is asked for the
     * password again.
     */
    public static class AuthErrorListener {
        final BaseActivity activity;

        AuthErrorListener(BaseActivity activity) {
            this.activity = activity;
        }

        @Subscribe
        public void onUnauthorized(SessionRefusedEvent event) {
            activity.runOnUiThread(new AuthErrorRunnable(this));
        }
    }

    private final AuthErrorListener authErrorListener = new AuthErrorListener(this);

    private final SyncSubscriber syncSubscriber = new SyncSubscriber(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        errorIcon = getResources().getDrawable(R.drawable.ic_exclamation_red);
        errorIcon.setBounds(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight());
    }

    @Override
    protected void onResume() {
        super.onResume();
        EvviVelApplication.getInstance().getEventBus().register(authErrorListener);
        EvviVelApplication.getInstance().getEventBus().register(syncSubscriber);
        getAnalytics().setCurrentScreen(getScreenName());
    }

    @Override
    protected void onPause() {
        EvviVelApplication.getInstance().getEventBus().unregister(authErrorListener);
        EvviVelApplication.getInstance().getEventBus().unregister(syncSubscriber);
        super.onPause();
    }

    /**
     * Handles the errors a finished sync stored, while this screen is in front.
     */
    public SyncSubscriber getSyncSubscriber() {
        return syncSubscriber;
    }

    void reauthenticate() {
        startActivity(new Intent(this, ConfirmPasswordActivity.class));
    }

    // The session, under each name the screens use.

    public AppState getSession() {
        return EvviVelApplication.getInstance().getSession();
    }

    public AppState getAppComponent() {
        return getSession();
    }

    public AnalyticsDispatcher getAnalytics() {
        return getSession().getAnalytics();
    }

    /**
     * The analytics tracker, under the name the screens use.
     */
    public AnalyticsDispatcher getSyncCache() {
        return getAnalytics();
    }

    /**
     * The screen's sync indicator; see setRefreshing.
     */
    public BaseActivity getSyncStatus() {
        return this;
    }

    /**
     * Shows or hides a running sync; screens without an indicator ignore it.
     */
    protected void setRefreshing(boolean refreshing) {
    }

    /**
     * The analytics tracker, under the name the time entry screen uses.
     */
    public AnalyticsDispatcher getTracker() {
        return getAnalytics();
    }

    public AppState getAppState() {
        return getSession();
    }

    public AppState getApp() {
        return getSession();
    }

    public AppState getAccount() {
        return getSession();
    }

    public AppState getPermissions() {
        return getSession();
    }

    public AppState getAccountHelper() {
        return getSession();
    }

    public AppState getAccountSettings() {
        return getSession();
    }

    public AppState getEnvironment() {
        return getSession();
    }

    public boolean isLoggedIn() {
        return getSession().isLoggedIn();
    }

    public String getScreenName() {
        return getClass().getSimpleName();
    }

    // Click tracking.

    /**
     * The view is null for a click that comes from no view (TimeEntryEditTimerListener).
     */
    public void onViewClicked(View view) {
        FreshLog.logVerbose(TAG, getScreenName() + " click " + (view == null ? "" : view.getId()));
        if (view != null) {
            // An ActionDialog row has no id; its title's resource, in its tag, names it.
            triggerAction(view.getId() == View.NO_ID && view.getTag() instanceof Integer ? (Integer) view.getTag() : view.getId());
        }
    }

    /**
     * Reports the action that res/xml/analytics.xml names, on this screen's page, by the resource
     * name of the view or menu item; a view that has no resource reports nothing.
     */
    private void triggerAction(int id) {
        try {
            getAnalytics().triggerAction(getScreenName(), getResources().getResourceEntryName(id));
        } catch (Resources.NotFoundException e) {
            FreshLog.logVerbose(TAG, getScreenName() + " click on an unnamed view");
        }
    }

    public void onClick(View view) {
        onViewClicked(view);
    }

    public void trackClick(View view) {
        onViewClicked(view);
    }

    public void recordClick(View view) {
        onViewClicked(view);
    }

    public void logViewClick(View view) {
        onViewClicked(view);
    }

    public void handleViewClick(View view) {
        onViewClicked(view);
    }

    public void logViewClicked(View view) {
        onViewClicked(view);
    }

    /**
     * A tap on an item of an ActionDialog.
     */
    public boolean onActionItemClick(View view) {
        onViewClicked(view);
        return true;
    }

    // Menu tracking.

    public void onMenuItemPrepared(MenuItem item) {
        FreshLog.logVerbose(TAG, getScreenName() + " menu " + item.getItemId());
        triggerAction(item.getItemId());
    }

    public void trackMenuItem(MenuItem item) {
        onMenuItemPrepared(item);
    }

    public void trackMenuItemSelected(MenuItem item) {
        onMenuItemPrepared(item);
    }

    public void logMenuItemClick(MenuItem item) {
        onMenuItemPrepared(item);
    }

    public void logMenuItemSelected(MenuItem item) {
        onMenuItemPrepared(item);
    }

    public void onMenuItemClicked(MenuItem item) {
        onMenuItemPrepared(item);
    }

    public void recordClick(MenuItem item) {
        onMenuItemPrepared(item);
    }

    public void trackClick(MenuItem item) {
        onMenuItemPrepared(item);
    }

    // Messages.

    public void showToast(String message, int duration) {
        Toast.makeText(this, message, duration).show();
    }

    public void showToast(int resId, int duration) {
        showToast(getString(resId), duration);
    }

    public void showToastResource(int resId, int duration) {
        showToast(resId, duration);
    }

    public void showMessage(String message, int duration) {
        showToast(message, duration);
    }

    public void showMessage(int resId, int duration) {
        showToast(resId, duration);
    }

    public void showErrorMessage(String message) {
        showToast(message, Toast.LENGTH_LONG);
    }

    public void showError(String message) {
        showErrorMessage(message);
    }

    /**
     * Shows the messages of the fields that failed validation, one a line.
     */
    public void showValidationErrors(List<? extends FieldValidator> invalid) {
        StringBuilder messages = new StringBuilder();
        for (FieldValidator validator : invalid) {
            messages.append(messages.length() > 0 ? "\n" : "").append(validator.getErrorMessage());
        }
        showErrorMessage(messages.toString());
    }

    /**
     * A dialog with the message and an OK button that runs onOk, which may be null.
     */
    public void showErrorDialog(String message, boolean cancelable, Runnable onOk) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setPositiveButton(getString(R.string.OK), new RunOnConfirmListener(this, onOk));
        dialog.show();
    }

    public void showAlert(String title, String message, String buttonTitle) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(buttonTitle, new BaseDismissListener(this));
        dialog.show();
    }

    // Confirmations: the item holds the title, the message and what runs on yes.

    /**
     * Offline while signed in, the change could not reach the server: the user is told why
     * instead.
     */
    public void showConfirmDialog(String deniedMessage, ActionItem item) {
        if (getSession().isSyncEnabled() && !getSession().isOnline()) {
            showToast(deniedMessage, Toast.LENGTH_SHORT);
            return;
        }
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(item.getLabelId());
        dialog.setMessage(getString(item.getIconId()));
        dialog.setPositiveButton(getString(R.string.positive), new ActionItemConfirmListener(this, item));
        dialog.setNegativeButton(getString(R.string.negative), new BaseCloseListener(this));
        dialog.show();
    }

    public void showConfirmation(String deniedMessage, ActionItem item) {
        showConfirmDialog(deniedMessage, item);
    }

    public void confirmAction(String deniedMessage, ActionItem item) {
        showConfirmDialog(deniedMessage, item);
    }

    // Leaving a screen with unsaved changes.

    protected boolean hasUnsavedChanges() {
        return false;
    }

    /**
     * Asks before dropping unsaved changes; leaves at once when there are none.
     */
    protected void confirmExit() {
        if (!hasUnsavedChanges()) {
            exit();
            return;
        }
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(getString(R.string.discard_dialog_title));
        dialog.setMessage(getString(R.string.discard_dialog_msg));
        dialog.setPositiveButton(getString(R.string.positive), new ExitConfirmListener(this));
        dialog.setNegativeButton(getString(R.string.negative), new BaseCloseListener(this));
        dialog.show();
    }

    protected void confirmDiscardOrFinish() {
        confirmExit();
    }

    protected void confirmDiscardChanges() {
        confirmExit();
    }

    protected void goBack() {
        confirmExit();
    }

    protected void navigateBack() {
        confirmExit();
    }

    protected void handleBackNavigation() {
        confirmExit();
    }

    void exit() {
        finish();
    }

    // Event bus registration for the @Subscribe methods of the screen. A screen may unregister
    // when it isn't registered (ExpenseDetailActivity, TimeEntryEditActivity); the bus would throw.

    private boolean busRegistered;

    protected void registerBus() {
        if (!busRegistered) {
            EvviVelApplication.getInstance().getEventBus().register(this);
            busRegistered = true;
        }
    }

    protected void unregisterBus() {
        if (busRegistered) {
            EvviVelApplication.getInstance().getEventBus().unregister(this);
            busRegistered = false;
        }
    }

    protected void registerOttoBus() {
        registerBus();
    }

    protected void unregisterOttoBus() {
        unregisterBus();
    }

    protected void registerForSyncUpdates() {
        registerBus();
    }

    protected void unregisterFromSyncUpdates() {
        unregisterBus();
    }

    protected void registerTimerEvents() {
        registerBus();
    }

    protected void unregisterTimerEvents() {
        unregisterBus();
    }

    // Views.

    public void hideKeyboard(View view) {
        AppUtils.hideKeyboard(this, view);
    }

    protected void setTextViewText(int viewId, String text) {
        ((TextView) findViewById(viewId)).setText(text);
    }

    protected void setViewText(int viewId, String text) {
        setTextViewText(viewId, text);
    }
}
