/*
 * Adapts a card reader to the SDK's device, configuration and transaction manager interfaces, so
 * one reader object answers all three. Each manager call either forwards to a ReaderDevice method
 * the subclass supplies, forwards to the ReaderApi from getApi(), does nothing, or reports the
 * command as unsupported through its handler. Subclasses share two holders built at construction
 * and reach them through protected getters. Helpers for error maps, headset broadcast registration
 * and main-thread posting are there for subclasses to use.
 */
package app.reader.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import app.callback2.CardReaderListener;
import app.callback2.CompletionCallback;
import app.callback2.DeviceListener;
import app.callback2.StatusCallback;
import app.device.ConnectionType;
import app.device.DeviceCommand;
import app.device.ErrorCode;
import app.device.Language;
import app.device.ResponseCode;
import app.device.ResponseKey;
import app.terminal.config.CommSettings;
import app.terminal.config.KeyBlock;
import com.valnetia.roamreaderunifiedapi.BaseDeviceManager;
import com.valnetia.roamreaderunifiedapi.ConfigurationManager;
import com.valnetia.roamreaderunifiedapi.DisplayControl;
import com.valnetia.roamreaderunifiedapi.KeyPadControl;
import com.valnetia.roamreaderunifiedapi.TransactionManager;
import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListener;
import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListenerWithDevice;
import com.valnetia.roamreaderunifiedapi.callback.CalibrationListener;
import com.valnetia.roamreaderunifiedapi.constants.DeviceStatus;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Set;

/**
 * A reader is also the SDK's DeviceManager, ConfigurationManager and TransactionManager: their
 * calls run through the reader's own ReaderDevice, ReaderApi and ReaderCallback methods, and those
 * with nothing behind them on a reader answer NOT_SUPPORTED_BY_READER.
 */
public abstract class BaseReader extends BaseDeviceManager implements ReaderDevice, ConfigurationManager, TransactionManager {

	/**
	 * Both holders are built with this during construction and keep a back-reference to the
	 * reader.
	 */
	private DeviceSession receiverHolder	=	new ReceiverHolderImpl(this);
	
	/**
	 * These initializers run inside BaseReader's constructor, before any subclass field is set, so
	 * if either holder constructor calls back into the reader, subclass state is still at
	 * defaults.
	 */
	private SecurityState stateHolder	=	new ReaderStateHolder(this);
	
	/**
	 * Error responses always carry three entries: Command, ResponseCode set to Error, and
	 * ErrorCode.
	 */
	protected EnumMap<ResponseKey, Object> errorResponse(Object cmd, ErrorCode code) {
		// EnumMap keys iterate in ResponseKey declaration order, whatever order the entries are
		// put in.
		EnumMap<ResponseKey, Object> response = new EnumMap<ResponseKey, Object>(ResponseKey.class);
		response.put(ResponseKey.Command, cmd);
		response.put(ResponseKey.ResponseCode, ResponseCode.Error);
		response.put(ResponseKey.ErrorCode, code);
		return response;
	}
	
	/**
	 * Listens for headset plug and audio-becoming-noisy broadcasts. A null context or receiver
	 * makes this a silent no-op.
	 */
	protected void registerListener(Context ctx, BroadcastReceiver receiver) {
		if (ctx != null && receiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            // Pair each registration with unregisterListener on the same context and receiver, or
            // the receiver stays registered.
            ctx.registerReceiver(receiver, filter);
        }
	}
	
	protected void unregisterListener(Context ctx, BroadcastReceiver receiver) {
		if (ctx != null && receiver != null) {
			// Unregistering a receiver that is not registered throws. It is logged and swallowed,
			// so calling this twice is harmless.
			try {
				ctx.unregisterReceiver(receiver);
			} catch (Exception e) {
				LogUtils.write("unregisterAudioJackListener", e);
			}
		}
	}
	
	/**
	 * Returns the same instance each time, since the field is set once and never reassigned here.
	 */
	protected DeviceSession getReceiverHolder2() {
		return this.receiverHolder;
	}
	
	protected SecurityState getStateHolder() {
		return this.stateHolder;
	}
	
	protected boolean isMainThread() {
		// On a thread without a Looper, myLooper() returns null, so this is false there as well as
		// on any other looper thread.
		return Looper.myLooper() == Looper.getMainLooper();
	}
	
