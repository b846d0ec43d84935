package app.reader.api;

import app.callback2.CardReaderListener;
import app.device.ResponseKey;

import java.util.Map;

public interface ReaderCallback {

	/**
	 * Receives the response map together with the listener it is meant for.
	 */
	void onResponse(Map<ResponseKey, Object> response, CardReaderListener callback);
	
	void onComplete();
}
