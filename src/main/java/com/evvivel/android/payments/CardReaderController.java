/*
 * Wraps one card reader object behind a started flag. startReader sets the flag and gives the
 * reader a ReaderCallback, stopReader and release clear it, and startVirtualTerminal refuses to
 * run while it is set. The payment context saved by each start call is what ReaderCallback later
 * reads to answer amount and token requests, so a start must come before the reader asks for
 * either.
 */
package com.evvivel.android.payments;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evvivel.android.payments.wrappers.PaymentErrorEvent;
import com.evvivel.android.payments.wrappers.ReaderStatusEvent;
import com.evvivel.android.payments.wrappers.CardReadEvent;
import com.squareup.otto.Bus;

import app.model.CardReadData;
import app.model.PaymentError;
import app.payment.TokenService;
import app.payment.model.CurrencyCode;
import app.reader.core.types.ReaderState;

import java.util.ArrayList;

/**
 * Tracks whether the card reader is started and forwards its callbacks to the event bus as event
 * objects.
 */
public class CardReaderController {
	
	private String gatewayId;
	private long merchantAccountId;
	private c.l.a.k cardReader;
	private PaymentContext paymentContext;
	protected boolean started = false;
	protected Context context;
	protected Bus eventBus;

	public CardReaderController(Context context, Bus eventBus, c.l.a.k cardReader) {

		this.context = context;
		this.eventBus = eventBus;
		this.cardReader = cardReader;

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.gatewayId = preferences.getString("cardAppGatewayId", null);
		// Both values are read once, at construction; -1 marks a missing merchant account id and
		// is passed on unchanged in amount requests.
		this.merchantAccountId = preferences.getLong("cardAppMerchantAccountId", -1L);
	}

	protected void stopReader() {

		// The lock makes the check and clear atomic with startReader and release, so the reader's
		// stop call runs once per start.
		synchronized (this) {
			if (started) {
				started = false;
				cardReader.a();
			}
		}
	}

	public void startVirtualTerminal(PaymentContext paymentContext, CardReadData readData,
	                                 c.l.a.e_2 listener)
			throws PaymentException {

		this.paymentContext = paymentContext;
		// This path does not set started, so a later startReader call is still allowed.
		if (started) {
			throw new PaymentException("Card reader should not be started for virtual terminal.");
		} else {
			cardReader.a(readData, listener);
		}
	}

	public String getGatewayId() {
		return gatewayId;
	}

	public void startReader(PaymentContext paymentContext, c.l.a.e_2 emailer,
	                        c.l.a.a_2 imageCache)
			throws PaymentException {
		synchronized (this) {
			this.paymentContext = paymentContext;
			// A second start, without a stop or a STOPPED state in between, throws; by then the
			// saved context has already been replaced.
			if (started) {
				throw new PaymentException("Card reader is already started.");
			} else {
				started = true;
				cardReader.a(new ReaderCallback(), emailer, imageCache);
			}
		}
	}

	public void release() {
		synchronized (this) {
			paymentContext = null;
			if (started) {
				stopReader();
			}
		}
	}
	protected class ReaderCallback implements TokenService {

		@Override
		public void onCardRead(CardReadData cardReadData) {
			eventBus.post(new CardReadEvent(cardReadData));
		}

		@Override
		public void onError(PaymentError paymentError) {

			// Reader time-outs are not reported as errors.
			boolean swallowIssue = paymentError.getCode().intValue() == c.l.a.a.c_2.CARD_READER_TIME_OUT_ERROR.a() &&
					paymentError.getMessage().toLowerCase().contains("timed out");

			// The error is dropped only when the code is the time-out code and the message
			// contains "timed out" in any case; a time-out code with another message is still
			// posted.
			if (!swallowIssue) {
				eventBus.post(new PaymentErrorEvent(paymentError));
			}
		}

		@Override
		public void onStateChanged(ReaderState status) {
			// A STOPPED state from the reader clears the flag, so startReader works again without
			// a stopReader call.
			if (status == ReaderState.STOPPED) {
				started = false;
			}
			eventBus.post(new ReaderStatusEvent(status));
		}

		@Override
		public void onCheckRequested(TokenService.CheckCallback prompt) {
			prompt.onCheck(false);
		}

		@Override
		public void onAmountRequested(TokenService.AmountListener callback) {
			// currencyCode must name a CurrencyCode constant, or valueOf throws
			// IllegalArgumentException.
			callback.onAmount(paymentContext.amount, CurrencyCode.valueOf(paymentContext.currencyCode), merchantAccountId);
		}

		@Override
		public void onTokenRequested(TokenService.TokenListener callback) {
			callback.onToken(paymentContext.accountId);
		}

		@Override
		public void onReaderSelection(TokenService.SelectionCallback callback, ArrayList<String> options) {
			// Picks the first option without asking the user; the AID choice below does the same.
			callback.onSelect(0);
		}

		@Override
		public void onAidSelection(TokenService.AidSelectionCallback callback, ArrayList<String> options) {
			callback.onAidSelected(0);
		}

	}
}
