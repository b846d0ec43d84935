package app.payment.core;

import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

/**
 * Log of the payment SDK, written through the reader library's logger.
 */
public class PaymentLog {
    public static void log(String message) {
        LogUtils.write("PaymentLog", message);
    }
}
