/*
 * Answers a connection attempt by passing a reader profile to a DeviceListener. Run does no I/O,
 * so whoever posts this Runnable decides which thread the listener hears the result on.
 */
package app.device.tasks;

import app.callback2.DeviceListener;
import app.device.ConnectionType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.data.Device;

class ConnectTask implements  Runnable {

    /**
     * Neither reference is checked for null, so a null listener fails only when run calls it.
     */
    ConnectTask(DeviceManager m, DeviceListener c) {
        this.device = m;
        this.callback = c;
    }

    final DeviceManager device;
    final DeviceListener callback;

    @Override
    public void run() {
        // Always reports the same fixed reader profile through onCardData, whatever was passed to
        // connect.
        Device profile = new Device(
                DeviceType.RP350x,
                ConnectionType.AudioJack,
                "AUDIOJACK",
                "RP350MOCK");
        // onCardData is the only listener call made here; no progress or error message comes
        // before it.
        callback.onCardData(profile);
    }
}
