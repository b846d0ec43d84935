/*
 * Device session that only records the BaseReader that owns it.
 */
package app.reader.api;

class ReceiverHolderImpl implements DeviceSession {
	
	final BaseReader owner;
	
	ReceiverHolderImpl(BaseReader reader) {
		this.owner = reader;
	}
	

}
