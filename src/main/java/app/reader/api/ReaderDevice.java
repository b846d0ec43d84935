package app.reader.api;

import android.content.Context;

import app.callback2.CardReaderListener;
import app.callback2.CompletionCallback;
import app.callback2.DeviceListener;
import app.callback2.StatusCallback;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import app.terminal.config.CommSettings;

/**
 * Interface describing a card reader.
 */
public interface ReaderDevice {

	/**
	 * Interface constants are implicitly public static final. The value is the long literal 10000
	 * (the lowercase l is a suffix, not a digit), boxed to Long.
	 */
	Long DEFAULT_TIMEOUT = 10000l;

	/**
	 * Attempts to open a connection to the device.
	 */
	boolean open(Context appContext, StatusCallback callback);
	
	/**
	 * Attempts to open a connection to the device using the passed in comm settings.
	 */
	boolean openWithSettings(Context appContext, StatusCallback callback, CommSettings settings);

	/**
	 * Gets current connection of the library.
	 */
	boolean isConnected();
	
	/**
	 * Closes the connection to the device.
	 */
	void disconnect();
	
	/**
	 * Gets the API interface of the reader
	 */
	ReaderApi getApi();
	
	/**
	 * Reads the battery level; the listener gets the result.
	 */
	void getBatteryInfo(CardReaderListener listener);

	/** 
	 * Starts a search for a supported device.
	 */
	void connect(Context appContext, Boolean maxSpeed, Long searchTimeoutMs, DeviceListener listener);
	
	/**
	 * Releases the reader; the callback is told once it is closed.
	 */
	void setListener(CompletionCallback callback);
	
	/**
	 * Gets the protocol handler of the reader.
	 */
	ReaderCallback getProtocol();
	
	/**
	 * Gets the reader model.
	 */
	DeviceType getType();
}
