package app.reader.api;

import app.callback2.CardReaderListener;
import app.device.ResponseKey;

import java.util.Map;

public interface ReaderCallback {

	/**
	 * Sends a transaction command named by the map's Command value; the listener gets the result.
	 */
	void sendCommand(Map<ResponseKey, Object> response, CardReaderListener callback);
	
	void onComplete();
}
