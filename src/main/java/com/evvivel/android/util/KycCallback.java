/*
 * Handles the result of the KYC URL request. On success it parses the returned string as a URI and
 * opens it with an ACTION_VIEW intent from the stored context. On failure it shows a long toast
 * and logs the exception.
 */
package com.evvivel.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.http.client.PaymentCallback;
import app.http.client.PaymentException;

import com.evvivel.android.R;

/**
 * Default {@link PaymentCallback} implementation for {@link KycLauncher#launch}.
 */
final class KycCallback implements PaymentCallback<String> {
    final Context context;
    KycCallback(Context c) {
        context = c;
    }

    @Override
    public void onSuccess(String s) {
        Uri redirectUrl = Uri.parse(s);
        Intent intent = new Intent(Intent.ACTION_VIEW, redirectUrl);
        context.startActivity(intent);
    }

    @Override
    public void onFailure(PaymentException e) {
        Toast.makeText(context, R.string.kyc_error, Toast.LENGTH_LONG).show();
        // This is written only if the "KYC" tag is loggable at error level.
        AppLog.logError("KYC", "Failed to get KYC WePay URL", e);
    }
}