	/**
	 * Runnables posted from one thread run on the main thread in the order they were posted.
	 */
	protected void postToMainThread(Runnable run) {
		// Always posts for a later run, even when the caller is already on the main thread.
		new Handler(Looper.getMainLooper()).post(run);
	}
	
	/**
	 * Errors go through onSettings; with no listener they are only logged.
	 */
	protected void notifyError(Object command, ErrorCode errCode, CardReaderListener cb) {
		if (cb != null) {
			// The caller's command object goes into the map unchanged, so the listener can match
			// the error to its request.
			cb.onSettings(errorResponse(command, errCode));
		} else {
			// With no listener, errCode must be non-null, because toString() is called on it here.
			LogUtils.write(BaseReader.class.getSimpleName(), "failed to notify handler of error:" + errCode.toString() + " for cmd: " + command);
		}
	}

	@Override
	public DeviceStatus getStatus() {
		// Only two states come out of this: any state besides connected is reported as
		// Disconnected.
		return isConnected() ? DeviceStatus.Connected : DeviceStatus.Disconnected;
	}

	@Override
	public ConfigurationManager getConfigurationManager() {
		// Returning this means configuration calls act on the same reader and connection as device
		// calls.
		return this;
	}

	@Override
	public TransactionManager getTransactionManager() {
		return this;
	}

	@Override
	public boolean initialize(Context context, StatusCallback handler) {
		// The boolean from open is passed straight back, so success means whatever the subclass's
		// open returns.
		return open(context, handler);
	}

	@Override
	public boolean initialize(Context context, StatusCallback handler, CommSettings settings) {
		return openWithSettings(context, handler, settings);
	}

	@Override
	public void release(CompletionCallback handler) {
		// Release is done through setListener, which ReaderDevice describes as closing the reader
		// and telling the callback.
		setListener(handler);
	}

	@Override
	public boolean isReady() {
		return isConnected();
	}

	@Override
	public void searchDevices(Context context, Boolean enableBluetooth, Long discoveryDurationInMilliSeconds, DeviceListener searchListener) {
		// enableBluetooth is passed as connect's maxSpeed argument, and the discovery duration
		// becomes the search timeout in milliseconds.
		connect(context, enableBluetooth, discoveryDurationInMilliSeconds, searchListener);
	}

	@Override
	public void cancelSearch() {
		// Cancelling a search goes through disconnect, the same call that closes a connection.
		disconnect();
	}

	@Override
	public void getBatteryStatus(CardReaderListener handler) {
		getBatteryInfo(handler);
	}

	@Override
	public ConnectionType getActiveCommunicationType() {
		// Fixed at AudioJack for every subclass that does not override it.
		return ConnectionType.AudioJack;
	}

	/**
	 * This and the pairing and calibration methods below are empty, so their listeners are never
	 * called back.
	 */
	@Override
	public void requestPairing(AudioJackPairingListener listener) {
	}

	@Override
	public void requestPairing(AudioJackPairingListenerWithDevice listener) {
	}

	@Override
	public void confirmPairing(Boolean confirmPairing) {
	}

	@Override
	public void startCalibration(Context context, CalibrationListener calibrationListener) {
	}

	@Override
	public void stopCalibration(Context context) {
	}

	@Override
	public void enableFirmwareUpdateMode(CardReaderListener handler) {
		// Unsupported commands still answer through the handler, so callers waiting on it get a
		// reply.
		sendCommandNotSupportedError(DeviceCommand.EnableFirmwareUpdateMode, handler);
	}

	@Override
	public void updateFirmware(String filePath, CardReaderListener handler) {
		sendCommandNotSupportedError(DeviceCommand.UpdateFirmware, handler);
	}

	@Override
	public void getDeviceStatistics(CardReaderListener handler) {
		sendCommandNotSupportedError(DeviceCommand.DeviceStatistics, handler);
	}

	@Override
	public Boolean activateDevice(Device device) {
		return getApi().activateReader(device);
	}

	@Override
	public void clearAIDSList(CardReaderListener handler) {
		getApi().clearAidsList(handler);
	}

	@Override
	public List<Device> getAvailableDevices() {
		// A new empty list on each call, so the reader never lists available devices.
		return new ArrayList<Device>();
	}

	@Override
	public void generateBeep(CardReaderListener handler) {
		sendCommandNotSupportedError(DeviceCommand.GenerateBeep, handler);
	}

