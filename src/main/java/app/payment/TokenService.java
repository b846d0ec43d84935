package app.payment;

import app.model.CardReadData;
import app.model.PaymentError;
import app.payment.model.CurrencyCode;
import app.reader.core.types.ReaderState;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The handler a card reader session reports to: card data, errors and reader states, and the
 * questions it asks (a yes/no check, the amount, the payer's e-mail, which reader, which card
 * application), each answered through the callback it passes.
 */
public interface TokenService {
    void onCardRead(CardReadData data);

    void onError(PaymentError error);

    void onStateChanged(ReaderState state);

    /** Asks whether a reader configured before in this session should be configured again. */
    void onCheckRequested(CheckCallback callback);

    void onAmountRequested(AmountListener callback);

    /** Asks for the payer's e-mail, which the gateway keeps with the card. */
    void onTokenRequested(TokenListener callback);

    void onReaderSelection(SelectionCallback callback, ArrayList<String> readers);

    void onAidSelection(AidSelectionCallback callback, ArrayList<String> applications);

    interface CheckCallback {
        void onCheck(boolean passed);
    }

    interface AmountListener {
        void onAmount(BigDecimal amount, CurrencyCode currency, long accountId);
    }

    interface TokenListener {
        void onToken(String token);
    }

    interface SelectionCallback {
        void onSelect(int index);
    }

    interface AidSelectionCallback {
        void onAidSelected(int position);
    }
}
