package app.callback2;

import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import app.device.ResponseKey;

import java.util.Map;

/*Listener for card reader events*/
public interface CardReaderListener {
    /*Called when card reader generates a status message*/
    void onMessage(ProgressMessage status, String cardReaderMessage);

    /*Called with response values keyed by ResponseKey*/
    void onSettings(Map<ResponseKey, Object> response);
}
