/*
 * Base activity for card payment screens, receiving `PaymentController` results through
 * `PaymentCallback` and showing progress, error and contact dialogs. Subclasses supply the
 * processing message, whether manual entry is allowed, the preparation before a payment and
 * whether the reader is ready. `warmUpReader` shows the warm-up stage and starts the card read.
 * `showStage` posts a delayed reader error on a main-thread handler, replacing any pending one.
 * The first failure shows a plain message dialog. After that, `hasFailed` makes later errors show
 * an action dialog with contact and optional manual-entry actions, and appends a persists note
 * with the error type when one is given.
 */
package com.evvivel.android.payments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import analytics.tracking.model.Action;
import com.evvivel.android.R;
import com.evvivel.android.activity.BaseActivity;
import com.evvivel.android.activity.VirtualTerminalInterstitialActivity;
import com.evvivel.android.view.ActionDialog;
import com.evvivel.android.view.MessageDialog;

import java.util.ArrayList;

/**
 * Base activity for taking card payments, showing the progress and error dialogs.
 */
public abstract class MobilePaymentsBaseActivity extends BaseActivity implements PaymentCallback {
    protected PaymentContext paymentContext;
    protected PaymentController paymentController;

    ProgressDialog progressDialog;
    MessageDialog errorDialog;
    ActionDialog contactDialog;

    /**
     * Holds only the timer started by `startTimeout`, so `cancelTimer` can stop it; null when no
     * such timer is active.
     */
    private CountDownTimer retryTimer;

    // Error message with its type, kept once an error has occurred again
    String errorDetail;

    /**
     * Bound to the main looper, so delayed reader errors run on the UI thread, and one handler
     * lets `cancelPendingCallbacks` clear them all.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by the first `onPaymentFailed` and never reset in this class, so it switches every later
     * error to the richer dialog.
     */
    private boolean hasFailed = false;

    private CountDownTimer createRetryTimer() {
        // Both duration and tick interval are two seconds.
        return new SignatureTimer(this, 2000L, 2000L);
    }

    private ActionDialog.ActionItem createCallAction() {
        return new ActionDialog.ActionItem(R.string.mobilepay_error_call_us,
                R.drawable.ic_phone_blue, new DialSupportClickListener(this));
    }

    private ActionDialog.ActionItem createContactAction() {
        return new ActionDialog.ActionItem(R.string.contact_us,
                R.drawable.ic_envelope_blue, new ActivityDualTapListener(this));
    }

    private ActionDialog.ActionItem createEmailAction() {
        return new ActionDialog.ActionItem(R.string.mobilepay_error_email_us,
                R.drawable.ic_envelope_blue, new EmailSupportClickListener(this));
    }

    private CountDownTimer createTimeoutTimer() {
        // Both duration and tick interval are fifteen seconds.
        return new ProcessingTimeoutTimer(this, 15000L, 15000L);
    }

    private ActionDialog.ActionItem createManualEntryAction() {
        return new ActionDialog.ActionItem(R.string.enter_card_manually,
                R.drawable.ic_credit_card_blue, new ActivityTapListener(this));
    }

    /**
     * Show the warm-up progress and start reading the card once the reader
     * and the payment controller are ready
     */
    void warmUpReader() {
        // If either side is not ready, nothing happens and the caller has to try again later.
        if (isReaderReady() && this.paymentController.isReady()) {
            showStage(getString(R.string.card_reader_warming_up), ReaderStage.WARMUP);
            this.paymentController.beginCardRead();
        }
    }

    protected void cancelTimer() {
        if (this.retryTimer != null) {
            this.retryTimer.cancel();
            this.retryTimer = null;
        }
    }

