package app.network;

import app.model.CardReaderConnection;
import com.valnetia.roamreaderunifiedapi.data.Device;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes the reader that read and encrypted a card, for the gateway that decrypts it.
 */
public class CardDecoder {
    private final CardReaderConnection reader;

    public CardDecoder(CardReaderConnection reader) {
        this.reader = reader;
    }

    /**
     * The reader's model, name and identifier; empty before a reader was opened.
     */
    public Map<String, Object> getDecoderState() {
        Map<String, Object> state = new HashMap<String, Object>();
        Device device = reader.getDevice();
        if (device != null) {
            state.put("device_type", String.valueOf(device.getDeviceType()));
            state.put("device_name", device.getName());
            state.put("device_id", device.getIdentifier());
        }
        return state;
    }
}
