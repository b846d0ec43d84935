/*
 * Replays a command round trip for readCapabilities. It reports CommandSent and then
 * WaitingforDevice, both with no extra data, and only then delivers the map with the command and
 * serial number through onSettings.
 */
package app.device.tasks;

import app.callback2.CardReaderListener;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;

import java.util.Map;

class ReadCapabilitiesTask implements Runnable {
    ReadCapabilitiesTask(CommandDispatcher d, CardReaderListener c, Map i) {
        this.dispatcher = d;
        this.callback = c;
        this.commands = i;
    }

    final CommandDispatcher dispatcher;
    final CardReaderListener callback;
    final Map commands;

    @Override
    public void run() {
        callback.onMessage(ProgressMessage.CommandSent, null);
        callback.onMessage(ProgressMessage.WaitingforDevice, null);
        callback.onSettings(commands);
    }
}
