/*
 * CommandDispatcher.submitPublicKey posts this onto the main looper. run hands the prepared map,
 * which holds only the SubmitPublicKey command key, to the listener's onSettings.
 */
package app.device.tasks;

import app.callback2.CardReaderListener;

import java.util.Map;

class SubmitPublicKeyTask implements Runnable {
    SubmitPublicKeyTask(CommandDispatcher d, CardReaderListener c, Map i) {
        this.dispatcher = d;
        this.callback = c;
        this.commands = i;
    }

    final CommandDispatcher dispatcher;
    final CardReaderListener callback;
    final Map commands;

    @Override
    public void run() {
        callback.onSettings(commands);
    }
}
