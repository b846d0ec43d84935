/*
 * Finishes a send that had to open the device first. It keeps the connection, reader and callback
 * given in open, and once opening succeeds it sends the connection's own command through
 * sendCommand.
 */
package device;

import app.device.ErrorCode;

import com.landicorp.emv.comm.api.CommunicationManagerBase;

 class OpenDeviceHandler implements CardReaderBase.OpenCallback {

    final CardReaderConnection owner;
    final CommunicationManagerBase reader;
    final ReaderCallback callback;


    OpenDeviceHandler(CardReaderConnection owner, CommunicationManagerBase reader, ReaderCallback callback) {
        this.owner = owner;
        this.reader = reader;
        this.callback = callback;
    }

    @Override
    public void onOpenResult(OpenDeviceResult openDeviceResult) {

            switch (openDeviceResult) {
                case OPEN_DEVICE_SUCCESS: {
                    owner.sendCommand(owner.command, reader, callback);
                }
                break;

                // Every result other than success, UNKNOWN included, is reported as
                // CardReaderNotConnected.
                default: {
                    this.callback.onFailure(owner.getSession(), ErrorCode.CardReaderNotConnected, "", null);
                }
                break;
            }

    }
}
