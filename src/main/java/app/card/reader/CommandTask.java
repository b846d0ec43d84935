/*
 * Runnable that sends one DeviceCommand to the controller's current reader, with the given
 * listener receiving the result. The configuration commands take their data from the controller's
 * terminal configuration. Nothing is sent once the controller is stopped.
 */
package app.card.reader;

import app.callback2.CardReaderListener;
import app.device.DeviceCommand;
import app.device.Language;
import app.payment.core.PaymentLog;

class CommandTask implements Runnable {
    final PaymentController controller;
    final DeviceCommand command;
    final CardReaderListener callback;

    CommandTask(PaymentController controller, DeviceCommand command, CardReaderListener callback) {
        this.controller = controller;
        this.command = command;
        this.callback = callback;
    }

    public void run() {
        // The stopped flag is checked when the task runs, not when it is created. A task queued
        // before a stop is therefore skipped when it finally executes.
        if (this.controller.stopped) {
            PaymentLog.log("Not executing command '" + this.command.toString() + "' because the card reader was stopped");
            return;
        }
        PaymentLog.log("Executing " + this.command.toString());
        // A command with no case here is only logged as executing and sends nothing.
        switch (this.command){
            case ReadCapabilities:
                controller.reader.getApi().readCapabilities(callback);
                break;
            case ClearAIDsList:
                controller.reader.getApi().clearAidsList(callback);
                break;
            case ClearPublicKeys:
                controller.reader.getApi().clearPublicKeys(callback);
                break;
            case SubmitAIDsList:
                controller.reader.getApi().submitAids(controller.terminalConfig.getAids(), callback);
                break;
            case SubmitPublicKey:
                // Each task sends a single key: publicKeyIndex selects which entry of the
                // configured key list goes out. The controller must set it before this command
                // runs.
                controller.reader.getApi().submitPublicKey(controller.terminalConfig.getPublicKeys().get(controller.publicKeyIndex), callback);
                break;
            case ConfigureAmountDOLData:
                controller.reader.getApi().configureAmountDol(controller.terminalConfig.getAmountDol(), callback);
                break;
            case ConfigureOnlineDOLData:
                controller.reader.getApi().configureOnlineDol(controller.terminalConfig.getOnlineDol(), callback);
                break;
            case ConfigureResponseDOLData:
                controller.reader.getApi().configureResponseDol(controller.terminalConfig.getResponseDol(), callback);
                break;
            case ConfigureUserInterfaceOptions:
                // The UI option comes from the controller, while the language is fixed to English
                // and both byte arguments are zero.
                controller.reader.getApi().configureUserInterface(Integer.valueOf(controller.getUiOption()), Language.ENGLISH, new Byte((byte)0), new Byte((byte)0), callback);
                break;
            // Battery info is requested through the reader itself rather than through its API
            // object.
            case BatteryInfo:
                controller.reader.getBatteryInfo(callback);
        }
    }
}
