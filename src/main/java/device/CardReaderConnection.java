package device;

import com.landicorp.emv.comm.api.CommunicationCallBack;
import com.landicorp.emv.comm.api.CommunicationManagerBase;

import java.util.List;

import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import app.device.DeviceCommand;
import app.device.ErrorCode;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

/**
 * Sends one command to a card reader and passes the reader's answers
 * to a {@link ReaderCallback}.
 */
final class CardReaderConnection extends StatusMapper implements CommunicationCallBack {

    private final static String TAG = "t";

    final String command;

    private final int     timeoutMs;

    private ReaderCallback callback;

    private final DeviceCommand session;

    /**
     * @param session        session passed to the {@link ReaderCallback} functions.
     * @param command        hex string of the command sent to the reader.
     * @param timeoutSeconds seconds to wait for a response before {@link ReaderCallback#onTimeout2(DeviceCommand, String)} is invoked.
     */
    CardReaderConnection(DeviceCommand session, String command, int timeoutSeconds) {
        this.session = session;
        this.command = command;
        // For example, 30 seconds gives 30000 ms. Values above 2147483 seconds overflow int.
        this.timeoutMs = timeoutSeconds * 1000;
    }

    /**
     * Two connections are equal only when they hold the same session instance. Command and timeout
     * are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            // getClass throws if obj is null, therefore method defaults to false
            return false;
        }
        if (CardReaderConnection.class != obj.getClass())
            return false;

        final CardReaderConnection connection = (CardReaderConnection) obj;
        return getSession() == connection.getSession();
    }

    @Override
    public void onError(int msgInt, String msg) {
        LogUtils.write(TAG, "onError::msgInt::" + msgInt + "::msg::" + msg);

        // Starts from the mapped code. The codes listed below replace it with
        // CardReaderNotConnected.
        ErrorCode errorCode = ErrorCode.fromCode(msgInt);
        switch (msgInt) {
            // Code 12 is dropped, and no callback fires for it.
            case 12:
                return;
        }

        // && binds tighter than ||, so the message check applies to -10 only. With -10, msg must
        // not be null.
        if (20 == msgInt ||
            17 == msgInt ||
            16 == msgInt ||
            15 == msgInt ||
            14 == msgInt ||
            -10 == msgInt && msg.equals("usb device unpluged")) {


            errorCode = ErrorCode.CardReaderNotConnected;
        }
        // callback is the one stored by sendCommand.
        callback.onFailure(getSession(), errorCode, msg, null);
    }

    @Override
    public void onProgress(byte[] data) {
        String hexStr = ByteUtil.bytesToHex(data);
        LogUtils.write(TAG, "onProgress: " + hexStr);

        // The hex is upper case, the form toStatus compares against.
        callback.onStatus(session, this.toStatus(hexStr), hexStr);
    }

    @Override
    public void onReceive(byte[] data) {
        LogUtils.write(TAG, "onReceive::data::" + ByteUtil.bytesToHex(data));
        final ResponseApdu response;
        try {
            response = new ResponseApdu(data);
        }
        catch (Exception ex) {
            LogUtils.write(TAG, ex);
            callback.onFailure(getSession(), ErrorCode.InvalidCommandResponse, "received empty response", null);
            return;
        }
        final ErrorCode code = response.getStatusCode();
        // Besides status 9000, these three codes also go to onResponse, not onFailure. The
        // data is null when the reply is exactly two bytes.
        if (response.isSuccess()  ||
                code == ErrorCode.CardNotYetValid ||
                code == ErrorCode.RSAKeyNotFound  ||
                code == ErrorCode.CardExpired) {
            callback.onResponse(getSession(), response.getData());
        } else {
            callback.onFailure(getSession(), code, "Error Message: " + response.getStatusWord(), response.getData());
        }
    }

    @Override
    public void onSendOK() {
        LogUtils.write(TAG, "Send OK");
    }

    @Override
    public void onTimeout() {
        LogUtils.write(TAG, "onTimeout");
        callback.onTimeout2(getSession(), "Timeout exceeded");

    }

    @Override
    public String toString() {
        return session.toString();
    }

    public DeviceCommand getSession() {
        return session;
    }

    /**
     * Sends the {@link #command} to the connected reader, opening the device first if asked to.
     * If the reader is missing or not connected, or the command is null, the
     * {@link ReaderCallback#onFailure(DeviceCommand, ErrorCode, String, byte[])} method is invoked.
     *
     * @param needOpen whether the device is opened before the command is sent
     * @param base reader whose device the command is sent to
     * @param callback fired for events of this connection
     */
    void open(boolean needOpen, CardReaderBase base, ReaderCallback callback) {

        if (command == null) {
            callback.onFailure(getSession(), ErrorCode.InvalidParameters, "", null);
        } else {
            CommunicationManagerBase reader = base == null? null : base.device;
            if (reader == null || !reader.isConnected()) {
                callback.onFailure(getSession(), ErrorCode.CardReaderNotConnected, "", null);
            } else {
                if (needOpen) {
                    LogUtils.write(TAG, "openDevice::" + needOpen);
                    // With needOpen, the command is sent later by OpenDeviceHandler, and only if
                    // the open succeeds.
                    base.startOpenDevice(new OpenDeviceHandler(this, reader, callback));
                } else {
                    sendCommand(command, reader, callback);
                }
            }
        }
    }

    void sendCommand(String cmd, CommunicationManagerBase reader, ReaderCallback callback) {

        if (reader == null) {
            callback.onFailure(getSession(), ErrorCode.CardReaderNotConnected, "", null);
        } else {
            // Spaces are removed first, so "00 A4" is accepted. Empty or non-hex commands fall to
            // InvalidParameters.
            List<Byte> data = ByteUtil.hexToBytes(cmd.replaceAll(" ", ""));
            if (data != null && data.size() > 0) {
                // onCommandSent fires before the exchange. The callback is stored before
                // exchangeData, so reader events can reach it.
                callback.onCommandSent(getSession(), cmd);
                this.callback = callback;
                LogUtils.write(TAG, "sendCmd::timeout" + this.timeoutMs);
                // A non-zero return means the exchange did not start. The callback then gets a
                // DeviceBusy status followed by a failure.
                if (reader.exchangeData(data, this.timeoutMs, this) != 0) {
                    this.callback.onStatus(this.session, ProgressMessage.DeviceBusy, null);
                    callback.onFailure(getSession(), ErrorCode.CardReaderNotConnected, "", null);
                }
            } else {
                callback.onFailure(getSession(), ErrorCode.InvalidParameters, "", null);
            }
        }
    }
}
