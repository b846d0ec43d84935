package device;

/**
 * Exception thrown when the data of an APDU response is invalid.
 */
final class InvalidDataException extends Exception {

	/**
	 * Thrown by ResponseApdu when the reply is null or shorter than two bytes. It is a checked
	 * exception.
	 */
	InvalidDataException(String detail) {
		super(detail);
	}

}
