package c.l.a;

import app.model.CardIdResult;
import app.model.CardReadData;
import app.model.PaymentError;

/**
 * Listener of a card's tokenization: its token, or why there is none.
 */
public interface e_2 {
    void a(CardReadData data, CardIdResult token);

    void a(CardReadData data, PaymentError error);
}
