package app.model;

import android.location.Address;

import app.device.ResponseKey;
import app.reader.core.types.SwipeMode;

import java.util.Map;

/**
 * One card as the SDK read it: from the reader (its response, keyed by ResponseKey) or typed in
 * (number, security code, expiry and address). The token is the payer's e-mail the handler gave
 * for it.
 */
public class CardReadData {
    private final String name;
    private final String maskedNumber;
    private final Address address;
    private String token;
    private final SwipeMode swipeMode;
    private final String cardNumber;
    private final String securityCode;
    private final String expiryMonth;
    private final String expiryYear;
    private final Map<ResponseKey, Object> data;

    public CardReadData(String name, String firstName, String lastName, String maskedNumber, Address address,
                        String token, SwipeMode swipeMode, String cardNumber, String securityCode,
                        String expiryMonth, String expiryYear, boolean manualEntry) {
        this.name = name;
        this.maskedNumber = maskedNumber;
        this.address = address;
        this.token = token;
        this.swipeMode = swipeMode;
        this.cardNumber = cardNumber;
        this.securityCode = securityCode;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.data = null;
    }

    public CardReadData(String lastName, String firstName, String maskedNumber, SwipeMode swipeMode,
                        Map<ResponseKey, Object> data) {
        this.name = (lastName + " " + firstName).trim();
        this.maskedNumber = maskedNumber;
        this.address = null;
        this.swipeMode = swipeMode;
        this.cardNumber = null;
        this.securityCode = null;
        this.expiryMonth = null;
        this.expiryYear = null;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public String getMaskedNumber() {
        return maskedNumber;
    }

    public Address getAddress() {
        return address;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public SwipeMode getSwipeMode() {
        return swipeMode;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    /**
     * The reader's response for a swiped or dipped card; null for a card typed in.
     */
    public Map<ResponseKey, Object> getData() {
        return data;
    }
}
