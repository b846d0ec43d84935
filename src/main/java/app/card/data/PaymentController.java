/*
 * startTransaction resets the per-transaction fields and posts the first reader step. From then on
 * each reader reply to onSettings picks the next step from its data-object type. The fields
 * paymentError, responseCode, cardId and cardData carry results between these asynchronous steps
 * until decide or fail reads them. The callback objects created here receive this controller and
 * so can reach its package-level methods. A null callback means no transaction is running, and
 * onMessage and onSettings then drop everything.
 */
package app.card.data;

import android.os.Handler;
import android.os.Looper;

import app.PaymentTerminal;
import app.callback2.CardReaderListener;
import app.device.DataObjectType;
import app.device.DeviceCommand;
import app.device.ErrorCode;
import app.device.ResponseCode;
import app.device.ResponseKey;
import app.model.CardReadData;
import app.model.PaymentError;
import app.payment.TokenService;
import app.payment.card.CardPaymentProcessor;
import app.payment.core.PaymentLog;
import app.payment.model.CurrencyCode;
import app.reader.api.ReaderDevice;
import app.reader.core.types.ReaderState;
import app.reader.core.types.SwipeMode;
import com.cardreader.sdk.util.ByteUtils;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs one card transaction on an open reader: waits for a card, hands a swiped card to the
 * processor for its token, and takes a chip card through the EMV steps (application selection,
 * online authorization by the gateway, the card's final decision). Reader answers arrive in
 * onSettings; each step is sent from the main thread.
 */
public class PaymentController implements CardReaderListener {

    /**
     * The reader session's side of a transaction: told once when it ends.
     */
    public interface TransactionListener {
        /**
         * Called through complete() when a card is approved or processed, unless stopTransaction
         * has already cleared the listener.
         */
        void onCompleted();

        /**
         * Called from finishWithError after the card's own listener, if any, has been told of the
         * error.
         */
        void onFailed();
    }

    final CardPaymentProcessor processor;
    final CardDataHandler device;
    /**
     * Every reader step is posted to this main-looper handler, so steps run one at a time on the
     * main thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    PaymentTerminal terminal;
    /**
     * Null when no transaction is running; stopTransaction clears it so that later reader replies
     * and outcomes are dropped.
     */
    TransactionListener callback;
    String selectedAlias;
    /**
     * Sent with the complete request only when responseCode is set.
     */
    String authorisationCode;
    String issuerScriptTemplate1;
    String issuerScriptTemplate2;
    /**
     * Last error of this transaction; decide checks it before the card's cryptogram, so an earlier
     * failure can never end in approval.
     */
    PaymentError paymentError;
    private String issuerAuthenticationData;
    /**
     * Issuer response code; null means the gateway gave no answer. Any value other than "00" makes
     * a card decline count as an issuer decline.
     */
    private String responseCode;
    /**
     * An approval is reported only when this is set.
     */
    private String cardId;
    private BigDecimal amount;
    private CurrencyCode currency;
    private long accountId;
    /**
     * Also used as the start of the summary sent by stopTransaction.
     */
    private long startTime;
    private CardReadData cardData;
    /**
     * The most recent reader reply, reported in the gateway summary.
     */
    private Map<ResponseKey, Object> lastResponse = new HashMap<ResponseKey, Object>();

    public PaymentController(CardPaymentProcessor processor, CardDataHandler device) {
        this.processor = processor;
        this.device = device;
    }

    public void startTransaction(BigDecimal amount, String currency, long accountId, ReaderDevice reader,
                                 TransactionListener listener) {
        this.amount = amount;
        this.currency = CurrencyCode.valueOf(currency);
        this.accountId = accountId;
        this.terminal = new PaymentTerminal(reader);
        this.callback = listener;
        // Clears the previous transaction's card, error and issuer answer, so decide and fail
        // never see stale results.
        this.cardData = null;
        this.paymentError = null;
        this.cardId = null;
        this.responseCode = null;
        this.startTime = System.currentTimeMillis();
        // Lets holders of the CardDataHandler reach this reader's protocol through getTerminal.
        device.setTerminal(terminal);
        device.setStatus(ReaderState.WAITING_FOR_CARD);
        // The step is posted with this controller as listener, so the reader's reply comes back to
        // onSettings.
        handler.post(new TransactionStepRunner(this, DeviceCommand.EMVStartTransaction, this));
    }

    /**
     * Ends the reader's transaction and reports to the gateway how it went.
     */
    public void stopTransaction() {
        // Cleared first, so a reply that arrives while stopping is ignored and no completion or
        // failure is reported twice.
        callback = null;
        if (terminal != null) {
            // a transaction still waiting for a card stops waiting
            terminal.getReader().onComplete();
        }
        // The stop step has no listener, so its reply does not reach onSettings.
        handler.post(new TransactionStepRunner(this, DeviceCommand.EMVTransactionStop, null));
        processor.reportSummary(startTime, System.currentTimeMillis(), lastResponse);
    }

    @Override
    public void onMessage(ProgressMessage status, String message) {
        if (callback == null) {
            return;
        }
        // Any other progress message is ignored.
        if (status == ProgressMessage.SwipeDetected) {
            device.setStatus(ReaderState.SWIPE_DETECTED);
        } else if (status == ProgressMessage.SwipeErrorReswipeMagStripe) {
            device.setStatus(ReaderState.SWIPE_ERROR_SWIPE_AGAIN);
        } else if (status == ProgressMessage.ICCErrorSwipeCard) {
            device.setStatus(ReaderState.CHIP_ERROR_SWIPE_CARD);
        }
    }

    @Override
    public void onSettings(Map<ResponseKey, Object> response) {
        if (callback == null) {
            return;
        }
        // Kept even for error replies, so fail and the summary see the reply that ended the
        // transaction.
        lastResponse = response;
        // Error replies branch three ways: a track read error or a start time-out restart the wait
        // for a card, and anything else ends the transaction.
        if (response.get(ResponseKey.ResponseCode) == ResponseCode.Error) {
            if (response.get(ResponseKey.ErrorCode) == ErrorCode.TRACK_READ_ERROR) {
                // a bad swipe: the reader waits for the card again
                device.setStatus(ReaderState.SWIPE_ERROR_SWIPE_AGAIN);
                handler.post(new TransactionStepRunner(this, DeviceCommand.EMVStartTransaction, this));
            } else if (response.get(ResponseKey.Command) == DeviceCommand.EMVStartTransaction
                    && response.get(ResponseKey.ErrorCode) == ErrorCode.ReaderTimeout) {
                // no card came: the handler hears of the time-out and the reader waits again
                notifyError(PaymentError.fromResponse(response));
                handler.post(new TransactionStepRunner(this, DeviceCommand.EMVStartTransaction, this));
            } else {
                fail(PaymentError.fromResponse(response));
            }
            return;
        }
        // Any type not handled below, including the contactless types and UNKNOWN, fails as an
        // invalid card.
        DataObjectType type = (DataObjectType) response.get(ResponseKey.ResponseType);
        if (type == DataObjectType.MAGNETIC_CARD_DATA) {
            processor.processSwipe(response, String.valueOf(accountId), amount, currency.toString(), startTime, false,
                    new SwipeCallback(this));
        } else if (type == DataObjectType.LIST_OF_AIDS) {
            List<ApplicationIdentifier> aids = (List<ApplicationIdentifier>) response.get(ResponseKey.ListOfApplicationIdentifiers);
            // Labels keep the order of aids, so a position in the handler's list matches the same
            // position in aids.
            ArrayList<String> labels = new ArrayList<String>();
            for (ApplicationIdentifier aid : aids) {
                labels.add(aid.getApplicationLabel());
            }
            device.selectApplication(new AidSelectionListener(this, aids, this), labels);
        } else if (type == DataObjectType.CONTACT_AMOUNT_DOL) {
            device.setStatus(ReaderState.CARD_DIPPED);
            // An amount request from the card means it was dipped; the reply to this step carries
            // the amount.
            handler.post(new TransactionStepRunner(this, DeviceCommand.EMVTransactionData, this));
        } else if (type == DataObjectType.CONTACT_ONLINE_DOL) {
            // The PAN is masked before it is stored. SwipeMode.DIP makes CardDataHandler route
            // this card's errors to the authorization listener.
            cardData = new CardReadData(CardDataUtils.getLastName(response), CardDataUtils.getFirstName(response),
                    processor.maskCardNumber(CardDataUtils.getPan(response)), SwipeMode.DIP, response);
            processor.processTransaction(cardData, String.valueOf(accountId), amount, currency.toString(), startTime,
                    false, new PaymentInfoCallback(this));
        } else if (type == DataObjectType.CONTACT_RESPONSE_DOL) {
            decide(response);
        } else {
            fail(PaymentError.invalidCard());
        }
    }

    /**
     * The card's answer to the issuer's: a TC (cryptogram information 01xxxxxx) approves.
     */
    private void decide(Map<ResponseKey, Object> response) {
        Object cid = response.get(ResponseKey.CryptogramInformationData);
        // The top two bits of the cryptogram information select the result. For example, "40"
        // gives 0x40 & 0xC0 = 0x40, a TC, and is approved, while "80" (ARQC) and "00" (AAC) are
        // not. Text that is not hex throws NumberFormatException.
        boolean approved = cid != null && (Integer.parseInt(cid.toString(), 16) & 0xC0) == 0x40;
        if (approved && paymentError == null && cardId != null) {
            device.setAuthorization(cardData, new c.l.a.c.a_2(cardId, (String) response.get(ResponseKey.EMVTLVData)));
            complete();
        } else if (paymentError != null) {
            finishWithError(cardData, paymentError, response);
        } else if (responseCode != null && !responseCode.equals("00")) {
            finishWithError(cardData, PaymentError.declinedByIssuer(), response);
        } else {
            finishWithError(cardData, PaymentError.declinedByCard(), response);
        }
    }

    private void fail(PaymentError error) {
        // When no card has been read yet, no card listener can be told, so the session's handler
        // gets the error through notifyError instead.
        CardReadData data = cardData;
        finishWithError(data, error, lastResponse);
        if (data == null) {
            notifyError(error);
        }
    }

    /**
     * Ends the transaction as failed; the error goes to the listener of the card when there is
     * one.
     */
    void finishWithError(CardReadData data, PaymentError error, Map<ResponseKey, Object> response) {
        PaymentLog.log("transaction failed: " + error.getCode() + " " + error.getMessage());
        paymentError = error;
        if (response != null) {
            // A null response keeps the last reply, as fail passes lastResponse itself.
            lastResponse = response;
        }
        if (data != null) {
            device.reportError(data, error);
        }
        // Read once into a local because onFailed can lead to stopTransaction, which clears the
        // field.
        TransactionListener listener = callback;
        if (listener != null) {
            listener.onFailed();
        }
    }

    /**
     * An error goes to the session's handler; none means the card was read and the transaction is
     * over.
     */
    void notifyError(PaymentError error) {
        if (error != null) {
            device.reportError(error);
        } else {
            complete();
        }
    }

    void complete() {
        TransactionListener listener = callback;
        if (listener != null) {
            listener.onCompleted();
        }
    }

    void handleSwipeResult(PaymentError error, SwipeMode mode) {
        // Only posts the check, so this may be called from any thread; the result is handled on
        // the main thread.
        handler.post(new TransactionCheckRunnable(this, error, mode));
    }

    boolean validate(PaymentError error, SwipeMode mode) {
        PaymentLog.log(mode + (error == null ? " card processed" : " card failed: " + error.getMessage()));
        // Records the error even when it is null, so a successful swipe clears an earlier one.
        paymentError = error;
        return error == null;
    }

    /**
     * The issuer's answer goes to the card; without one (the gateway could not be reached) the
     * card is told the transaction could not go online.
     */
    void processAuthorisation(String issuerAuthenticationData, String responseCode, String cardId) {
        this.issuerAuthenticationData = issuerAuthenticationData;
        this.responseCode = responseCode;
        this.cardId = cardId;
        // The issuer's answer is kept for getCompleteRequest and decide before the complete step
        // is posted.
        handler.post(new TransactionStepRunner(this, DeviceCommand.EMVCompleteTransaction, this));
    }

    Map<ResponseKey, Object> buildAidRequest(ApplicationIdentifier aid) {
        Map<ResponseKey, Object> request = request(DeviceCommand.EMVFinalApplicationSelection);
        // Sends the identifier of the application chosen from the list given to the handler.
        request.put(ResponseKey.ApplicationIdentifier, aid.getAID());
        return request;
    }

    Map<ResponseKey, Object> getStartRequest() {
        Date now = new Date();
        Map<ResponseKey, Object> request = request(DeviceCommand.EMVStartTransaction);
        request.put(ResponseKey.TransactionCurrencyCode, currency.getNumericCode());
        request.put(ResponseKey.TransactionType, "00");
        // Date and time are taken from one Date in the default time zone, so they always agree.
        // For example, 14:05:09 gives "140509".
        request.put(ResponseKey.TransactionDate, new SimpleDateFormat("yyMMdd").format(now));
        request.put(ResponseKey.TransactionTime, new SimpleDateFormat("HHmmss").format(now));
        request.put(ResponseKey.AmountAuthorizedNumeric, amountDigits());
        return request;
    }

    Map<ResponseKey, Object> getDataRequest() {
        Map<ResponseKey, Object> request = request(DeviceCommand.EMVTransactionData);
        request.put(ResponseKey.AmountAuthorizedNumeric, amountDigits());
        // Cashback amount, always twelve zeros.
        request.put(ResponseKey.AmountOtherNumeric, "000000000000");
        request.put(ResponseKey.TransactionCurrencyCode, currency.getNumericCode());
        return request;
    }

    Map<ResponseKey, Object> getCompleteRequest() {
        Map<ResponseKey, Object> request = request(DeviceCommand.EMVCompleteTransaction);
        // 01: the issuer answered; 02: the transaction could not go online
        request.put(ResponseKey.ResultofOnlineProcess, responseCode != null ? "01" : "02");
        if (responseCode != null) {
            request.put(ResponseKey.AuthorizationResponseCode, ByteUtils.textToHex(responseCode));
            request.put(ResponseKey.AuthorizationCode, authorisationCode);
        }
        // Put even when null; HashMap accepts null values.
        request.put(ResponseKey.IssuerAuthenticationData, issuerAuthenticationData);
        request.put(ResponseKey.IssuerScriptTemplate1, issuerScriptTemplate1);
        request.put(ResponseKey.IssuerScriptTemplate2, issuerScriptTemplate2);
        return request;
    }

    Map<ResponseKey, Object> getStopRequest() {
        return request(DeviceCommand.EMVTransactionStop);
    }

    private static Map<ResponseKey, Object> request(DeviceCommand command) {
        Map<ResponseKey, Object> request = new HashMap<ResponseKey, Object>();
        // Requests carry their command under the same key that replies use, and onSettings reads
        // that key to tell a start reply's time-out apart.
        request.put(ResponseKey.Command, command);
        return request;
    }

    /** The amount in minor units, twelve digits: 12.34 gives "000000001234". */
    private String amountDigits() {
        // Digits past the second decimal are dropped by longValue, so 12.345 gives "000000001234";
        // an amount needing more than twelve digits gives a longer string.
        return String.format("%012d", amount.movePointRight(2).longValue());
    }
}
