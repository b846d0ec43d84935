/*
 * Answers reader commands with canned results. Each command method builds a fresh map whose
 * Command entry names the request, wraps it in a small task and posts that task to the main
 * looper. When the task runs, it returns the map through the listener's onSettings, so every
 * answer arrives on the main thread after the method has returned. DeviceManager lazily creates
 * one shared instance and rebinds its config and callbacks through withReaderConfig and
 * withCallbacks on each open.
 */
package app.device.tasks;

import android.os.Handler;
import android.os.Looper;

import app.callback2.CardReaderListener;
import app.callback2.StatusCallback;
import app.device.DeviceCommand;
import app.device.Language;
import app.device.ResponseKey;
import app.model.ReaderConfig;
import app.reader.api.DeviceSession;
import app.reader.api.ReaderApi;
import app.reader.api.SecurityState;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;
import app.terminal.config.KeyBlock;
import com.valnetia.roamreaderunifiedapi.data.Device;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommandDispatcher implements ReaderApi {

    public CommandDispatcher(ReaderConfig config, StatusCallback deviceConfig) {
        this.readerConfig = config;
        this.sdkConfig = deviceConfig;
    }

    private ReaderConfig readerConfig;
    private StatusCallback sdkConfig;
    /**
     * Bound to the main looper at class load and shared by all instances, so each posted task runs
     * on the main thread in the order it was posted.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts a task onto the ui thread.
     * @param task - the task of Type Runnable.
     */
    private void postTask(Runnable task) {
        // Queues the task and returns at once. The listener is called only when the main looper
        // reaches the task, never inside the command method that posted it.
        mainHandler.post(task);
    }

    @Override
    public void clearAidsList(final CardReaderListener callback) {
        // A new map is built for each call, so a listener that changes the map it received cannot
        // affect later responses.
        Map settings = new HashMap<>();
        settings.put(ResponseKey.Command, DeviceCommand.ClearAIDsList);
        postTask(new ClearAidsTask(this, callback, settings));
    }

    @Override
    public void clearPublicKeys(final CardReaderListener callback) {
        Map settings = new HashMap<>();
        settings.put(ResponseKey.Command, DeviceCommand.ClearPublicKeys);
        postTask(new ClearPublicKeysTask(this, callback, settings));
    }

    @Override
    public void readCapabilities(final CardReaderListener callback) {
        Map settings = new HashMap<>();
        settings.put(ResponseKey.Command, DeviceCommand.ReadCapabilities);
        // Capabilities are always reported with this fixed serial string, placed next to the
        // Command key.
        settings.put(ResponseKey.InterfaceDeviceSerialNumber, "S6RP350X50X-02?15271RP1000136500");
        postTask(new ReadCapabilitiesTask(this, callback, settings));
    }

    /**
     * Replaces the config and returns this so calls can be chained. DeviceManager.open uses it to
     * point the shared dispatcher at the current config.
     */
    public CommandDispatcher withReaderConfig(ReaderConfig config) {
        this.readerConfig = config;
        return this;
    }

    /**
     * Same pattern for the status callbacks, which open rebinds on every call.
     */
    public CommandDispatcher withCallbacks(StatusCallback config) {
        this.sdkConfig = config;
        return this;
    }

    @Override
    public void setAmountDolFields(List<ResponseKey> keys) {

    }

    @Override
    public void setOnlineDolFields(List<ResponseKey> keys) {

    }

    @Override
    public void setResponseDolFields(List<ResponseKey> keys) {

    }

    @Override
    public void submitAids(Set<ApplicationIdentifier> jsonArray, final CardReaderListener callback) {
        // Like the other configure and submit commands, the answer carries only the Command key
        // for this request kind.
        Map settings = new HashMap<>();
        settings.put(ResponseKey.Command, DeviceCommand.SubmitAIDsList);
        postTask(new SubmitAidsTask(this, callback, settings));
    }

    @Override
    public void configureResponseDol(List<ResponseKey> requiredKeys, final CardReaderListener callback) {
        Map settings = new HashMap<>();
        settings.put(ResponseKey.Command, DeviceCommand.ConfigureResponseDOLData);
        postTask(new ConfigureResponseDolTask(this, callback, settings));
    }

    @Override
    public void configureAmountDol(List<ResponseKey> requiredKeys, final CardReaderListener callback) {
        Map settings = new HashMap<>();
        settings.put(ResponseKey.Command, DeviceCommand.ConfigureAmountDOLData);
        postTask(new ConfigureAmountDolTask(this, callback, settings));
    }

    @Override
    public void submitPublicKey(KeyBlock keyBlock, final CardReaderListener callback) {
        Map settings = new HashMap<>();
        settings.put(ResponseKey.Command, DeviceCommand.SubmitPublicKey);
        postTask(new SubmitPublicKeyTask(this, callback, settings));
    }

    @Override
    public void configureOnlineDol(List<ResponseKey> requiredKeys, final CardReaderListener callback) {
        Map settings = new HashMap<>();
        settings.put(ResponseKey.Command, DeviceCommand.ConfigureOnlineDOLData);
        postTask(new ConfigureOnlineDolTask(this, callback, settings));
    }

    @Override
    public void configureUserInterface(Integer uiOptions1, Language language, Byte uiOptions2,
                                       Byte delay, final CardReaderListener callback) {
        Map settings = new HashMap<>();
        settings.put(ResponseKey.Command, DeviceCommand.ConfigureUserInterfaceOptions);
        postTask(new ConfigureUiOptionsTask(this, callback, settings));
    }

    @Override
    public Boolean activateReader(Device profile) {
        // Reports activation as successful for any profile, including null.
        return true;
    }

    /**
     * The mock has no PIN pad and no display: no security state and no display session.
     */
    @Override
    public SecurityState getState() {
        return null;
    }

    @Override
    public DeviceSession getReceiverHolder() {
        // No device session either, so callers must handle a null result.
        return null;
    }
}
