/*
 * connect either reuses the reader left open by an earlier session or starts a search. A search
 * opens a temporary RP350x finder that collects device profiles until it disconnects, then lets
 * the handler pick one by name. Once the chosen reader is connected, a posted task leads to a
 * battery reply in onSettings. Configuration then runs as a queue of commands, one in flight at a
 * time, before the handler is asked for the amount. The stopped flag is checked by most
 * asynchronous entry points, so work that arrives after release is dropped.
 */
package app.card.reader;

import android.os.Handler;
import android.os.Looper;

import app.callback2.CardReaderListener;
import app.callback2.CompletionCallback;
import app.callback2.DeviceListener;
import app.callback2.StatusCallback;
import app.card.data.CardDataHandler;
import app.device.DeviceCommand;
import app.device.ResponseCode;
import app.device.ResponseKey;
import app.model.CardReaderConnection;
import app.model.PaymentError;
import app.model.ReaderConfig;
import app.payment.TokenService;
import app.payment.card.CardPaymentProcessor;
import app.payment.core.PaymentLog;
import app.payment.core.PaymentOptions;
import app.payment.model.CurrencyCode;
import app.reader.api.ReaderDevice;
import app.reader.api.ReaderFactory;
import app.reader.core.types.ReaderState;
import c.l.a.a.c_2;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.data.Device;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A card reader session: finds the audio jack reader, lets the handler choose it, opens it,
 * configures it the first time (or when the handler asks), asks the handler for the amount and
 * runs the transaction, until released. The reader stays open between sessions.
 */