	@Override
	public void getDeviceCapabilities(CardReaderListener handler) {
		getApi().readCapabilities(handler);
	}

	@Override
	public void readVersion(CardReaderListener handler) {
		sendCommandNotSupportedError(DeviceCommand.ReadVersion, handler);
	}

	@Override
	public void retrieveKSN(CardReaderListener handler) {
		sendCommandNotSupportedError(DeviceCommand.RetrieveKSN, handler);
	}

	@Override
	public void resetDevice(CardReaderListener handler) {
		sendCommandNotSupportedError(DeviceCommand.ResetDevice, handler);
	}

	@Override
	public void revokePublicKey(KeyBlock key, CardReaderListener handler) {
		sendCommandNotSupportedError(DeviceCommand.RevokePulicKey, handler);
	}

	@Override
	public void setAmountDOL(List<ResponseKey> list, CardReaderListener handler) {
		// This configure call takes a handler for status, while setExpectedAmountDOL below only
		// sets fields, with nothing reported back.
		getApi().configureAmountDol(list, handler);
	}

	@Override
	public void setExpectedAmountDOL(List<ResponseKey> list) {
		getApi().setAmountDolFields(list);
	}

	@Override
	public void setCommandTimeout(Integer timeoutInMilliSeconds) {
	}

	@Override
	public void setOnlineDOL(List<ResponseKey> list, CardReaderListener handler) {
		getApi().configureOnlineDol(list, handler);
	}

	@Override
	public void setExpectedOnlineDOL(List<ResponseKey> list) {
		getApi().setOnlineDolFields(list);
	}

	@Override
	public void setResponseDOL(List<ResponseKey> list, CardReaderListener handler) {
		getApi().configureResponseDol(list, handler);
	}

	@Override
	public void setExpectedResponseDOL(List<ResponseKey> list) {
		getApi().setResponseDolFields(list);
	}

	@Override
	public void setUserInterfaceOptions(CardReaderListener callback) {
		// The no-argument form is unsupported, while the full overload below forwards to the
		// reader API.
		sendCommandNotSupportedError(DeviceCommand.ConfigureUserInterfaceOptions, callback);
	}

	@Override
	public void setUserInterfaceOptions(Integer messageSettings, Language languageCode, Byte vasPromptTimeout, Byte cadcamPromptTimeout, CardReaderListener handler) {
		// Arguments are passed by position: messageSettings becomes timeoutInSec, vasPromptTimeout
		// becomes option1 and cadcamPromptTimeout becomes option2.
		getApi().configureUserInterface(messageSettings, languageCode, vasPromptTimeout, cadcamPromptTimeout, handler);
	}

	@Override
	public void submitAIDList(Set<ApplicationIdentifier> list, CardReaderListener handler) {
		// Contact AIDs go to the reader API, but the contactless AID list below is reported
		// unsupported.
		getApi().submitAids(list, handler);
	}

	@Override
	public DisplayControl getDisplayControl() {
		// The display and keypad controls come from BaseDeviceManager's not-supported getters.
		return getNotSupportedDisplayControl();
	}

	@Override
	public KeyPadControl getKeypadControl() {
		return getNotSupportedKeyPadControl();
	}

	@Override
	public void sendRawcommand(String rawCommand, CardReaderListener handler) {
		sendCommandNotSupportedError(DeviceCommand.RawCommand, handler);
	}

	@Override
	public void loadSessionKey(Integer encryptionType, String keyType, String wrappedKey, String wrappedKeyLength, String kvc, String parameter, CardReaderListener handler) {
		sendCommandNotSupportedError(DeviceCommand.LoadSessionKey, handler);
	}

	@Override
	public void setEnergySaverModeTime(Integer sleepModeTimeInS, CardReaderListener handler) {
		sendCommandNotSupportedError(DeviceCommand.EnergySaverModeTime, handler);
	}

	@Override
	public void setShutDownModeTime(Integer shutDownModeTimeInS, CardReaderListener handler) {
		sendCommandNotSupportedError(DeviceCommand.ShutDownModeTime, handler);
	}

	@Override
	public void submitContactlessAIDList(Set<ApplicationIdentifier> applicationIDs, CardReaderListener handler) {
		// Unlike submitAIDList, the contactless list is never sent to the reader.
		sendCommandNotSupportedError(DeviceCommand.SubmitContactlessAIDsList, handler);
	}

