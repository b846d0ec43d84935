/*
 * Sends one reader command chosen by its DeviceCommand step: each EMV case builds its request from
 * the controller and sends it through the terminal's reader. The listener given at construction
 * receives the reply.
 */
package app.card.data;

import app.callback2.CardReaderListener;
import app.device.DeviceCommand;

class TransactionStepRunner implements Runnable {
    final PaymentController controller;
    final DeviceCommand step;
    final CardReaderListener callback;

    TransactionStepRunner(PaymentController controller, DeviceCommand step,
                          CardReaderListener callback) {
        this.controller = controller;
        this.step = step;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A step value without a case sends nothing.
        switch (step) {
            case EMVStartTransaction:
                controller.terminal.getReader().sendCommand(controller.getStartRequest(), callback);
                break;
            case EMVTransactionData:
                controller.terminal.getReader().sendCommand(controller.getDataRequest(), callback);
                break;
            case EMVCompleteTransaction:
                controller.terminal.getReader().sendCommand(controller.getCompleteRequest(), callback);
                break;
            case EMVTransactionStop:
                // Only the stop step checks for a missing terminal, skipping the send when it is
                // null.
                if (controller.terminal != null) {
                    controller.terminal.getReader().sendCommand(controller.getStopRequest(), callback);
                }
                break;
        }
    }
}
