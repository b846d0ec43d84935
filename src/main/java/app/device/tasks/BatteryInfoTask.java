/*
 * Answers a battery info request with a fixed failure. run builds a map that tags the BatteryInfo
 * command with an Error response code and UnknownError, then hands it to the listener's
 * onSettings. DeviceManager.getBatteryInfo posts it on the main looper 200 ms after the call, so
 * the listener never hears back synchronously.
 */
package app.device.tasks;

import app.callback2.CardReaderListener;
import app.device.DeviceCommand;
import app.device.ErrorCode;
import app.device.ResponseCode;
import app.device.ResponseKey;

import java.util.HashMap;
import java.util.Map;

/* Reports a failed battery info command to the listener. */

class BatteryInfoTask implements Runnable {

    BatteryInfoTask(DeviceManager m, CardReaderListener c) {
        this.device = m;
        this.callback = c;
    }

    final DeviceManager device;
    final CardReaderListener callback;

    @Override
    public void run
    () {
        Map settings = new HashMap<ResponseKey, Object>();
        settings.put(ResponseKey.Command, DeviceCommand.BatteryInfo);
        settings.put(ResponseKey.ResponseCode, ResponseCode.Error);
        settings.put(ResponseKey.ErrorCode, ErrorCode.UnknownError);
        callback.onSettings(settings);
    }
}
