/*
 * Checked exception carrying only a message; CardReaderController throws it to refuse a start in
 * the wrong state.
 */
package com.evvivel.android.payments;

public class PaymentException extends Exception {

	public PaymentException(String errorMessage) {
		super(errorMessage);
	}
}
