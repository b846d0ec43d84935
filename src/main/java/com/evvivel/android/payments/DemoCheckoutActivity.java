/*
 * Demo checkout. It uses a controller whose client and dip and swipe listeners are set to null.
 * Card statuses show a processing message and post a NavigateToSignatureRunnable after three
 * seconds, while connection and waiting statuses fall through to the real handling. A disclaimer
 * view is bound at creation and its text follows the step, and manual card entry does nothing.
 */
package com.evvivel.android.payments;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.evvivel.android.R;
import com.evvivel.android.global.AppState;
import com.evvivel.android.payments.wrappers.ReaderStatusEvent;
import com.evvivel.android.util.DemoUtils;
import com.evvivel.android.view.DemoDisclaimerView;

import app.state.AudioJackEvent;

public class DemoCheckoutActivity extends CheckoutActivity {

	private void scheduleReset() {
		// Each call posts a new runnable, so several statuses in a row each schedule their own
		// navigation 3000 ms later.
		new Handler().postDelayed(new NavigateToSignatureRunnable(this), 3000);
	}

	@Override
	protected PaymentController createPaymentController(AppState appState) {
		PaymentController controller = appState.getPaymentController();
		controller.client = null;
		controller.dipListener = null;
		controller.swipeListener = null;
		return controller;
	}

	@Override
	@com.squareup.otto.Subscribe
	public void cardReaderConnectionChangeEvent(AudioJackEvent audioJack) {
		// Declared again only to carry @Subscribe, because Otto does not find subscriber methods
		// in superclasses.
		super.cardReaderConnectionChangeEvent(audioJack);
	}

	@Override
	@com.squareup.otto.Subscribe
	public void cardReaderStatusChanged(ReaderStatusEvent readerStatus) {

		switch(readerStatus.getStatus()) {

			case CHIP_ERROR_SWIPE_CARD:
			case CARD_DIPPED:
				// A chip error counts as a dip here, unlike the base class, which switches to the
				// swipe step.
				dipMode = true;
				showProgress(getString(R.string.processing_payment_dip));
				scheduleReset();
				break;
			case SWIPE_DETECTED:
			case AUTHORIZING:
				// Returning skips both the demo handling and the base class, so the flags and the
				// screen stay as they are.
				return;

			case SWIPE_ERROR_SWIPE_AGAIN:
			case SHOULD_NOT_SWIPE_EMV_CARD:
			case CHECK_CARD_ORIENTATION:
			case TOKENIZING:
				dipMode = false;
				showProgress(getString(R.string.processing_payment_swipe));
				scheduleReset();
				break;

			default:
				super.cardReaderStatusChanged(readerStatus);
		}
	}

	@Override
	public void onClickEnterCardNumberManually(View view) {
		//Prevent access to virtual terminal activity during demo mode.
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoUtils.bindDisclaimerView(this);
	}

	@Override
	protected void onDestroy() {
		// Ends the payment at destroy as well, so a teardown that does not pass through finish
		// still ends it.
		if (paymentController != null) {
			paymentController.finishPayment();
		}
		super.onDestroy();
	}

	@Override
	protected void setStep(CheckoutStep step) {
		super.setStep(step);
		// Runs even when super.setStep changed nothing, so the text always matches the requested
		// step.
		DemoDisclaimerView disclaimerView = (DemoDisclaimerView) findViewById(R.id.disclaimer_view);
		if (CheckoutStep.PLUGIN.equals(step)) {
			disclaimerView.setDisclaimerText(getString(R.string.demo_checkout_plugin_disclaimer_text));
		} else {
			disclaimerView.setDisclaimerText(getString(R.string.demo_checkout_disclaimer_text));
		}
	}

	@Override
	public int getLayoutResId() {
		return R.layout.demo_checkout_activity;
	}
}
