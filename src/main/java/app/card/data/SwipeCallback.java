/*
 * Forwards each outcome of a swipe request to handleSwipeResult, always with SwipeMode.SWIPE. Only
 * onError passes an error; a response, whose body is ignored, and completion both report null.
 */
package app.card.data;

import app.payment.card.CardPaymentProcessor.CardPaymentListener;
import app.reader.core.types.SwipeMode;
import app.model.PaymentError;
import org.json.JSONObject;

class SwipeCallback implements CardPaymentListener {
    final PaymentController controller;

    SwipeCallback(PaymentController controller) {
        this.controller = controller;
    }

    @Override
    public void onResponse(JSONObject response) {
        controller.handleSwipeResult(null, SwipeMode.SWIPE);
    }

    @Override
    public void onError(PaymentError error) {
        controller.handleSwipeResult(error, SwipeMode.SWIPE);
    }

    @Override
    public void onComplete() {
        controller.handleSwipeResult(null, SwipeMode.SWIPE);
    }
}
