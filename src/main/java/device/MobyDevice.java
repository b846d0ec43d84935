/*
 * Singleton Landi-based reader of type MOBY3000 with pin-pad and encryption features off: open
 * registers no headset receiver, searches skip the attached-USB listing, and audio-jack
 * discoveries are reported as USB.
 */
package device;

import app.reader.api.DeviceSession;
import app.reader.api.ReaderCallback;
import app.reader.api.ReaderDevice;
import app.reader.api.SecurityState;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;

public class MobyDevice extends LandiDevice implements ReaderCallback {
	private static ReaderDevice instance = null; 
	
	private MobyDevice() {
	}

	/**
	 * Created on first call; later calls return the same instance.
	 */
	public static ReaderDevice getInstance() {
		if (instance == null) {
			instance = new MobyDevice();
		}
		return instance;
	}
	
	@Override
	public DeviceSession getReceiverHolder() {
		return this.getReceiverHolder2();
	}
	
	@Override
	public DeviceType getType() {
		return DeviceType.MOBY3000;
	}
	
	@Override
	public SecurityState getState() {
		return getStateHolder();
	}
	
	@Override
	protected boolean isPinPadSupported() {
		return false;
	}
	
	@Override
	protected boolean isEncryptionSupported() {
		return false;
	}
}
