/*
 * Handles the position picked from a list of application identifiers. A valid position stores that
 * entry's label on the controller and sends the reader a request built from the entry, with
 * replies going to the stored listener. Any other position ends the payment with a generic error.
 */
package app.card.data;

import app.payment.TokenService.AidSelectionCallback;
import app.model.PaymentError;
import app.callback2.CardReaderListener;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;
import java.util.List;

class AidSelectionListener implements AidSelectionCallback {
    final PaymentController controller;
    /**
     * Entries must be ApplicationIdentifier; they are cast when chosen.
     */
    final List aids;
    /**
     * Receives the reader's replies to the request sent for the chosen entry.
     */
    final CardReaderListener callback;

    AidSelectionListener(PaymentController controller, List aids,
                         CardReaderListener callback) {
        this.controller = controller;
        this.aids = aids;
        this.callback = callback;
    }

    @Override
    public void onAidSelected(int position) {
        // Out-of-range positions, including negative ones, finish with a generic error instead of
        // sending a request.
        if (position >= 0 && position < aids.size()) {
            // The label is stored before the request is sent, so it is already set on the
            // controller by the time any reply reaches the callback.
            controller.selectedAlias = ((ApplicationIdentifier) this.aids.get(position)).getApplicationLabel();
            controller.terminal.getReader().sendCommand(controller.buildAidRequest((ApplicationIdentifier) this.aids.get(position)), this.callback);
        } else {
            PaymentError error = PaymentError.createGeneric();
            controller.finishWithError(null, error, null);
            controller.notifyError(error);
        }
    }
}
