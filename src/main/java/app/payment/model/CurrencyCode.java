package app.payment.model;

/**
 * Currencies the SDK takes payments in, with the ISO 4217 numeric code the reader is given.
 */
public enum CurrencyCode {
    USD("0840"), CAD("0124"), GBP("0826");

    private final String numericCode;

    CurrencyCode(String numericCode) {
        this.numericCode = numericCode;
    }

    public String getNumericCode() {
        return numericCode;
    }
}
