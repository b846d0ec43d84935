/*
 * Spinner selection handler that sets the payment-entry activity's payment type to the entry of
 * its payment-type adapter at the selected position.
 */
package com.evvivel.android.activity;

import android.view.View;
import android.widget.AdapterView;

class EnterPaymentItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final EnterPaymentActivity activity;

    EnterPaymentItemSelectedListener(EnterPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The adapter holds Strings (ArrayAdapter<String>); the selected entry becomes the payment
        // type.
        activity.setPaymentType(activity.paymentTypeAdapter.getItem(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Clearing the selection leaves whatever payment type was set earlier in place.
        return;
    }
}
