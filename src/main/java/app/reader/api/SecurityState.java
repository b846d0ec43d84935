package app.reader.api;

/**
 * Security state of the reader.
 */
public abstract class SecurityState {

	/**
	 * Starts as UNKNOWN; subclasses and same-package classes may change it.
	 */
	protected SecurityLevel level = SecurityLevel.UNKNOWN;
	
	/**
	 * The possible PIN security levels of a reader.
	 */
	public enum SecurityLevel {
		TDES_BLOCK_PIN, MASTER_SESSION_PIN, UNKNOWN
	}
	
	public SecurityLevel getLevel() {
		return this.level;
	}
}
