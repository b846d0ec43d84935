/*
 * String checks on payment gateway names, plus one check that needs both card payments enabled in
 * the app state and a United States system setting.
 */
package com.evvivel.android.util;

import android.content.ContentResolver;

import com.evvivel.android.global.AppState;
import com.evvivel.android.model.SystemSettings;

public class PaymentChecks {

    public static boolean isOnlineGateway(String gateway) {
        // Exact, case-sensitive match; a null gateway gives false.
        return "2 Checkout".equals(gateway) || "PayPal".equals(gateway);
    }

    public static boolean isNotCreditCardOption(String gateway) {
        // A null gateway matches neither name, so it gives true.
        return !"EvviVel Credit Cards".equals(gateway) &&
                !"Accept Credit Cards".equals(gateway);
    }

    public static boolean isCardPaymentAvailable(AppState state,
                                                 ContentResolver cr) {

        return state.isCardPaymentEnabled() &&
                SystemSettings.isUnitedStates(cr);
    }

}
