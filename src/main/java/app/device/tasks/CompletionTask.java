/*
 * Ends a close sequence. It calls the completion callback if one was given, then calls onClose on
 * the device's status callbacks, which must be non-null when it runs.
 */
package app.device.tasks;

import app.callback2.CompletionCallback;

class CompletionTask implements  Runnable {

    CompletionTask(DeviceManager m, CompletionCallback c) {
        this.device = m;
        this.callback = c;
    }

    final DeviceManager device;
    final CompletionCallback callback;

    @Override
    public void run() {
        if (callback != null) {
            callback.done();
        }

        this.device.deviceCallbacks.onClose();
    }


}
