/*
 * Singleton Landi-based reader of type RP450c with pin-pad and encryption features on, so
 * non-Bluetooth, non-USB channels register the headset receiver in open and searches also list
 * attached USB devices.
 */
package device;

import app.reader.api.DeviceSession;
import app.reader.api.ReaderDevice;
import app.reader.api.SecurityState;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;

public final class Rp450cDevice extends LandiDevice {
	private static ReaderDevice instance = null; 
	
	private Rp450cDevice() {
	}

	/**
	 * Created on first call and reused afterwards.
	 */
	public static ReaderDevice getInstance() {
		if (instance == null) {
			instance = new Rp450cDevice();
		}
		return instance;
	}
	
	@Override
	public DeviceSession getReceiverHolder() {
		return this.getReceiverHolder2();
	}
	
	@Override
	public DeviceType getType() {
		return DeviceType.RP450c;
	}
	
	@Override
	public SecurityState getState() {
		return getStateHolder();
	}
	
	@Override
	protected boolean isPinPadSupported() {
		return true;
	}
	
	@Override
	protected boolean isEncryptionSupported() {
		return true;
	}
}
