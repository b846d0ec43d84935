/*
 * Calls the listener's onDisconnect when run. connect schedules it 1000 ms out, and disconnect can
 * cancel it before then.
 */
package app.device.tasks;

import app.callback2.DeviceListener;

class DisconnectTask implements  Runnable {

    DisconnectTask(DeviceManager m, DeviceListener c) {
        this.device = m;
        this.callback = c;
    }

    final DeviceManager device;
    final DeviceListener callback;

    @Override
    public void run() {
        callback.onDisconnect();
    }
}
