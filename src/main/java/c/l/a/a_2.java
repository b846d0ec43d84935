package c.l.a;

import app.model.CardReadData;
import app.model.PaymentError;

/**
 * Listener of a chip card's online authorization: the approved transaction, or why it failed.
 */
public interface a_2 {
    void a(CardReadData data, c.l.a.c.a_2 authorization);

    void a(CardReadData data, PaymentError error);
}
