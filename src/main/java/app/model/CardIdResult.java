package app.model;

/**
 * The gateway's id for a tokenized card (its credit_card_id): the card token a payment is made
 * with.
 */
public class CardIdResult {
    private final String creditCardId;

    public CardIdResult(String creditCardId) {
        this.creditCardId = creditCardId;
    }

    public String getCreditCardId() {
        return creditCardId;
    }
}
