/*
 * Singleton audio-jack reader of type RP350x built directly on CardReaderBase. open raises the
 * volume, obtains the audio-jack manager and registers the headset receiver, and reset closes the
 * device and undoes that registration. Commands are sent by opening a connection with a command
 * string and a handler wrapping the caller's listener. connect performs no search and reports one
 * fixed audio-jack device right away.
 */
package device;

import android.content.Context;

import com.landicorp.emv.comm.api.AudioJackManager;
import com.landicorp.emv.comm.api.CommunicationManagerBase;

import java.util.EnumMap;

import app.reader.api.DeviceSession;
import app.reader.api.ReaderCallback;
import app.reader.api.ReaderDevice;
import app.reader.api.SecurityState;
import app.callback2.CardReaderListener;
import app.callback2.DeviceListener;
import app.callback2.StatusCallback;
import com.valnetia.roamreaderunifiedapi.data.Device;
import app.device.ConnectionType;
import app.device.DeviceCommand;
import app.device.ErrorCode;
import app.device.Language;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import app.device.ResponseCode;
import app.device.ResponseKey;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

public final class Rp350xDevice extends CardReaderBase implements ReaderCallback {
	private static final String TAG = "RP350XDeviceManager";
	/**
	 * Singleton instance.
	 */
	private static ReaderDevice instance = null;
	
	private Rp350xDevice() {
		LogUtils.write(TAG, "RP350x API version::" + CommunicationManagerBase.getLibVersion());
	}

	/**
	 * @return Singleton instance.
	 */
	public static ReaderDevice getInstance() {
		if (instance == null) {
			instance = new Rp350xDevice();
		}
		return instance;
	}
	
	@Override
	public boolean open(Context context, StatusCallback listener) {
		LogUtils.write(TAG, "initialize");
		// A receiver from an earlier open is removed from the old context before the context is
		// replaced.
		if (this.context != null && ready) {
			unregisterListener(this.context, headsetReceiver);
		}
		this.context = context.getApplicationContext();
		this.activationCallback = listener;
		// Volume is raised before the audio-jack manager is obtained; no channel is consulted.
		maximizeVolume();
		device = AudioJackManager.getInstance(this.context);
		registerListener(this.context, headsetReceiver);
		ready = true;
		return super.open(context, listener);
	}
	
	@Override
	public void readCapabilities(final CardReaderListener listener) {
		final CardReaderConnection connection = new CardReaderConnection(DeviceCommand.ReadCapabilities, capabilitiesCommand(), timeoutSeconds);
		final CommandHandler handler = new CommandHandler(listener);
		// isIdleTooLong is evaluated when the command is sent and passed to the connection along
		// with this reader and the handler.
		connection.open(isIdleTooLong(), this, handler);
	}
	
	@Override
	public DeviceType getType() {
		return DeviceType.RP350x;
	}
	
	@Override
	public boolean reset() {
		LogUtils.write(TAG, "release");
		startCloseDevice((String)null);
		if (ready) {
			unregisterListener(context, headsetReceiver);
		}
		ready = false;
		return super.reset();
	}
	
	@Override
	public void connect(Context context, Boolean alreadyBonded, Long timeoutInSeconds, DeviceListener listener) {
		// alreadyBonded and timeoutInSeconds are not used.
		this.searchAudioJack(context, true, listener);
	}
	
	public void searchAudioJack(Context context, Boolean alreadyBonded, DeviceListener listener) {
		// The listener receives this fixed device and then onDisconnect, synchronously on the
		// calling thread.
		Device device = new Device(getType(), ConnectionType.AudioJack, "RP350x", "Audio Jack");
		listener.onCardData(device);
		listener.onDisconnect();
	}
	
	@Override
	public DeviceSession getReceiverHolder() {
		return this.getReceiverHolder2();
	}

	@Override
	public SecurityState getState() {
		return getStateHolder();
	}
	
	@Override
	public void configureUserInterface(Integer timeoutMilliseconds, Language language, Byte displayInstructions, Byte instructionType, CardReaderListener listener) {
		// Rejected when the timeout times 1000 exceeds 65535, so any value above 65, when language
		// is null, or when instructionType is neither 0x00 nor 0x01; the error goes to the
		// listener instead of the device.
		if ((timeoutMilliseconds.intValue() * 1000) > 65535 || language == null || instructionType.byteValue() != (byte) 0x00 && instructionType.byteValue() != (byte) 0x01) {
			EnumMap<ResponseKey, Object> message = new EnumMap<ResponseKey, Object>(ResponseKey.class);
			message.put(ResponseKey.Command, DeviceCommand.ConfigureUserInterfaceOptions);
			message.put(ResponseKey.ResponseCode, ResponseCode.Error);
			message.put(ResponseKey.ErrorCode, ErrorCode.InvalidParameters);
			notifyResult(listener, message);
		} else {
			// The body is the timeout times 1000 as four hex digits, the language display name,
			// then the two bytes as two hex digits each; a timeout of 10 gives 2710.
			String suffix = String.format("%04X%s%02X%02X", timeoutMilliseconds * 1000, language.getDisplayName(), displayInstructions, instructionType);
			// A four-digit hex byte count (characters divided by 2) is prefixed and 00 appended,
			// so a 12-character body is preceded by 0006.
			suffix = String.format("%04X%s00", suffix.length() / 2, suffix);
			final CardReaderConnection connection = new CardReaderConnection(DeviceCommand.ConfigureUserInterfaceOptions, "FF810600" + suffix, timeoutSeconds);
			final CommandHandler handler = new CommandHandler(listener);
			connection.open(isIdleTooLong(), this, handler);
		}
	}
	
	@Override
	protected boolean isPinPadSupported() {
		// Any call throws AbstractMethodError; no code in this class calls it.
		throw new AbstractMethodError();
	}
	
	@Override
	protected boolean isEncryptionSupported() {
		throw new AbstractMethodError();
	}
}