	@Override
	public void setContactlessOnlineDOL(List<ResponseKey> dol, CardReaderListener handler) {
		sendCommandNotSupportedError(DeviceCommand.ConfigureContactlessOnlineDOLData, handler);
	}

	@Override
	public void setContactlessResponseDOL(List<ResponseKey> dol, CardReaderListener handler) {
		sendCommandNotSupportedError(DeviceCommand.ConfigureContactlessResponseDOLData, handler);
	}

	@Override
	public void setExpectedContactlessOnlineDOL(List<ResponseKey> dol) {
	}

	@Override
	public void setExpectedContactlessResponseDOL(List<ResponseKey> dol) {
	}

	@Override
	public void enableContactless(CardReaderListener handler) {
		sendCommandNotSupportedError(DeviceCommand.EnableContactless, handler);
	}

	@Override
	public void disableContactless(CardReaderListener handler) {
		sendCommandNotSupportedError(DeviceCommand.DisableContactless, handler);
	}

	@Override
	public void configureContactlessTransactionOptions(Boolean applicationName, Boolean applicationLabel, Boolean exceptionFileHandling, Boolean allowEnhancedContactPreEMV,
			Boolean allowEnhancedContactPostGPO, Boolean allowAggregateDRL, Boolean allowManualReStartforOnlineApproval, Boolean allowMagStripeMode,
			Boolean onlineDynamicCVV, CardReaderListener handler) {
		// All three overloads report the same ConfigureContactlessTransaction command, so the
		// handler cannot tell which one was called and the flags are never read.
		sendCommandNotSupportedError(DeviceCommand.ConfigureContactlessTransaction, handler);
	}

	@Override
	public void configureContactlessTransactionOptions(Boolean applicationName, Boolean applicationLabel, Boolean exceptionFileHandling, Boolean allowEnhancedContactPreEMV,
			Boolean allowEnhancedContactPostGPO, Boolean allowAggregateDRL, Boolean allowManualReStartforOnlineApproval, Boolean allowMagStripeMode,
			Boolean onlineDynamicCVV, Integer clearOfflineAmount, CardReaderListener handler) {
		sendCommandNotSupportedError(DeviceCommand.ConfigureContactlessTransaction, handler);
	}

	@Override
	public void configureContactlessTransactionOptions(Boolean applicationName, Boolean applicationLabel, Boolean exceptionFileHandling, Boolean allowEnhancedContactPreEMV,
			Boolean allowEnhancedContactPostGPO, Boolean allowAggregateDRL, Boolean allowManualReStartforOnlineApproval, Boolean allowMagStripeMode,
			Boolean onlineDynamicCVV, Boolean newFeatureFlag1, Boolean newFeatureFlag2, Integer clearOfflineAmount, CardReaderListener handler) {
		sendCommandNotSupportedError(DeviceCommand.ConfigureContactlessTransaction, handler);
	}

	@Override
	public void readKeyMappingInfo(CardReaderListener handler) {
		sendCommandNotSupportedError(DeviceCommand.ReadKeyMappingInfo, handler);
	}

	@Override
	public void readCertificateFilesVersion(CardReaderListener handler) {
		sendCommandNotSupportedError(DeviceCommand.ReadCertificateFilesVersion, handler);
	}

	@Override
	public void enableRkiMode(CardReaderListener handler) {
		sendCommandNotSupportedError(DeviceCommand.EnableRkiMode, handler);
	}

	@Override
	public void triggerRki(String rkiMode, CardReaderListener handler) {
		sendCommandNotSupportedError(DeviceCommand.TriggerRki, handler);
	}

	@Override
	public void waitForMagneticCardSwipe(CardReaderListener handler) {
		sendCommandNotSupportedError(DeviceCommand.WaitForMagneticCardSwipe, handler);
	}

	@Override
	public void stopWaitingForMagneticCardSwipe() {
	}

	@Override
	public void cancelLastCommand() {
		// Cancelling works by calling onComplete on the protocol handler, so getProtocol must not
		// return null when this is called.
		getProtocol().onComplete();
	}

	@Override
	public void waitForCardRemoval(Integer timeout, CardReaderListener handler) {
		// The timeout is never read, because the command is reported unsupported.
		sendCommandNotSupportedError(DeviceCommand.WaitForCardRemoval, handler);
	}
}
