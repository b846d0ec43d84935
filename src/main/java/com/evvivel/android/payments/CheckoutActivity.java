/*
 * Drives card checkout. It shows the amount, obtains record-audio permission, starts the payment
 * controller, and swaps in a fragment for the current step (plug in, card type, swipe or dip) as
 * reader status events arrive over the Otto bus. The bus is registered from onStart to onStop, and
 * onPause stops the card reader. The processing and dipMode flags are set by reader statuses and
 * cleared by payment callbacks; they choose the approval text and decide whether WAITING_FOR_CARD
 * may reset the screen.
 */
package com.evvivel.android.payments;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivel.android.R;
import com.evvivel.android.activity.HelpActivity;
import com.evvivel.android.global.AppState;
import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.payments.wrappers.ReaderStatusEvent;
import com.evvivel.android.util.CurrencyUtils;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.view.MessageDialog;
import com.evvivel.services.http.CardReaderOrderStatus;

import analytics.tracking.model.Action;
import app.state.AudioJackEvent;

public class CheckoutActivity extends MobilePaymentsBaseActivity implements CheckoutCardTypeFragment.CardTypeListener,
		ActivityCompat.OnRequestPermissionsResultCallback {

	private static final String TAG = FreshLog.tagFor(CheckoutActivity.class);
	/**
	 * Null until the first setStep; setStep compares against it to skip fragment replacements that
	 * would change nothing.
	 */
	private CheckoutStep step;
	/**
	 * Set by AUTHORIZING and cleared by TOKENIZING, so it holds whichever of the two came last.
	 */
	protected boolean dipMode = false;
	/**
	 * Set after the first swipe-error toast, so later swipe errors add the extra hint line.
	 */
	private boolean swipeErrorShown = false;

	/**
	 * While true, WAITING_FOR_CARD leaves the progress display and the step alone.
	 */
	private boolean processing = false;
	/**
	 * Each step's drawable goes to CheckoutBaseFragment. CARD_TYPE uses CheckoutCardTypeFragment instead
	 * (see setStep).
	 */
	public enum CheckoutStep {

		PLUGIN(R.drawable.plug_in_reader),
		CARD_TYPE(R.drawable.have_chip_card),
		SWIPE(R.drawable.swipe_card),
		DIP(R.drawable.insert_card);

		private int iconResId;

		CheckoutStep(int iconResId) {

			this.iconResId = iconResId;
		}

		public int getIconResId() {

			return iconResId;
		}
	}
	/**
	 * Request code 222 must match the check in onRequestPermissionsResult, which ignores any other
	 * code.
	 */
	final void requestRecordAudioPermission() {
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
				222);
	}
	/**
	 * If permission is already granted, the controller starts at once. If the system advises a
	 * rationale, a dialog explains it first and its positive button continues through
	 * CheckoutDialogListener. Otherwise the system prompt is shown, and onRequestPermissionsResult
	 * takes over.
	 */
	private void checkRecordAudioPermission() {
		if(android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
				!= PackageManager.PERMISSION_GRANTED) {
			if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
				Resources res = this.getResources();
				MessageDialog dialog = new MessageDialog(this);
				dialog.setTitle(R.string.checkout_permission_title);
				dialog.setMessage(res.getString(R.string.checkout_request_permission));
				dialog.setPositiveButton(res.getString(R.string.permissions_continue), new CheckoutDialogListener(this));
				dialog.show();
			} else {
				requestRecordAudioPermission();
			}
		} else {
			paymentController.start(paymentContext, this);
		}
	}

	@Override
	protected String getProcessingMessage() {
		return getString(dipMode ? R.string.approved_dip : R.string.approved_not_dip);
	}

	@Override
	protected void prepareForPayment() {
		CardReaderUtil.reportBestOrder(CardReaderOrderStatus.ACTIVE,
				PreferenceManager.getDefaultSharedPreferences(this), paymentController.cardAppService);
	}

	@Override
	protected boolean allowsManualEntry() {
		return true;
	}

	@Override
	protected boolean isReaderReady() {
		return true;
	}

	/**
	 * This and the three helpers below each set the audio jack, log one analytics action and
	 * switch to one step; this one leads to the card-type question.
	 */
	protected void createRetryTimer() {
		EvviVelApplication.getInstance().enableAudioJack();
		getAnalytics().triggerAction(getScreenName(), "have_chip_card");
		setStep(CheckoutStep.CARD_TYPE);
	}

	protected void createCallAction() {
		EvviVelApplication.getInstance().enableAudioJack();
		getAnalytics().triggerAction(getScreenName(), "insert_card");
		setStep(CheckoutStep.DIP);
	}

	/**
	 * The only helper that disables the audio jack; it is used when the reader reports
	 * NOT_CONNECTED.
	 */
	protected void createContactAction() {
		EvviVelApplication.getInstance().disableAudioJack();
		getAnalytics().triggerAction(getScreenName(), "plug_in_reader");
		setStep(CheckoutStep.PLUGIN);
	}

	protected void createEmailAction() {
		EvviVelApplication.getInstance().enableAudioJack();
		getAnalytics().triggerAction(getScreenName(), "swipe_card");
		setStep(CheckoutStep.SWIPE);
	}

	public void bindAmountText() {
		TextView amountText = (TextView) findViewById(R.id.amount_text);
		amountText.setText(CurrencyUtils.formatCurrency(
				paymentContext.amount, paymentContext.currencyCode));

		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * Logs the device model when the reader enters configuration; it changes no reader state.
	 */
	protected void warmUpReader() {
		Action action = new Action("CardReaderConfiguration",
				"CardReaderConfiguration");
		action.setAttribute("DeviceModel", android.os.Build.MODEL);
		getAnalytics().trackAction(action);
	}

	protected void logWarmUp() {
		Action action = new Action("CardReaderWarmUp",
				"CardReaderWarmUp");
		action.setAttribute("DeviceModel", android.os.Build.MODEL);
		getAnalytics().trackAction(action);
	}

	@com.squareup.otto.Subscribe
	public void cardReaderConnectionChangeEvent(AudioJackEvent audioJack) {
		// Warm-up shows only when the plug is inserted and has a microphone. Any other event clears
		// progress and the timer.
		if (audioJack.isInserted() && audioJack.hasMicrophone()) {
			showStage(getString(R.string.card_reader_warming_up),
					ReaderStage.WARMUP);
			logWarmUp();

		} else {
			dismissProgress();
			cancelTimer();
		}
	}

	@com.squareup.otto.Subscribe
	public void cardReaderStatusChanged(ReaderStatusEvent readerStatus) {

		FreshLog.logVerbose(TAG, "card reader status changed: " + readerStatus.getStatus().toString());
		// Each status maps to a step change, a progress stage, a toast or a flag update; statuses
		// not listed do nothing.
		switch(readerStatus.getStatus()) {
			case NOT_CONNECTED:
				createContactAction();
				break;
			case CONNECTED:
				showStage(getString(R.string.card_reader_warming_up),
						ReaderStage.WARMUP);
				break;

			case CONFIGURING_READER:
				showStage(getString(R.string.card_reader_configuring),
						ReaderStage.CONFIGURATION);
				warmUpReader();
				break;

			case WAITING_FOR_CARD:
				// Cancelling callbacks and reporting CONFIGURED happen on every WAITING_FOR_CARD,
				// even while a payment is processing.
				cancelPendingCallbacks();
				CardReaderUtil.reportBestOrder(CardReaderOrderStatus.CONFIGURED,
						PreferenceManager.getDefaultSharedPreferences(this), paymentController.cardAppService);
				if (!processing) {
					dismissProgress();
					cancelTimer();
					// Keeps a DIP or SWIPE screen the user has already reached; from PLUGIN it
					// moves to CARD_TYPE, and if CARD_TYPE is already showing nothing changes.
					if (step != CheckoutStep.DIP && step != CheckoutStep.SWIPE) {
						createRetryTimer();
					}
				}
				break;
			case SWIPE_ERROR_SWIPE_AGAIN:
				String errorText = getString(R.string.wepay_error_sdk_10016);
				// On the first error the toast shows only the base text; on the second and later
				// it adds the extra line, because the flag is set only after the toast.
				String fullMessage = swipeErrorShown ? errorText + "\n" + getString(R.string.wepay_error_sdk_10016_extra) : errorText;
				Toast.makeText(this, fullMessage, Toast.LENGTH_LONG).show();
				swipeErrorShown = true;
				break;

			case SHOULD_NOT_SWIPE_EMV_CARD:
				Toast.makeText(this, R.string.card_reader_swiped_chip_card,
						Toast.LENGTH_SHORT).show();
				createCallAction();
				break;

			case CHIP_ERROR_SWIPE_CARD:
				Toast.makeText(this, R.string.card_reader_bad_chip,
						Toast.LENGTH_SHORT).show();
				createEmailAction();
				break;
			case CHECK_CARD_ORIENTATION:
				showErrorMessage(getString(R.string.card_reader_orientation));
				break;

			case AUTHORIZING:
				dipMode = true;
				processing = true;
				break;

			case TOKENIZING:
				processing = true;
				showProgress(getString(R.string.processing_payment_swipe));
				// Swipe tokenizing and card dip both start the timeout, but only TOKENIZING also
				// sets processing.
				startTimeout();
				dipMode = false;
				break;

			case CARD_DIPPED:
				showProgress(getString(R.string.processing_payment_dip));
				startTimeout();
				break;

			default:
		}
	}

	@Override
	public void finish() {
		// Ends the payment on every exit path once the controller exists, including back navigation
		// and permission denial.
		if (paymentController != null) {
			paymentController.finishPayment();
		}
		super.finish();
	}

	@Override
	public void noTapped(View view) {
		onViewClicked(view);
		createEmailAction();
	}

	@Override
	public void onBackPressed() {
		// From DIP or SWIPE, back returns to the card-type question; from CARD_TYPE or PLUGIN it
		// finishes; while step is still null it does nothing.
		if (CheckoutStep.DIP.equals(step) || CheckoutStep.SWIPE.equals(step)) {
			setStep(CheckoutStep.CARD_TYPE);

		} else if (CheckoutStep.CARD_TYPE.equals(step) || CheckoutStep.PLUGIN.equals(step)) {
			finish();
		}
	}

	public void onClickEnterCardNumberManually(View view) {
		onViewClicked(view);
		// Resets the reader before opening manual entry.
		paymentController.resetReader();
		openVirtualTerminal();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResId());

		paymentContext = getIntent().getParcelableExtra("extra_payment_context");

		// Without this extra the activity finishes before a controller is created, so
		// paymentController stays null, which finish checks for.
		if (paymentContext == null) {
			FreshLog.logError(TAG, "Required extra: EXTRA_PAYMENT_CONTEXT was not supplied.");
			finish();
			return;
		}

		bindAmountText();
		// Subclasses supply a different controller by overriding createPaymentController.
		paymentController = createPaymentController(EvviVelApplication.getInstance().getSession());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.contact_us_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		onMenuItemPrepared(item);
		switch(item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;

			case R.id.contact_us:
				startActivity(new Intent(this, HelpActivity.class));

			default:
				break;
		}

		// Returns true for every item, so items not matched here also count as handled.
		return true;
	}

	@Override
	protected void onPause() {
		// Stops the reader whenever the activity leaves the foreground; onResume starts reading
		// again.
		paymentController.stopCardReader();
		EvviVelApplication.getInstance().enableAudioJack();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Anything other than a single RECORD_AUDIO result for request 222 is logged and ignored.
		if (requestCode != 222 || permissions.length != 1 ||
				grantResults.length != 1 || !permissions[0].equals(Manifest.permission.RECORD_AUDIO)) {
			FreshLog.logWarning("Received unexpected Permission results.  No further action taken.");
		} else {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				paymentController.start(paymentContext, this);
			} else {
				// A denial finishes the activity, which also ends the payment through finish.
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A controller that is already ready only resumes card reading; otherwise the permission
		// check runs, and it starts the controller once access is granted.
		if (paymentController.isReady()) {
			paymentController.beginCardRead();
		} else {
			checkRecordAudioPermission();
		}

		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// A wired headset plug is taken as a connected reader, so the warm-up stage shows before
		// any reader event arrives.
		if (audioManager.isWiredHeadsetOn()) {
			showStage(getString(R.string.card_reader_warming_up),
					ReaderStage.WARMUP);
		}

		// Every resume resets the screen to PLUGIN; reader status events then move it forward.
		setStep(CheckoutStep.PLUGIN);
	}

	@Override
	protected void onStart() {
		super.onStart();
		registerOttoBus();
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterOttoBus();
	}

	@Override
	public void yesTapped(View view) {
		onViewClicked(view);
		createCallAction();
	}

	protected PaymentController createPaymentController(AppState appState) {
		return appState.getPaymentController();
	}

	protected int getLayoutResId() {
		return R.layout.checkout_activity;
	}

	protected void setStep(CheckoutStep step) {
		synchronized (this) {
			// Calling again with the same step does nothing, so repeated status events do not
			// rebuild the fragment.
			if (this.step != step) {

				FragmentTransaction transaction = getFragmentManager().beginTransaction();

				// CARD_TYPE gets the yes/no fragment, whose answers come back through yesTapped
				// and noTapped; every other step gets the base fragment with that step's icon.
				if (CheckoutStep.CARD_TYPE.equals(step)) {
					transaction.replace(R.id.checkout_fragment_placeholder, CheckoutCardTypeFragment.newInstance());

				} else {
					transaction.replace(R.id.checkout_fragment_placeholder,
							CheckoutBaseFragment.newInstance(step.getIconResId()));
				}

				transaction.commit();
				this.step = step;
			}
		}
	}

	@Override
	public void onPaymentStarted(PaymentContext context) {
		super.onPaymentStarted(context);
		// A new payment clears processing, so the next WAITING_FOR_CARD can bring back the card
		// prompt.
		processing = false;
	}

	@Override
	public void onPaymentFailed(String apiError, String sdkError) {
		super.onPaymentFailed(apiError, sdkError);
		// A failure clears processing too, so the reader's next wait restores the card prompt.
		processing = false;
	}

}
