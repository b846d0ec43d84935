/*
 * Deferred step that, when run, asks the controller to validate the error and swipe mode captured
 * at construction, completing the transaction if that passes and telling the controller's callback
 * it failed otherwise.
 */
package app.card.data;

import app.reader.core.types.SwipeMode;
import app.model.PaymentError;

class TransactionCheckRunnable implements Runnable {
    final PaymentController controller;
    final PaymentError result;
    final SwipeMode status;

    TransactionCheckRunnable(PaymentController controller, PaymentError result,
                             SwipeMode status) {
        this.controller = controller;
        this.result = result;
        this.status = status;
    }

    @Override
    public void run() {
        if (controller.validate(result, status)) {
            controller.complete();
        } else {
            controller.callback.onFailed();
        }
    }
}
