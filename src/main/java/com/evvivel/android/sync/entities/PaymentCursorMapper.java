package com.evvivel.android.sync.entities;

import android.content.ContentResolver;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.sync.RelationalCursorMapper;
import com.evvivel.client.request.PaymentFields;

/**
 * Turns a local payment row into the request that creates it; PaymentSyncHandler adds its aliases and
 * relations.
 */
public class PaymentCursorMapper extends RelationalCursorMapper<PaymentFields> {
    public PaymentCursorMapper(ContentResolver resolver) {
        super(PaymentFields.class, EvvivelContract.PaymentColumns.class);
        setContentResolver(resolver);
    }
}
