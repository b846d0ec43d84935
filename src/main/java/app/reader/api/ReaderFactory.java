/*
 * Maps a DeviceType to a reader instance obtained from each reader class's static getInstance, and
 * switches library logging through LogUtils. The class holds only static state: a flag returned by
 * isEnabled and a list of model types filled once in the static initializer.
 */
package app.reader.api;

import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import app.reader.swiper.SwiperReader;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;
import device.MobyDevice;
import device.Rp350xDevice;
import device.Rp450cDevice;
import device.Rp750xDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates reader device instances.
 */
public final class ReaderFactory {

	public static Boolean isEnabled() {
		return enabled;
	}
	
	private static Boolean enabled = true; 

	private static final List<DeviceType> supportedTypes = new ArrayList<DeviceType>();
	static {
		supportedTypes.add(DeviceType.G4x);
		supportedTypes.add(DeviceType.MOBY3000);
		supportedTypes.add(DeviceType.RP350x);
		supportedTypes.add(DeviceType.RP450c);
		supportedTypes.add(DeviceType.RP750x);
	}

	/**
	 * Returns the reader device for the given model, or null if the model is not supported.
	 */
	public static ReaderDevice create(DeviceType type) {
		
		// Logged on every call, before the null check, so even a null or unsupported type produces
		// this log line.
		LogUtils.write("RoamReaderUnifiedAPI", "API version::1.6.4.72");

		if (type == null) {
			return null;
		}
		switch(type) {
		case G4x:
			return SwiperReader.getInstance();
		case RP350x:
			return Rp350xDevice.getInstance();
		case RP450c:
			return Rp450cDevice.getInstance();
		case RP750x:
			return Rp750xDevice.getInstance();
		case MOBY3000:
			return MobyDevice.getInstance();
		// Models without a case fall through to return null, as a null type does, so callers must
		// check the result.
		default:
			break;
		}
		return null;
	}
	
	/**
	 * Enables or disables logging.
	 */
	public static void setLogging(Boolean value) {
		LogUtils.enableLogging(value);
	}
}
