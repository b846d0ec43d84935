/*
 * Singleton Landi-based reader of type RP750x with pin-pad and encryption features on. It builds
 * its own session and state objects lazily, each an inner adapter holding a reference to this
 * reader.
 */
package device;

import app.reader.api.DeviceSession;
import app.reader.api.ReaderDevice;
import app.reader.api.SecurityState;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;

public final class Rp750xDevice extends LandiDevice {
	private static ReaderDevice instance = null; 
	
	private Rp750xDevice() {
	}

	public static ReaderDevice getInstance() {
		if (instance == null) {
			instance = new Rp750xDevice();
		}
		return instance;
	}
	
	@Override
	public DeviceSession getReceiverHolder() {
		// LandiDevice.open stores the result back into session, so the adapter is created once and
		// every later call returns the same one.
		if (this.session == null) {
			this.session = new SessionAdapter(this);
		}
		return this.session;
	}
	
	@Override
	public DeviceType getType() {
		return DeviceType.RP750x;
	}
	
	@Override
	public SecurityState getState() {
		// Same pattern as the session: created on first request and kept in terminalInfo, which
		// open also assigns.
		if (this.terminalInfo == null) {
			this.terminalInfo = new TerminalInfoAdapter(this);
		}
		return this.terminalInfo;
	}
	
	@Override
	protected boolean isPinPadSupported() {
		return true;
	}
	
	@Override
	protected boolean isEncryptionSupported() {
		return true;
	}
	
	private class SessionAdapter implements DeviceSession {
		/**
		 * Reference to the terminal.
		 */
		private CardReaderBase device;

		/**
		 * @param device Reference to the terminal.
		 */
		public SessionAdapter(CardReaderBase device) {
			this.device = device;
		}
	}
	
	private class TerminalInfoAdapter extends SecurityState {
		/**
		 * Reference to the terminal.
		 */
		private final CardReaderBase device;
		
		/**
		 * @param device Reference to the terminal.
		 */
		TerminalInfoAdapter(CardReaderBase device) {
			this.device = device;
		}
	}
}
