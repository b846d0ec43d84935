/*
 * Runnable that calls start on its controller when executed.
 */
package app.card.reader;

class StartTask implements Runnable {
    final PaymentController controller;

    StartTask(PaymentController controller) {
        this.controller = controller;
    }

    public void run() {
        this.controller.start();
    }
}
