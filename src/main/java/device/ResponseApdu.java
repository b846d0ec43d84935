package device;

import app.device.ErrorCode;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

/**
 * Represents an APDU response: data followed by a two byte status word.
 */
final class ResponseApdu {

	private static final String TAG = "w";

	private byte[]             data;
	private String dataHex;
	private String             statusWord;

	/**
	 * @param apdu full data back from the card reader
	 */
	public ResponseApdu(byte[] apdu) throws InvalidDataException {
		// The reply needs at least two bytes. Null or shorter input throws InvalidDataException.
		if (apdu != null && apdu.length >= 2) {
			byte[] status = new byte[2];
			// With exactly two bytes, data and dataHex stay null, even when the reply succeeds.
			if (apdu.length > 2) {
				data = new byte[apdu.length - 2];
				System.arraycopy(apdu, 0, data, 0, apdu.length - 2);
				dataHex = ByteUtil.bytesToHex(data);
			}
			// The last two bytes form the status word as upper-case hex, so {0x90,0x00} gives
			// "9000".
			status[0] = apdu[apdu.length - 2];
			status[1] = apdu[apdu.length - 1];
			statusWord = ByteUtil.bytesToHex(status);
		} else {
			LogUtils.write(TAG, "");

			throw new InvalidDataException("Invalid data");
		}
	}

	/**
	 * @return the statusWord
	 */
	public String getStatusWord() {
		return statusWord;
	}

	/**
	 * @return the data
	 */
	public byte[] getData() {
		return data;
	}

	public String getDataHex() {
		return dataHex;
	}

	public boolean isSuccess() {
		// Only the exact word "9000" counts as success.
		return "9000".equals(getStatusWord());
	}

	public ErrorCode getStatusCode() {
		return ErrorCode.fromHexString(getStatusWord());
	}

}
