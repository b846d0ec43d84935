/*
 * Holds a SignatureActivity for a callback interface, and neither of its two overloaded a methods
 * does anything here.
 */
package com.evvivel.android.activity;

import android.graphics.Bitmap;

class SignatureActivityListener implements c.l.a.d_2 {
	final SignatureActivity activity;

	SignatureActivityListener(SignatureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(String arg0, String arg1) {}

	@Override
	public void a(Bitmap arg0, String arg1, app.model.PaymentError arg2) {}
}
