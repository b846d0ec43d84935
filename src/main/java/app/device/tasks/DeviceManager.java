/*
 * Simulates a card reader device with timed callbacks on the main looper. getInstance hands out
 * one lazily built manager, while the command dispatcher and payment session are static and are
 * built on first use from the current config and status callbacks. open stores the context and
 * callbacks, marks the device connected, rebinds dispatcher and session, starts the session and
 * initializes the config. connect schedules the device-found and disconnect callbacks, which
 * disconnect can cancel, and setListener and getBatteryInfo are answered by tasks posted after
 * fixed delays.
 */
package app.device.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.callback2.CardReaderListener;
import app.callback2.CompletionCallback;
import app.callback2.DeviceListener;
import app.callback2.StatusCallback;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import app.model.ReaderConfig;
import app.reader.api.ReaderCallback;
import app.reader.api.ReaderApi;
import app.reader.api.ReaderDevice;
import app.terminal.config.CommSettings;

public class DeviceManager implements  ReaderDevice {

    private Context context;
    /**
     * One config per manager. It is handed to the dispatcher and session and initialized on each
     * open.
     */
    private ReaderConfig processor = new ReaderConfig();
    /**
     * Package-private so CompletionTask can call onClose. It stays null until open, and
     * setListener posts nothing while it is null.
     */
    StatusCallback deviceCallbacks;
    /**
     * Static, so every manager shares one dispatcher and one session. Whichever getApi or
     * getProtocol call comes first fixes their starting config and callbacks, which is why open
     * rebinds them.
     */
    private static CommandDispatcher dispatcher;
    private static PaymentSession session;
    private static DeviceManager instance;
    /**
     * All delayed tasks go through this main-looper handler, and disconnect removes pending tasks
     * from it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean connected = false;

    private Runnable connectTimeout = null;                 //delayed device-found callback
    private Runnable readerTimeout = null;                  //delayed disconnect callback

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void disconnect() {
        // Cancels the pending device-found and disconnect callbacks and marks the device as not
        // connected.
        mainHandler.removeCallbacks(connectTimeout);
        mainHandler.removeCallbacks(readerTimeout);
        connected = false;
    }

    @Override
    public ReaderCallback getProtocol() {
        // Built on the first call with whatever callbacks are set at that moment, which may be
        // null before open. open rebinds them afterwards.
        if (session == null) {
            session = new PaymentSession(processor, deviceCallbacks);
        }
        return session;
    }

    @Override
    public ReaderApi getApi() {
        if (dispatcher == null) {
            dispatcher = new CommandDispatcher(processor, deviceCallbacks);
        }
        return dispatcher;
    }

    @Override
    public DeviceType getType() {
        return DeviceType.RP350x;
    }

    private void postDelayed(Runnable task, long time) {
        mainHandler.postDelayed(task, time);
    }

    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    @Override
    public boolean openWithSettings(Context context, StatusCallback deviceCallbacks, CommSettings commSettings) {
        // Delegates to open with the same context and callbacks and returns its result.
        return open(context, deviceCallbacks);
    }

    @Override
    public boolean open(Context interfaceContext, StatusCallback deviceCallbacks) {
        this.context = interfaceContext;
        this.deviceCallbacks = deviceCallbacks;

        // connected becomes true here, and disconnect sets it back to false.
        this.connected = true;

        // The casts rely on getApi and getProtocol returning the concrete types this class builds.
        CommandDispatcher commands = (CommandDispatcher)getApi();
        commands.withReaderConfig(processor);
        commands.withCallbacks(deviceCallbacks);

        PaymentSession session = (PaymentSession)getProtocol();
        session.withReaderConfig(processor);
        session.withCallbacks(deviceCallbacks);
        // start runs only after the session has its current config and callbacks, and the config
        // is initialized last, after both dispatcher and session are bound to it.
        session.start();

        processor.initialize();
        return true;
    }

    @Override
    public void connect(Context context, Boolean audio, Long aLong, DeviceListener callback) {
        // Each call replaces the stored tasks, and disconnect cancels only the tasks stored here.
        connectTimeout = new ConnectTask(this, callback);
        readerTimeout = new DisconnectTask(this, callback);

        // The device-found callback comes 500 ms after the call and the disconnect callback at
        // 1000 ms, unless disconnect removes them first.
        postDelayed(connectTimeout, 500);
        postDelayed(readerTimeout, 1000);
    }

    @Override
    public void setListener(CompletionCallback callback) {
        // Without status callbacks from open there is nothing to close, so no task is posted and
        // the completion callback is never called.
        if (deviceCallbacks != null) {
            postDelayed(new CompletionTask(this, callback), 1000);
        }
    }

    @Override
    public void getBatteryInfo(CardReaderListener listener) {
        // A null listener resets the config and then throws, because throw null raises a
        // NullPointerException.
        if (listener == null) {
            processor.reset();
            throw null;
        } else {
            // Answered 200 ms later with the fixed error map that BatteryInfoTask builds.
            postDelayed(new BatteryInfoTask(this, listener), 200);
        }
    }

}
