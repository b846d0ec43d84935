package app.card.data;

import app.PaymentTerminal;
import app.model.CardIdResult;
import app.model.CardReadData;
import app.model.PaymentError;
import app.payment.TokenService;
import app.reader.core.types.ReaderState;

/**
 * Hands what a card's processing produces to those who asked for it: card data, states and
 * errors to the session's handler, the card token to the tokenization listener, and the chip
 * authorization to the authorization listener.
 */
public class CardDataHandler {
    private final TokenService handler;
    private final c.l.a.e_2 tokenizationListener;
    private final c.l.a.a_2 authorizationListener;
    private PaymentTerminal terminal;

    public CardDataHandler(TokenService handler, c.l.a.e_2 tokenizationListener, c.l.a.a_2 authorizationListener) {
        this.handler = handler;
        this.tokenizationListener = tokenizationListener;
        this.authorizationListener = authorizationListener;
    }

    /** The payer's e-mail comes from the handler. */
    public void requestToken(TokenService.TokenListener listener) {
        handler.onTokenRequested(listener);
    }

    /** The handler chooses the application of a card that holds several. */
    public void selectApplication(TokenService.AidSelectionCallback callback, java.util.ArrayList<String> applications) {
        handler.onAidSelection(callback, applications);
    }

    public void setCardData(CardReadData data) {
        handler.onCardRead(data);
    }

    public void setStatus(ReaderState state) {
        handler.onStateChanged(state);
    }

    public void reportError(PaymentError error) {
        handler.onError(error);
    }

    /**
     * An error of one card goes to the listener waiting for that card's token or authorization;
     * the demo's checkout (DemoCheckoutActivity) leaves them out and hears nothing.
     */
    public void reportError(CardReadData data, PaymentError error) {
        if (data.getSwipeMode() == app.reader.core.types.SwipeMode.DIP) {
            if (authorizationListener != null) {
                authorizationListener.a(data, error);
            }
        } else if (tokenizationListener != null) {
            tokenizationListener.a(data, error);
        }
    }

    public void setCardIdResult(CardReadData data, CardIdResult result) {
        if (tokenizationListener != null) {
            tokenizationListener.a(data, result);
        }
    }

    public void setAuthorization(CardReadData data, c.l.a.c.a_2 authorization) {
        if (authorizationListener != null) {
            authorizationListener.a(data, authorization);
        }
    }

    public PaymentTerminal getTerminal() {
        return terminal;
    }

    public void setTerminal(PaymentTerminal terminal) {
        this.terminal = terminal;
    }
}
