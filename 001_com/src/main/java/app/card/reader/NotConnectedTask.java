package app.card.reader;

import app.payment.model.ConnectionState;

/**
 * Runnable wrapper that reports NOT_CONNECTED to the status listener.
 */
class NotConnectedTask implements Runnable {
    final PaymentController controller;

    NotConnectedTask(PaymentController controller) {
        this.controller = controller;
    }

    public void run() {
        controller.statusListener.onStateChanged(ConnectionState.NOT_CONNECTED);
    }
}
