package app.device.tasks;

import android.os.Handler;
import android.os.Looper;

import app.callback2.CardReaderListener;
import app.callback2.StatusCallback;
import app.device.DataObjectType;
import app.device.DeviceCommand;
import app.device.FieldFormat;
import app.device.ResponseCode;
import app.device.ResponseKey;
import app.model.ReaderConfig;
import app.reader.api.ReaderCallback;
import app.reader.core.types.SwipeMode;
import com.cardreader.sdk.util.ByteUtils;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The mock reader's transaction side. A made-up chip card is inserted as soon as a transaction
 * starts; each EMV step is answered on the main thread with the fields the reader config asks for
 * at that step, taken from the transaction's request and the card, with their tag-length-value
 * list. The card asks to go online and approves what the issuer approved. Nothing is sent to a
 * device.
 */
public class PaymentSession implements ReaderCallback {

    private static final Map<ResponseKey, Object> CARD = new EnumMap<ResponseKey, Object>(ResponseKey.class);
    static {
        CARD.put(ResponseKey.ApplicationIdentifier, "A0000000031010");
        CARD.put(ResponseKey.ApplicationLabel, "VISA CREDIT");
        CARD.put(ResponseKey.ApplicationPriorityIndicator, "01");
        CARD.put(ResponseKey.PAN, "4761739001010010");
        CARD.put(ResponseKey.PANSequenceNumber, "01");
        CARD.put(ResponseKey.CardHolderName, "MOCK/CARD");
        CARD.put(ResponseKey.ApplicationExpirationDate, "301231");
        CARD.put(ResponseKey.ApplicationCryptogram, "3F2A51C0E4D7B698");
        CARD.put(ResponseKey.ApplicationTransactionCounter, "0001");
        CARD.put(ResponseKey.UnpredictableNumber, "5A3C9E17");
        CARD.put(ResponseKey.TerminalVerificationResults, "0000000000");
        CARD.put(ResponseKey.ApplicationInterchangeProfile, "1800");
        CARD.put(ResponseKey.IssuerApplicationData, "06010A03A00000");
        CARD.put(ResponseKey.TransactionStatusInformation, "E800");
    }

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private ReaderConfig readerConfig;
    private StatusCallback callbacks;
    private final Map<ResponseKey, Object> transaction = new EnumMap<ResponseKey, Object>(ResponseKey.class);
    boolean stopped = true;
    /** The mock's card is a chip card. */
    SwipeMode swipeMode = SwipeMode.DIP;

    public PaymentSession(ReaderConfig config, StatusCallback callbacks) {
        this.readerConfig = config;
        this.callbacks = callbacks;
    }

    public PaymentSession withReaderConfig(ReaderConfig config) {
        this.readerConfig = config;
        return this;
    }

    public PaymentSession withCallbacks(StatusCallback callbacks) {
        this.callbacks = callbacks;
        return this;
    }

    /**
     * The reader is ready as soon as it is opened.
     */
    public void start() {
        stopped = false;
        callbacks.onConnected();
    }

    @Override
    public void sendCommand(Map<ResponseKey, Object> request, CardReaderListener callback) {
        DeviceCommand command = (DeviceCommand) request.get(ResponseKey.Command);
        Map<ResponseKey, Object> result = new EnumMap<ResponseKey, Object>(ResponseKey.class);
        result.put(ResponseKey.Command, command);
        result.put(ResponseKey.ResponseCode, ResponseCode.Success);
        switch (command) {
            case EMVStartTransaction:
                stopped = false;
                transaction.clear();
                transaction.putAll(CARD);
                transaction.putAll(request);
                mainHandler.post(new WaitForCardTask(this, callback));
                fill(result, DataObjectType.CONTACT_AMOUNT_DOL, readerConfig.getAmountDol());
                break;
            case EMVTransactionData:
                transaction.putAll(request);
                // an ARQC: the card asks for online authorization
                transaction.put(ResponseKey.CryptogramInformationData, "80");
                fill(result, DataObjectType.CONTACT_ONLINE_DOL, readerConfig.getOnlineDol());
                break;
            case EMVCompleteTransaction:
                // a TC when the issuer answered 00 ("3030"), else an AAC
                boolean approved = "01".equals(request.get(ResponseKey.ResultofOnlineProcess))
                        && "3030".equals(request.get(ResponseKey.AuthorizationResponseCode));
                transaction.put(ResponseKey.CryptogramInformationData, approved ? "40" : "00");
                Object code = request.get(ResponseKey.AuthorizationResponseCode);
                transaction.put(ResponseKey.AuthorizationResponseCode, code != null ? new String(ByteUtils.hexToBytes(code.toString()), StandardCharsets.ISO_8859_1) : "");
                fill(result, DataObjectType.CONTACT_RESPONSE_DOL, readerConfig.getResponseDol());
                break;
            default:
                break;
        }
        mainHandler.post(new SessionCommandTask(this, callback, result));
    }

    /**
     * A transaction waiting for a card stops; results still to come are dropped.
     */
    @Override
    public void onComplete() {
        stopped = true;
    }

    /**
     * Text fields are given as text, the others in hex, as a reader gives them; a field the card
     * lacks is empty and stays out of the tag-length-value list.
     */
    private void fill(Map<ResponseKey, Object> result, DataObjectType type, List<ResponseKey> keys) {
        StringBuilder tlv = new StringBuilder();
        for (ResponseKey key : keys) {
            String value = transaction.containsKey(key) ? transaction.get(key).toString() : "";
            result.put(key, value);
            if (!value.isEmpty()) {
                String hex = isText(key) ? ByteUtils.textToHex(value) : value;
                tlv.append(String.format("%s%02X%s", key.getTagHex(), hex.length() / 2, hex));
            }
        }
        result.put(ResponseKey.ResponseType, type);
        result.put(ResponseKey.EMVTLVData, tlv.toString());
    }

    private static boolean isText(ResponseKey key) {
        return key.getFormat() == FieldFormat.ALPHABETIC || key.getFormat() == FieldFormat.ALPHANUMERIC
                || key.getFormat() == FieldFormat.ALPHANUMERIC_SPECIALCHARACTERS;
    }
}
