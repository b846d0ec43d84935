package common.billing.status;

/**
 * Shared constants of the app.
 */
public final class CurrencySymbols {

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
}
