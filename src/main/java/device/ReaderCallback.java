package device;

import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import app.device.DeviceCommand;
import app.device.ErrorCode;

/**
 * Listens for results of a command sent by a {@link CardReaderConnection}.
 */
 interface ReaderCallback {

    /**
     * Invoked when a command is sent to the card reader.
     * @param session session the command belongs to
     * @param data the command which is sent to the card reader.
     */
    void onCommandSent(DeviceCommand session, String data);

    /**
     * Invoked for each progress message with its mapped status. hex is the raw upper-case code, or
     * null for DeviceBusy after a refused send.
     */
    void onStatus(DeviceCommand session, ProgressMessage status, String hex);

    /***
     * Invoked when the request was successful
     * @param session  session the command belongs to
     */
    void onResponse(DeviceCommand session, byte[] data);

    /***
     * Invoked when the request was not successful
     * @param session  session the command belongs to
     * @param errorMsg info about the error
     */
    void onFailure(DeviceCommand session, ErrorCode errorCode, String errorMsg, byte[] data);

    /**
     * Invoked when no response arrived in time.
     * @param session session the command belongs to
     * @param data info about the timeout
     */
    void onTimeout2(DeviceCommand session, String data);
}
