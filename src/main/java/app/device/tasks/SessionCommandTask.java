/*
 * Delivers the given map to the listener's onSettings for a PaymentSession, but only if that
 * session's stopped flag is still false when the task actually runs.
 */
package app.device.tasks;

import app.callback2.CardReaderListener;

import java.util.Map;

class SessionCommandTask implements Runnable {
    SessionCommandTask(PaymentSession s, CardReaderListener c, Map i) {
        this.session = s;
        this.callback = c;
        this.commands = i;
    }

    final PaymentSession session;
    final CardReaderListener callback;
    final Map commands;

    @Override
    public void run() {
        if (!session.stopped) {
            callback.onSettings(commands);
        }
    }
}
