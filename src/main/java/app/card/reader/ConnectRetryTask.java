/*
 * Polls the controller once per second while it is running but busy, by reposting its retryTask.
 * Once the controller is idle, the task marks the device ready and requests battery info with the
 * controller as listener.
 */
package app.card.reader;

import app.callback2.CardReaderListener;

class ConnectRetryTask implements Runnable {
    final PaymentController controller;
    final PaymentController secondary;

    ConnectRetryTask(PaymentController first, PaymentController second)
    {
        this.secondary = first;
        this.controller = second;
    }

    public void run() {
        // A controller that is no longer running is released instead of being polled again.
        if (this.controller.isRunning()) {
            // reader still busy: check again in a second
            if (this.controller.isBusy())
                this.controller.handler.postDelayed(this.controller.retryTask, 1000L);
            else {
                this.controller.deviceReady = true;
                // Each repeat reposts this field, so clearing it ends the polling loop.
                this.controller.retryTask = null;
                this.controller.reader.getBatteryInfo((CardReaderListener) this.controller);
            }
        }
        else
            this.controller.release();
    }
}