    protected void dismissProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    protected void openVirtualTerminal() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The first visit records the flag with a synchronous commit before opening the
        // interstitial; later visits go straight to the terminal, and both receive the payment
        // context.
        if (!preferences.getBoolean("hasSeenVTInterstitial", false)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("hasSeenVTInterstitial", true);
            editor.commit();
            Intent intent = new Intent(this, VirtualTerminalInterstitialActivity.class);
            intent.putExtra("extra_payment_context", this.paymentContext);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, VirtualTerminalActivity.class);
            intent.putExtra("extra_payment_context", this.paymentContext);
            startActivity(intent);
        }
    }

    protected void reportConfigFailure() {
        Action action = new Action("CardReaderWarmUpConfigurationFail",
                "CardReaderWarmUpConfigurationFail");
        // The device model is attached so configuration failures can be grouped by hardware.
        action.setAttribute("DeviceModel", Build.MODEL);
        getAnalytics().trackAction(action);
    }

    protected void startTimeout() {
        this.retryTimer = createTimeoutTimer();
        this.retryTimer.start();
    }

    protected void cancelPendingCallbacks() {
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Replace the pending callbacks with a delayed reader error
     */
    private void scheduleErrorReset(String errorMessage, int delay) {
        // Clearing first keeps at most one delayed reader error pending.
        cancelPendingCallbacks();
        handler.postDelayed(new ReaderTimeoutRunnable(this, errorMessage), delay);
    }

    protected void showError(String message, String title) {
        // While an error or contact dialog is still referenced, new errors are dropped, not
        // stacked.
        if (errorDialog == null && contactDialog == null) {
            if (hasFailed) {
                ArrayList<ActionDialog.ActionItem> actions = new ArrayList<>();
                actions.add(createContactAction());

                if (allowsManualEntry()) {
                    actions.add(createManualEntryAction());
                }

                errorDialog = new ActionDialog(this, actions);
            } else {
                errorDialog = new MessageDialog(this);
            }

            // Falls back to the generic error title when the caller gives none.
            if (title == null) {
                title = getString(R.string.mobilepay_error_title);
            }

            this.errorDialog.setTitle(title);
            this.errorDialog.setMessage(message);
            this.errorDialog.setCancelButton(R.string.ok_got_it);
            this.errorDialog.setOnCancelListener(new ProgressDialogCancelListener(this));
            this.errorDialog.show();
        }
    }

    public void showErrorMessage(String message) {
        showError(message, null);
    }

    protected void showProgress(String message) {
        // An existing dialog is reused, so repeated calls only change the message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }

        this.progressDialog.setMessage(message);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    /**
     * Show a contact dialog in place of the error dialog
     *
     * @param view Dialog button
     */
    final void showContactDialog(View view) {
        // Assumes an error dialog is showing. `contactDialog` then stays set, so `showError` keeps
        // ignoring errors until it is cleared.
        errorDialog.dismiss();
        errorDialog = null;

        ArrayList<ActionDialog.ActionItem> actions = new ArrayList<>();
        actions.add(createCallAction());
        actions.add(createEmailAction());

        contactDialog = new ActionDialog(this, actions);
        contactDialog.setTitle(R.string.contact_us);
        contactDialog.hideCancelButton();
        contactDialog.setOnCancelListener(new AlertDialogCancelListener(this));
        contactDialog.show();
    }

    @Override
    public void onPaymentStarted(PaymentContext context) {
        prepareForPayment();
        showProgress(getProcessingMessage());

        // Stops a pending timeout timer before the two-second timer starts; that timer is not
        // stored in a field.
        cancelTimer();
        createRetryTimer().start();
    }

    @Override
    public void onPaymentFailed(String errorMessage, String errorType) {
        dismissProgress();
        cancelTimer();

        // On the first failure only the message is shown. On a later one with type "X" and message
        // "M", `errorDetail` becomes "M [X]" and the message gets a blank line, the persists text
        // and " [X]".
        if (errorType != null && this.hasFailed) {
            this.errorDetail = errorMessage + " [" + errorType + "]";
            errorMessage += "\n\n" + getString(R.string.mobilepay_error_persists) + " [" + errorType + "]";
        }
        showErrorMessage(errorMessage);

        // Set after the dialog is built, so the first failure always uses the plain
        // `MessageDialog`.
        this.hasFailed = true;
    }

    protected void showStage(String message, ReaderStage stage) {
        showProgress(message);

        String errorMessage = null;
        // Configuration gets 60 seconds before its error appears, and warm-up gets 20.
        switch (stage) {
            case CONFIGURATION:
                errorMessage = getString(R.string.reader_configuration_error_title);
                scheduleErrorReset(errorMessage, 60000);
                break;

            case WARMUP:
                errorMessage = getString(R.string.reader_warmup_error_title);
                scheduleErrorReset(errorMessage, 20000);
                break;
        }
    }

    void openTerminalFromDialog(View view) {
        // Assumes the error dialog is showing; clearing it lets later errors be shown again.
        this.errorDialog.dismiss();
        this.errorDialog = null;
        openVirtualTerminal();
    }

    protected abstract String getProcessingMessage();

    protected abstract boolean allowsManualEntry();

    protected abstract void prepareForPayment();

    protected abstract boolean isReaderReady();

    /**
     * Chooses the delayed error message and delay in `showStage`.
     */
    protected enum ReaderStage {
        CONFIGURATION,
        WARMUP
    }
}
