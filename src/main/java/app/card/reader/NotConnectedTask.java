/*
 * Runnable that reports the NOT_CONNECTED reader state to the controller's status listener.
 */
package app.card.reader;

import app.reader.core.types.ReaderState;

class NotConnectedTask implements Runnable {
    final PaymentController controller;

    NotConnectedTask(PaymentController controller) {
        this.controller = controller;
    }

    public void run() {
        controller.statusListener.onStateChanged(ReaderState.NOT_CONNECTED);
    }
}