public class PaymentController implements CardReaderSession, CardReaderListener, StatusCallback,
        app.card.data.PaymentController.TransactionListener {

    /**
     * How long each search listens for readers.
     */
    private static final long SEARCH_TIMEOUT_MS = 5000L;
    /**
     * Pause before searching again when none was found.
     */
    private static final long SEARCH_INTERVAL_MS = 2000L;

    final CardReaderConnection settingsProvider;
    final TokenService statusListener;
    final CardPaymentProcessor processor;
    final app.card.data.PaymentController transactionManager;
    final app.card.data.PaymentController.TransactionListener transactionListener = this;
    /**
     * The number of its public keys sets how many SubmitPublicKey steps configuration contains.
     */
    final ReaderConfig terminalConfig = new ReaderConfig();
    final PaymentOptions options;
    final Handler handler = new Handler(Looper.getMainLooper());
    ReaderDevice reader;
    /**
     * Profiles seen in the latest search, without duplicates; the handler's choice is an index
     * into this list.
     */
    List<Device> readerProfiles = new ArrayList<Device>();
    String selectedReaderName;
    /**
     * Starts true; connect clears it and release sets it again.
     */
    boolean stopped = true;
    boolean deviceReady;
    /**
     * When true, release and onCompleted stop the transaction manager's transaction.
     */
    boolean transactionStarted;
    /**
     * The one pending task that release removes from the handler.
     */
    Runnable retryTask;
    /**
     * Counts the public keys the reader accepted in this run; onCheckPassed resets it.
     */
    int publicKeyIndex;
    /**
     * Commands still to run; the head is the command awaiting its reply.
     */
    private final LinkedList<DeviceCommand> configuration = new LinkedList<DeviceCommand>();

    public PaymentController(CardReaderConnection settingsProvider, TokenService statusListener, CardDataHandler device,
                             PaymentOptions options) {
        this.settingsProvider = settingsProvider;
        this.statusListener = statusListener;
        this.options = options;
        this.processor = new CardPaymentProcessor(settingsProvider, device);
        // The processor and the transaction manager share the same CardDataHandler.
        this.transactionManager = new app.card.data.PaymentController(processor, device);
    }

    @Override
    public void setListener(PaymentOptions.CardInputMode cardInputMode) {
        processor.setInputMode(cardInputMode);
    }

    /**
     * Starts the session: with the reader of an earlier session still open it goes on once that
     * reader is free, else it searches for one.
     */
    @Override
    public void connect() {
        stopped = false;
        // The reader is rebuilt from the type of the last saved profile; isConnected then tells
        // whether the earlier session left it open.
        reader = settingsProvider.getDevice() != null ? ReaderFactory.create(settingsProvider.getDevice().getDeviceType()) : null;
        if (reader != null && reader.isConnected()) {
            // Kept in retryTask so that release can cancel it.
            retryTask = new ReconnectTask(this, this);
            handler.post(retryTask);
        } else {
            handler.post(new StartTask(this));
        }
    }

    void start() {
        // A delayed StartTask can fire after release; this check makes it do nothing.
        if (stopped) {
            return;
        }
        readerProfiles.clear();
        // The finder is used only to list devices; the reader that is actually opened comes from
        // createReader.
        final ReaderDevice finder = ReaderFactory.create(DeviceType.RP350x);
        finder.connect(settingsProvider.getContext(), false, SEARCH_TIMEOUT_MS, new DeviceListener() {
            @Override
            public void onDisconnect() {
                // The end of the search closes the finder and hands the collected profiles on.
                finder.disconnect();
                readersFound();
            }

            @Override
            public void onCardData(Device device) {
                // The same device can be reported more than once in a search and is kept once.
                if (!readerProfiles.contains(device)) {
                    readerProfiles.add(device);
                }
            }
        });
    }

    private void readersFound() {
        if (stopped) {
            return;
        }
        if (readerProfiles.isEmpty()) {
            // nothing plugged in: tell the handler and look again
            handler.post(new NotConnectedTask(this));
            // Not stored in retryTask, so release cannot remove it; the stopped check in start
            // keeps it from searching again. Searching repeats every two seconds until a reader
            // appears.
            handler.postDelayed(new StartTask(this), SEARCH_INTERVAL_MS);
            return;
        }
        ArrayList<String> names = new ArrayList<String>();
        for (Device device : readerProfiles) {
            names.add(device.getName());
        }
        // Names keep the order of readerProfiles, so the chosen position maps to createReader's
        // index.
        statusListener.onReaderSelection(new ApplicationSelectionCallback(this, names), names);
    }

    ReaderDevice createReader(List<Device> profiles, int index) {
        // An index out of range gives null; for example, index 2 with two profiles.
        if (index < 0 || index >= profiles.size()) {
            return null;
        }
        return ReaderFactory.create(profiles.get(index).getDeviceType());
    }

    void connectReader(ReaderDevice reader, app.terminal.config.CommSettings settings, Device profile) {
        PaymentLog.log("opening " + selectedReaderName);
        // Saved before opening, so the next connect can recreate a reader of the same type.
        settingsProvider.setDevice(profile);
        reader.getApi().activateReader(profile);
        reader.openWithSettings(settingsProvider.getContext(), this, settings);
    }

    @Override
    public void onConnected() {
        if (stopped) {
            return;
        }
        statusListener.onStateChanged(ReaderState.CONNECTED);
        // Kept in retryTask so that release can cancel it.
        retryTask = new ConnectRetryTask(this, this);
        handler.post(retryTask);
    }

    @Override
    public void onError(String message) {
        PaymentLog.log("reader error: " + message);
        handler.post(new NotConnectedTask(this));
    }

    @Override
    public void onClose() {
        handler.post(new NotConnectedTask(this));
    }

    void reconnect() {
        onConnected();
    }

    boolean isRunning() {
        return !stopped;
    }

    boolean isBusy() {
        // True when there is no reader or it is not connected.
        return reader == null || !reader.isConnected();
    }

    @Override
    public void onMessage(ProgressMessage status, String cardReaderMessage) {
    }

    /**
     * Answers of the battery read and of the configuration steps.
     */
    @Override
    public void onSettings(Map<ResponseKey, Object> response) {
        if (stopped) {
            return;
        }
        // Any reply that is not a success ends the configuration; the reader is closed only if the
        // options ask for it.
        if (response.get(ResponseKey.ResponseCode) != ResponseCode.Success) {
            statusListener.onError(PaymentError.fromResponse(response));
            if (options.disconnectOnError()) {
                disconnect();
            }
            return;
        }
        if (response.get(ResponseKey.Command) == DeviceCommand.BatteryInfo) {
            PaymentLog.log("battery " + response.get(ResponseKey.BatteryLevel) + "%");
            // A reader configured before lets the handler decide through CardCheckCallback, while
            // an unconfigured one is configured straight away.
            if (settingsProvider.isConfigured()) {
                statusListener.onCheckRequested(new CardCheckCallback(this));
            } else {
                onCheckPassed();
            }
        } else if (!configuration.isEmpty()) {
            // The head leaves the queue only when its reply succeeds, and each accepted key
            // advances publicKeyIndex. A reply that comes while the queue is empty is ignored.
            if (configuration.removeFirst() == DeviceCommand.SubmitPublicKey) {
                publicKeyIndex++;
            }
            nextConfigurationStep();
        }
    }

    /** The reader is configured (again). */
    void onCheckPassed() {
        statusListener.onStateChanged(ReaderState.CONFIGURING_READER);
        // The queue starts afresh. With three public keys it holds 4 + 3 + 4 = 11 commands.
        configuration.clear();
        configuration.add(DeviceCommand.ReadCapabilities);
        configuration.add(DeviceCommand.ClearAIDsList);
        configuration.add(DeviceCommand.SubmitAIDsList);
        configuration.add(DeviceCommand.ClearPublicKeys);
        for (int i = 0; i < terminalConfig.getPublicKeys().size(); i++) {
            configuration.add(DeviceCommand.SubmitPublicKey);
        }
        configuration.add(DeviceCommand.ConfigureAmountDOLData);
        configuration.add(DeviceCommand.ConfigureOnlineDOLData);
        configuration.add(DeviceCommand.ConfigureResponseDOLData);
        configuration.add(DeviceCommand.ConfigureUserInterfaceOptions);
        publicKeyIndex = 0;
        nextConfigurationStep();
    }

    /** The reader keeps its configuration. */
    void onCheckFailed() {
        // Skips configuration and goes straight to the amount.
        statusListener.onAmountRequested(new AmountCallback(this));
    }

    private void nextConfigurationStep() {
        if (configuration.isEmpty()) {
            // Set only once every queued step has succeeded.
            settingsProvider.setConfigured(true);
            statusListener.onAmountRequested(new AmountCallback(this));
        } else {
            // getFirst leaves the command at the head until onSettings sees its reply.
            handler.post(new CommandTask(this, configuration.getFirst(), this));
        }
    }

    /** Seconds the reader waits for the cardholder. */
    int getUiOption() {
        return 60;
    }

    PaymentError validateAmount(BigDecimal amount, CurrencyCode currency, long accountId) {
        // Rejects a null, zero or negative amount and a null currency; for example, 0.00 has
        // signum 0. accountId is not checked.
        if (amount == null || amount.signum() <= 0 || currency == null) {
            return new PaymentError(c_2.EMV_TRANSACTION_ERROR.a(), "Invalid amount");
        }
        return null;
    }

    @Override
    public void onCompleted() {
        transactionStarted = false;
        // A completed transaction stops the reader's transaction while the session and reader stay
        // up.
        transactionManager.stopTransaction();
    }

    /** A failed transaction ends the session; the handler starts another to try again. */
    @Override
    public void onFailed() {
        release();
    }

    @Override
    public void release() {
        // A second call does nothing, so onFailed and disconnect may both reach it.
        if (stopped) {
            return;
        }
        stopped = true;
        if (retryTask != null) {
            handler.removeCallbacks(retryTask);
            retryTask = null;
        }
        // With the queue cleared and stopped set, late configuration replies change nothing.
        configuration.clear();
        if (transactionStarted) {
            transactionStarted = false;
            transactionManager.stopTransaction();
        }
        statusListener.onStateChanged(ReaderState.STOPPED);
    }

    /** Ends the session and closes the reader. */
    @Override
    public void disconnect() {
        release();
        if (reader != null) {
            // The CompletionCallback only logs; the reference is then dropped, so the next connect
            // creates a new reader from the saved profile.
            reader.setListener(new CompletionCallback() {
                @Override
                public void done() {
                    PaymentLog.log("reader closed");
                }
            });
            reader = null;
        }
    }
}
