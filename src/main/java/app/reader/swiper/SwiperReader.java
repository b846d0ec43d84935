/*
 * Drives an audio-jack magnetic stripe swiper through SwiperController behind the reader
 * interfaces, as a lazily created single instance. Swipe, stop and KSN requests are queued and run
 * one at a time by processNextCommand, guarded by the commandRunning flag. Starting or stopping
 * the swiper keeps the flag set until the inner SwiperEventHandler hears back from the controller,
 * frees the flag and drains the queue. Results and errors reach the handler in resultCallback
 * (swipe) or ksnCallback (KSN), and plug, unplug and presence events go to connectionListener.
 * Operations the swiper lacks, such as key, AID and DOL setup, answer at once with
 * NOT_SUPPORTED_BY_READER, and open must run before commands can reach the swiper.
 */
package app.reader.swiper;

import android.content.Context;
import android.text.TextUtils;

import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import app.device.ConnectionType;
import app.device.DeviceCommand;
import app.device.ErrorCode;
import app.device.Language;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import app.device.ResponseCode;
import app.device.ResponseKey;
import app.callback2.CardReaderListener;
import app.callback2.CompletionCallback;
import app.callback2.DeviceListener;
import app.callback2.StatusCallback;
import app.reader.api.BaseReader;
import app.reader.api.DeviceSession;
import app.reader.api.SecurityState;
import app.reader.api.ReaderApi;
import app.reader.api.ReaderCallback;
import app.reader.api.ReaderDevice;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;
import app.settings.SwiperController;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;
import app.terminal.config.CommSettings;
import app.terminal.config.KeyBlock;
import com.valnetia.roamreaderunifiedapi.data.Device;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SwiperReader extends BaseReader implements ReaderApi, ReaderCallback {

    private static final String LOG_TAG = "b";
    /**
     * Filled on the first getInstance call; every later call returns this same object.
     */
    private static ReaderDevice instance;

    /**
     * Null until open creates it through initSwiper, and set back to null by release.
     */
    private SwiperController swiper;

    /**
     * True while a command owns the swiper. processNextCommand sets it, and it is freed either by
     * processNextCommand itself or, after a start or stop, by the listener callback that ends that
     * step.
     */
    private final AtomicBoolean commandRunning = new AtomicBoolean(false);
    /**
     * Pending commands, at most 20. release and onDeviceUnplugged empty it.
     */
    private final ArrayBlockingQueue<DeviceCommand> commandQueue = new ArrayBlockingQueue<DeviceCommand>(20);

    private StatusCallback connectionListener;
    /**
     * Handler waiting for a KSN. retrieveKSN sets it, and each path that sends it a KSN result or
     * error sets it back to null, so it hears once.
     */
    private CardReaderListener ksnCallback;
    /**
     * Handler waiting for a swipe result. It is set by waitForMagneticCardSwipe and cleared after
     * decoded data or an error is sent, or when stopWaitingForMagneticCardSwipe drops it.
     */
    private CardReaderListener resultCallback;

    private boolean initialized;
    /**
     * Last requested operation, which onError and onGetKsnCompleted use to decide which handler an
     * event belongs to. It is not tied to the head of the queue, so a KSN request made during a
     * swipe switches it to RetrieveKSN.
     */
    private DeviceCommand currentCommand;
    private SwiperController.SwiperStateListener swiperCallbacks;

    /**
     * Private so instances come only from getInstance; it only logs the controller's version
     * string.
     */
    private SwiperReader() {
        LogUtils.write(LOG_TAG, "BBPOS API version::" + SwiperController.getVersion());
    }

    public static ReaderDevice getInstance() {
        if (instance == null) {
            instance = new SwiperReader();
        }
        return instance;
    }

    /**
     * Configure SwiperController with default settings after initialization.
     */
    private void configureSwiperDefaults() {
        // Called from initSwiper right after the controller is fetched; the null check skips setup
        // if none was returned. The values go to the controller unchanged.
        if (swiper != null) {
            swiper.setDetectDeviceChange(true);
            swiper.setFskRequired(false);
            swiper.setSwipeTimeout(-1.0);
            swiper.setChargeUpTime(0.6);
            swiper.setKsnChargeUpTime(0.6);
        }
    }

    /**
     * Processes pending reader commands from the queue.
     * When the swiper is started or stopped, the running flag stays set until
     * the swiper reports back through its listener.
     */
    private void processNextCommand() {
        DeviceCommand runningCommand = null;
        // getAndSet claims the flag atomically. Only a caller that finds it false runs a command;
        // any other caller logs and leaves its command queued for whoever frees the flag next.
        if (!commandRunning.getAndSet(true)) {
            try {
                // poll gives null on an empty queue, which leads straight to freeing the flag.
                runningCommand = commandQueue.poll();
                LogUtils.write(LOG_TAG, "about to execute command: " + runningCommand);
                if (runningCommand != null) {
                    if (swiper != null) {
                        SwiperController.SwiperState state = swiper.getState();
                        switch (runningCommand) {
                            case WaitForMagneticCardSwipe:
                                if (SwiperController.SwiperState.STATE_IDLE == state) {
                                    // Returning here skips the reset after the try, so the flag
                                    // stays set until a listener callback such as
                                    // onWaitingForCardSwipe, onInterrupted, onDecodeError,
                                    // onDecodeCompleted, onError, onDevicePlugged or
                                    // onDeviceUnplugged frees it.
                                    swiper.startSwiper();
                                    return;
                                } else {
                                    LogUtils.write(LOG_TAG, "swiper not idle. not starting swiper");
                                }
                                // When the swiper is busy the start is dropped and the flag freed;
                                // resultCallback keeps its handler.
                                break;
                            case StopWaitingForMagneticCardSwipe:
                                if (SwiperController.SwiperState.STATE_IDLE != state) {
                                    // Same early return as the start: the stop holds the flag
                                    // until a listener callback answers.
                                    swiper.stopSwiper();
                                    return;
                                } else {
                                    LogUtils.write(LOG_TAG, "swiper idle. not stopping swiper");
                                }
                                break;
                            // The KSN request frees the flag at once, as onGetKsnCompleted leaves it set.
                            case RetrieveKSN:
                                // Example: a swipe has started and onWaitingForCardSwipe has freed
                                // the flag, then retrieveKSN runs. The state is no longer idle, so
                                // the KSN handler gets ERROR_READING_KSN here, and currentCommand
                                // returns to WaitForMagneticCardSwipe so a later onError still
                                // reaches the swipe handler.
                                if (SwiperController.SwiperState.STATE_IDLE == state) {
                                    swiper.getKsn();
                                } else {
                                    LogUtils.write(LOG_TAG, "swiper not idle. not reading KSN");
                                    notifyError(runningCommand, ErrorCode.ERROR_READING_KSN, ksnCallback);
                                    ksnCallback = null;
                                    if (resultCallback != null) {
                                        currentCommand = DeviceCommand.WaitForMagneticCardSwipe;
                                    }
                                }
                                break;
                            // Other commands have no action here and only free the flag.
                            default:
                                LogUtils.write(LOG_TAG, "no action for command. clearing command running flag");
                                break;
                        }
                    } else {
                        LogUtils.write(LOG_TAG, "swiperController is not initialized");
                        // Without a swiper the pending caller gets ReaderNotInitialized and
                        // is dropped, so it is not reported twice.
                        if (runningCommand == DeviceCommand.RetrieveKSN) {
                            notifyError(runningCommand, ErrorCode.ReaderNotInitialized, ksnCallback);
                            ksnCallback = null;
                        } else {
                            notifyError(runningCommand, ErrorCode.ReaderNotInitialized, resultCallback);
                            resultCallback = null;
                        }
                    }
                }
            } catch (IllegalStateException ex) {
                LogUtils.write(LOG_TAG, "illegal state exception: " + ex.toString());
            }
            // While commands remain the method calls itself, so non-blocking commands drain in one
            // pass until one holds the flag. For example, a queued RetrieveKSN then stop runs the
            // KSN request, frees the flag, then starts the stop.
            commandRunning.set(false);
            if (commandQueue.size() > 0) {
                processNextCommand();
            }
        } else {
            LogUtils.write(LOG_TAG, "unable to execute next command. command already running");
        }
    }

    @Override
    public DeviceType getType() {
        return DeviceType.G4x;
    }

    /**
     * Tears down in order: it clears the flag and queue so nothing queued runs afterwards, stops a
     * non-idle swiper before deleting it, then tells connectionListener the connection closed. The
     * reader can be opened again, since open creates a new controller when swiper is null.
     */
    public boolean release() {
        commandRunning.set(false);
        commandQueue.clear();
        if (swiper != null) {
            if (swiper.getState() != SwiperController.SwiperState.STATE_IDLE) {
                swiper.stopSwiper();
            }
            swiper.deleteSwiper();
            swiper = null;
        }
        if (connectionListener != null) {
            connectionListener.onClose();
        }
        initialized = false;
        return true;
    }

    /**
     * Queues the stop, then drops the swipe handler and currentCommand, so an onInterrupted or
     * onError that follows is not reported to that handler.
     */
    @Override
    public void stopWaitingForMagneticCardSwipe() {
        LogUtils.write(LOG_TAG, "stop waiting for magnetic card swipe");
        enqueueCommand(DeviceCommand.StopWaitingForMagneticCardSwipe);
        resultCallback = null;
        currentCommand = null;
    }

    /**
     * Treats completion as the end of swipe waiting.
     */
    @Override
    public void onComplete() {
        stopWaitingForMagneticCardSwipe();
    }

    /**
     * Reports NOT_SUPPORTED_BY_READER straight to the listener through notifyError, without
     * touching the queue or the swiper; the other unsupported operations below work the same way.
     */
    @Override
    public void clearPublicKeys(CardReaderListener listener) {
        notifyError(DeviceCommand.ClearPublicKeys, ErrorCode.NOT_SUPPORTED_BY_READER, listener);
    }

    @Override
    public void readCapabilities(CardReaderListener listener) {
        notifyError(DeviceCommand.ReadCapabilities, ErrorCode.NOT_SUPPORTED_BY_READER, listener);
    }

    /**
     * Returns false only for a null context; for any other context it returns true whatever state
     * the swiper is in. Detection runs only from the idle state, and its outcome reaches
     * connectionListener, assigned here, through onSwiperHere.
     */
    @Override
    public boolean open(Context context, StatusCallback listener) {
        if (context == null) {
            return false;
        }
        if (swiper == null) {
            initSwiper(context);
        }
        if (swiper != null) {
            LogUtils.write(LOG_TAG, "initReader: Swiper state = " + swiper.getState());
            if (swiper.getState() == SwiperController.SwiperState.STATE_IDLE) {
                swiper.detectSwiper();
            }
        }
        connectionListener = listener;
        initialized = true;
        return true;
    }

    @Override
    public boolean isConnected() {
        return swiper != null && swiper.isDevicePresent();
    }

    @Override
    public void configureAmountDol(List<ResponseKey> requestedKeys, CardReaderListener callback) {
        notifyError(DeviceCommand.ConfigureAmountDOLData, ErrorCode.NOT_SUPPORTED_BY_READER, callback);
    }

    @Override
    public void configureResponseDol(List<ResponseKey> requestedKeys, CardReaderListener callback) {
        notifyError(DeviceCommand.ConfigureResponseDOLData, ErrorCode.NOT_SUPPORTED_BY_READER, callback);
    }

    @Override
    public void clearAidsList(CardReaderListener callback) {
        notifyError(DeviceCommand.ClearAIDsList, ErrorCode.NOT_SUPPORTED_BY_READER, callback);
    }

    /**
     * Releases the reader fully and calls done only after release has returned, on the same
     * thread.
     */
    @Override
    public void setListener(CompletionCallback callback) {
        release();
        callback.done();
    }

    @Override
    public void submitAids(Set<ApplicationIdentifier> aidConfigs, CardReaderListener callback) {
        notifyError(DeviceCommand.SubmitAIDsList, ErrorCode.NOT_SUPPORTED_BY_READER, callback);
    }

    @Override
    public void submitPublicKey(KeyBlock keyBlock, CardReaderListener callback) {
        notifyError(DeviceCommand.SubmitPublicKey, ErrorCode.NOT_SUPPORTED_BY_READER, callback);
    }

    @Override
    public void configureOnlineDol(List<ResponseKey> requestedKeys, CardReaderListener callback) {
        notifyError(DeviceCommand.ConfigureOnlineDOLData, ErrorCode.NOT_SUPPORTED_BY_READER, callback);
    }

    /**
     * Reports success for any profile without contacting the swiper.
     */
    @Override
    public Boolean activateReader(Device readerProfile) {
        return true;
    }

    /**
     * The Command entry of values is passed on as the failing command. values must be non-null,
     * and a missing entry passes null on.
     */
    @Override
    public void sendCommand(Map<ResponseKey, Object> values, CardReaderListener callback) {
        notifyError(values.get(ResponseKey.Command), ErrorCode.NOT_SUPPORTED_BY_READER, callback);
    }

    @Override
    public DeviceSession getReceiverHolder() {
        return getReceiverHolder2();
    }

    @Override
    public SecurityState getState() {
        return getStateHolder();
    }

    /**
     * Replaces the status listener that open also sets; the last one set gets presence, plug and
     * error events.
     */
    @Override
    public void registerDeviceStatusHandler(StatusCallback handler) {
        connectionListener = handler;
    }

    /**
     * The swiper powers up and waits for a card; the decoded card data goes to the handler.
     */
    @Override
    public void waitForMagneticCardSwipe(CardReaderListener handler) {
        // The handler and currentCommand are set before queuing, so they are in place even if the
        // controller reports back during the enqueue call. If another command holds the flag, the
        // start waits in the queue.
        resultCallback = handler;
        currentCommand = DeviceCommand.WaitForMagneticCardSwipe;
        enqueueCommand(DeviceCommand.WaitForMagneticCardSwipe);
    }

    /**
     * The swiper answers a KSN request with its KSN; the result goes to the handler.
     */
    @Override
    public void retrieveKSN(CardReaderListener handler) {
        // Set before queuing for the same reason as the swipe. A handler still waiting from an
        // earlier call is replaced without being notified.
        ksnCallback = handler;
        currentCommand = DeviceCommand.RetrieveKSN;
        enqueueCommand(DeviceCommand.RetrieveKSN);
    }

    /**
     * Initializes the swiper instance.
     *
     * @param context caller context; its application context is used
     */
    private void initSwiper(Context context) {
        // Only the application context is given to the controller, which is then fetched back
        // through SwiperController.getInstance.
        swiperCallbacks = new SwiperEventHandler();
        SwiperController.createInstance(context.getApplicationContext(), swiperCallbacks);
        swiper = SwiperController.getInstance();
        configureSwiperDefaults();
    }

    /**
     * Adds a command to the queue and processes it immediately if possible.
     *
     * @param command command type
     */
    private void enqueueCommand(DeviceCommand command) {
        // add, unlike offer, throws IllegalStateException when all 20 slots are full, and that
        // exception reaches the caller because it is thrown outside processNextCommand's try.
        commandQueue.add(command);
        processNextCommand();
    }

    /**
     * Reports audio jack information to the listener.
     */
    @Override
    public void connect(Context context, Boolean enableBle, Long retryIfConnectFail, DeviceListener listener) {
        // Reports one fixed audio-jack G4x entry, then onDisconnect, without opening or detecting
        // the swiper.
        reportAudioJackInfo(context, Boolean.valueOf(true), listener);
    }

    public void reportAudioJackInfo(Context context, Boolean deviceConnected, DeviceListener listener) {
        listener.onCardData(new Device(getType(), ConnectionType.AudioJack, "G4x", "Audio Jack"));
        listener.onDisconnect();
    }

    @Override
    public void configureUserInterface(Integer idleTimeout, Language language, Byte setting1, Byte setting2, CardReaderListener callback) {
        notifyError(DeviceCommand.ConfigureUserInterfaceOptions, ErrorCode.NOT_SUPPORTED_BY_READER, callback);
    }

    @Override
    public void getBatteryInfo(CardReaderListener callback) {
        notifyError(DeviceCommand.BatteryInfo, ErrorCode.NOT_SUPPORTED_BY_READER, callback);
    }

    @Override
    public void setOnlineDolFields(List<ResponseKey> requestedKeys) {}

    /**
     * Always returns false and creates no controller; only open does that.
     */
    @Override
    public boolean openWithSettings(Context context, StatusCallback listener, CommSettings commSettings) {
        return false;
    }

    @Override
    public void setResponseDolFields(List<ResponseKey> requestedKeys) {}

    @Override
    public void disconnect() {}

    @Override
    public void setAmountDolFields(List<ResponseKey> requestedKeys) {}

    /**
     * Both views are this object, so callbacks and API calls share the same queue and handlers.
     */
    @Override
    public ReaderCallback getProtocol() {
        return this;
    }

    @Override
    public ReaderApi getApi() {
        return this;
    }

    /**
     * Maps controller events to handler reports. Events that end a start, a stop or a failure free
     * commandRunning, and most then call processNextCommand so the next queued command can run.
     */
    private class SwiperEventHandler implements SwiperController.SwiperStateListener {

        @Override
        public void onWaitingForDevice() {
            LogUtils.write(SwiperReader.LOG_TAG, "onWaitingForDevice");
        }

        @Override
        public void onNoDeviceDetected() {
            LogUtils.write(SwiperReader.LOG_TAG, "onNoDeviceDetected");
        }

        @Override
        public void onWaitingForCardSwipe() {
            LogUtils.write(SwiperReader.LOG_TAG, "onWaitingForCardSwipe");
            if (resultCallback != null) {
                resultCallback.onMessage(ProgressMessage.WaitingforCardSwipe, "Waiting for card swipe...");
            }
            // Reaching this state means the start went through, so the flag is freed and a queued
            // stop or KSN request runs now rather than after the swipe.
            LogUtils.write(SwiperReader.LOG_TAG, "waiting for swipe. clearing command running flag");
            commandRunning.set(false);
            processNextCommand();
        }

        @Override
        public void onCardSwipeDetected() {
            // Progress only; the flag and both handlers stay as they are.
            LogUtils.write(SwiperReader.LOG_TAG, "onCardSwipeDetected");
            if (resultCallback != null) {
                resultCallback.onMessage(ProgressMessage.SwipeDetected, "Swipe detected...");
            }
        }

        @Override
        public void onInterrupted() {
            LogUtils.write(SwiperReader.LOG_TAG, "onInterrupted");
            // Only one handler hears of an interruption, with the KSN handler taking priority;
            // with both waiting, the swipe handler stays registered. After a stop resultCallback
            // is already null, so an interrupt with no KSN handler reaches nobody.
            if (ksnCallback != null) {
                notifyError(DeviceCommand.RetrieveKSN, ErrorCode.ReaderInterrupted, ksnCallback);
                ksnCallback = null;
            } else if (resultCallback != null) {
                notifyError(DeviceCommand.WaitForMagneticCardSwipe, ErrorCode.ReaderInterrupted,
                        resultCallback);
                resultCallback = null;
            }
            LogUtils.write(SwiperReader.LOG_TAG, "interrupted. clearing command running flag");
            commandRunning.set(false);
            processNextCommand();
        }

        @Override
        public void onDecodeError(SwiperController.DecodeResult decodeResult) {
            if (resultCallback != null) {
                ErrorCode errorCode;
                String errorMessage;
                // Each listed DecodeResult has its own error code and log text; any other value,
                // null included, falls to the unknown-error code.
                if (decodeResult == SwiperController.DecodeResult.DECODE_SWIPE_FAIL) {
                    errorCode = ErrorCode.G4X_DECODE_SWIPE_FAIL;
                    errorMessage = "Swipe fail";
                } else if (decodeResult == SwiperController.DecodeResult.DECODE_TAP_FAIL) {
                    errorCode = ErrorCode.G4X_DECODE_TAP_FAIL;
                    errorMessage = "Tap fail";
                } else if (decodeResult == SwiperController.DecodeResult.DECODE_CRC_ERROR) {
                    errorCode = ErrorCode.G4X_DECODE_CRC_ERROR;
                    errorMessage = "CRC error";
                } else if (decodeResult == SwiperController.DecodeResult.DECODE_COMM_ERROR) {
                    errorCode = ErrorCode.G4X_DECODE_COMM_ERROR;
                    errorMessage = "Communication error";
                } else if (decodeResult == SwiperController.DecodeResult.DECODE_CARD_NOT_SUPPORTED) {
                    errorCode = ErrorCode.G4X_DECODE_CARD_NOT_SUPPORTED;
                    errorMessage = "Card not supported";
                } else {
                    errorCode = ErrorCode.G4x_DECODE_UNKNOWN_ERROR;
                    errorMessage = "Unknown decode error";
                }

                LogUtils.write(SwiperReader.LOG_TAG, errorMessage);
                LogUtils.write(SwiperReader.LOG_TAG, "Swiper state = " + swiper.getState());

                // The map carries ResponseCode, ErrorCode and Command only; the message text above
                // is logged, not sent.
                EnumMap<ResponseKey, Object> errorResponse = new EnumMap<ResponseKey, Object>(ResponseKey.class);
                errorResponse.put(ResponseKey.ResponseCode, ResponseCode.Error);
                errorResponse.put(ResponseKey.ErrorCode, errorCode);
                errorResponse.put(ResponseKey.Command, DeviceCommand.WaitForMagneticCardSwipe);

                resultCallback.onSettings(errorResponse);
                resultCallback = null;
            }

            // The flag is freed and the queue drained even when no swipe handler was waiting.
            LogUtils.write(SwiperReader.LOG_TAG, "decode error. clearing command running flag");
            commandRunning.set(false);
            processNextCommand();
        }

        @Override
        public void onSwiperHere(boolean deviceConnected) {
            LogUtils.write(SwiperReader.LOG_TAG, "onSwiperHere::" + deviceConnected);
            if (connectionListener != null) {
                // A false value is handled as a device that is not a G4x: onClose comes first,
                // then onError with the text.
                if (deviceConnected) {
                    connectionListener.onConnected();
                } else {
                    LogUtils.write(SwiperReader.LOG_TAG, "Swiper is in Invalid state.");
                    connectionListener.onClose();
                    connectionListener.onError("Connected Device is not G4x");
                }
            }
        }

        @Override
        public void onDeviceUnplugged() {
            LogUtils.write(SwiperReader.LOG_TAG, "onDeviceUnplugged");
            if (connectionListener != null) {
                connectionListener.onClose();
            } else {
                LogUtils.write(SwiperReader.LOG_TAG, "Swiper is in Invalid state.");
            }
            LogUtils.write(SwiperReader.LOG_TAG, "device disconnected. clearing command running flag and command queue");
            // Queued commands are dropped without being reported. processNextCommand is not called
            // here, and the queue it would read is now empty.
            commandRunning.set(false);
            commandQueue.clear();
        }

        @Override
        public void onDevicePlugged() {
            LogUtils.write(SwiperReader.LOG_TAG, "onDevicePlugged");
            try {
                // Detection is repeated only from the idle state. A controller
                // IllegalStateException goes to the status listener as an invalid state, and the
                // flag is freed either way.
                if (swiper != null && swiper.getState() == SwiperController.SwiperState.STATE_IDLE) {
                    swiper.detectSwiper();
                }
            } catch (IllegalStateException ex) {
                LogUtils.write(SwiperReader.LOG_TAG, "Invalid state");
                if (connectionListener != null) {
                    connectionListener.onError("Swiper is in invalid state.");
                }
            }
            LogUtils.write(SwiperReader.LOG_TAG, "device plugged in. clearing command running flag");
            commandRunning.set(false);
            processNextCommand();
        }

        @Override
        public void onDecodeCompleted(HashMap<String, String> decodedData) {
            LogUtils.write(SwiperReader.LOG_TAG, "onDecodeCompleted");
            // Only the field names are logged; the values hold cardholder data.
            LogUtils.write(SwiperReader.LOG_TAG, "decoded fields: " + decodedData.keySet());

            if (resultCallback != null) {
                // Example: decodedData with only formatID, encTrack and ksn yields Command,
                // PackedEncryptedTrack, EncryptedTrack, FormatID, KSN and ResponseCode. Keys with
                // no value are left out, while PackedEncryptedTrack is always put, built from the
                // three track fields even when some are null.
                EnumMap<ResponseKey, Object> response = new EnumMap<ResponseKey, Object>(ResponseKey.class);
                response.put(ResponseKey.Command, DeviceCommand.WaitForMagneticCardSwipe);
                response.put(ResponseKey.PackedEncryptedTrack,
                        SwiperController.packEncTrackData(
                                decodedData.get("formatID"),
                                decodedData.get("encTrack"),
                                decodedData.get("partialTrack")));

                if (decodedData.get("encTrack") != null) {
                    response.put(ResponseKey.EncryptedTrack, decodedData.get("encTrack"));
                }
                if (decodedData.get("formatID") != null) {
                    response.put(ResponseKey.FormatID, decodedData.get("formatID"));
                }
                if (decodedData.get("partialTrack") != null) {
                    response.put(ResponseKey.PartialTrackData, decodedData.get("partialTrack"));
                }
                if (decodedData.get("track1Status") != null) {
                    response.put(ResponseKey.Track1Status, decodedData.get("track1Status"));
                }
                if (decodedData.get("track2Status") != null) {
                    response.put(ResponseKey.Track2Status, decodedData.get("track2Status"));
                }
                if (decodedData.get("ksn") != null) {
                    response.put(ResponseKey.KSN, decodedData.get("ksn"));
                }
                if (decodedData.get("maskedPAN") != null) {
                    // The controller's maskedPAN value is what callers receive under the PAN key.
                    response.put(ResponseKey.PAN, decodedData.get("maskedPAN"));
                }
                if (decodedData.get("cardholderName") != null) {
                    response.put(ResponseKey.CardHolderName, decodedData.get("cardholderName"));
                }
                if (decodedData.get("expiryDate") != null) {
                    response.put(ResponseKey.CardExpDate, decodedData.get("expiryDate"));
                }
                response.put(ResponseKey.ResponseCode, ResponseCode.Success);

                resultCallback.onSettings(response);
                resultCallback = null;
            }
            LogUtils.write(SwiperReader.LOG_TAG, "decode completed. clearing command running flag");
            // Freeing the flag after a swipe result lets a queued command, such as a stop, run
            // next.
            commandRunning.set(false);
            processNextCommand();
        }

        @Override
        public void onTimeout() {
            LogUtils.write(SwiperReader.LOG_TAG, "onTimeout");
            // Same routing as onInterrupted: the KSN handler first, otherwise the swipe handler,
            // one report per timeout.
            if (ksnCallback != null) {
                notifyError(DeviceCommand.RetrieveKSN, ErrorCode.ReaderTimeout, ksnCallback);
                ksnCallback = null;
            } else if (resultCallback != null) {
                notifyError(DeviceCommand.WaitForMagneticCardSwipe, ErrorCode.ReaderTimeout, resultCallback);
                resultCallback = null;
            }
        }

        @Override
        public void onGetKsnCompleted(String ksnValue) {
            LogUtils.write(SwiperReader.LOG_TAG, "onGetKsnCompleted::" + ksnValue);
            // A KSN result is ignored unless the current command is RetrieveKSN or a KSN caller
            // is waiting.
            if (currentCommand == DeviceCommand.RetrieveKSN || ksnCallback != null) {
                EnumMap<ResponseKey, Object> ksnResponse = new EnumMap<ResponseKey, Object>(ResponseKey.class);
                ksnResponse.put(ResponseKey.Command, DeviceCommand.RetrieveKSN);
                // TextUtils.isEmpty covers null as well, so a null or empty value gives an Error
                // with ERROR_READING_KSN instead of a KSN entry.
                if (!TextUtils.isEmpty(ksnValue)) {
                    ksnResponse.put(ResponseKey.KSN, ksnValue);
                    ksnResponse.put(ResponseKey.ResponseCode, ResponseCode.Success);
                } else {
                    ksnResponse.put(ResponseKey.ResponseCode, ResponseCode.Error);
                    ksnResponse.put(ResponseKey.ErrorCode, ErrorCode.ERROR_READING_KSN);
                }

                if (ksnCallback != null) {
                    ksnCallback.onSettings(ksnResponse);
                }
                ksnCallback = null;
            }
        }

        @Override
        public void onError(String errorMessage) {
            LogUtils.write(SwiperReader.LOG_TAG, "onError::" + errorMessage);
            EnumMap<ResponseKey, Object> values = new EnumMap<ResponseKey, Object>(ResponseKey.class);
            values.put(ResponseKey.ResponseCode, ResponseCode.Error);
            // currentCommand is null after a stop; the map is then built but no handler receives
            // it.
            values.put(ResponseKey.Command, currentCommand);
            values.put(ResponseKey.ErrorDetails, errorMessage);

            // Routing follows currentCommand, not which handler is set. A KSN request made during
            // a swipe sends the error to the KSN handler with ERROR_READING_KSN, while a plain
            // swipe gets ReaderGeneralError.
            if (currentCommand == DeviceCommand.RetrieveKSN) {
                values.put(ResponseKey.ErrorCode, ErrorCode.ERROR_READING_KSN);
                if (ksnCallback != null) {
                    ksnCallback.onSettings(values);
                    ksnCallback = null;
                }
            } else if (currentCommand == DeviceCommand.WaitForMagneticCardSwipe) {
                values.put(ResponseKey.ErrorCode, ErrorCode.ReaderGeneralError);
                if (resultCallback != null) {
                    resultCallback.onSettings(values);
                    resultCallback = null;
                }
            }

            // The flag is freed whatever the command, which also releases a start or stop that
            // ended in this error.
            LogUtils.write(SwiperReader.LOG_TAG, "general device error. clearing command running flag");
            commandRunning.set(false);
            processNextCommand();
        }
    }
}
