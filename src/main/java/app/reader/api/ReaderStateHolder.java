/*
 * Security state tied to the BaseReader that owns it.
 */
package app.reader.api;

class ReaderStateHolder extends SecurityState {

	final BaseReader owner;
	
	ReaderStateHolder(BaseReader reader) {
		this.owner = reader;
	}
}
