/*
 * Polls the secondary controller by reposting its retryTask every second while it is busy. Once it
 * is idle, the task marks it ready and asks the primary controller to reconnect. If the secondary
 * is not running, nothing happens.
 */
package app.card.reader;

class ReconnectTask implements Runnable {

    final PaymentController controller;

    final PaymentController secondary;

    ReconnectTask(PaymentController controller, PaymentController secondary) {
        this.controller = controller;
        this.secondary = secondary;
    }

    public void run()
    {
        if (this.secondary.isRunning()) {
            // reader still busy: check again in a second
            if (this.secondary.isBusy())
                this.secondary.handler.postDelayed(secondary.retryTask, 1000L);
            else {
                this.secondary.deviceReady = true;
                // Clearing retryTask before reconnecting ends the polling loop.
                this.secondary.retryTask = null;
                this.controller.reconnect();
            }
        }
    }
}
