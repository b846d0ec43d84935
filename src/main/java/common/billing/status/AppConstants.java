package common.billing.status;

import android.net.Uri;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shared constants of the app.
 */
public final class AppConstants {

    public static final String USD = "USD";

    /**
     * The page listing the fees of card payments.
     */
    public static final Uri FEES_URL = Uri.parse("https://www.invoicing.example/card-payments/fees");

    /**
     * Symbol of each currency code, as written in the US locale ("$", "CA$", "\u20ac").
     */
    public static final Map<String, String> symbolsByCode = new HashMap<String, String>();

    static {
        for (Currency currency : Currency.getAvailableCurrencies()) {
            symbolsByCode.put(currency.getCurrencyCode(), currency.getSymbol(Locale.US));
        }
    }

    /**
     * Billing state of an expense, stored as its code in the expense status column.
     */
    public enum BillingStatus {
        NOT_ASSIGNED(0),
        UNBILLED(1),
        INVOICED(2),
        RECOUPED(3);

        private final int code;

        BillingStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * The terms of bank transfer (ACH) payments.
     */
    public static final Uri ACH_TERMS_URL = Uri.parse("https://www.invoicing.example/card-payments/ach-terms");
}
