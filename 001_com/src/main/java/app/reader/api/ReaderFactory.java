package app.reader.api;

import app.device.ReaderModel;
import app.reader.swiper.SwiperReader;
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

	/**
	 * Always true here: the private field is never reassigned.
	 */
	public static Boolean isEnabled() {
		return enabled;
	}
	
	private static Boolean enabled = true; 

	private static final List<ReaderModel> supportedTypes = new ArrayList<ReaderModel>();
	static {
		supportedTypes.add(ReaderModel.G4x);
		supportedTypes.add(ReaderModel.MOBY3000);
		supportedTypes.add(ReaderModel.RP350x);
		supportedTypes.add(ReaderModel.RP450c);
		supportedTypes.add(ReaderModel.RP750x);
	}

	/**
	 * Returns the reader device for the given model, or null if the model is not supported.
	 */
	public static ReaderDevice create(ReaderModel type) {
		
		// Logged on every call, including for null or unsupported models.
		CardReader.Logger2.log("RoamReaderUnifiedAPI", "API version::1.6.4.72");

		// Required because switching on a null enum throws NullPointerException.
		if (type == null) {
			return null;
		}
		// G4x returns the value of SwiperReader.getInstance(); every model not listed in a case
		// returns null.
		switch(type) {
		case G4x:
			return SwiperReader.getInstance();
		case RP350x:
			return Rp350xDevice.clearCachedResponses();
		case RP450c:
			return Rp450cDevice.clearCachedResponses();
		case RP750x:
			return Rp750xDevice.clearCachedResponses();
		case MOBY3000:
			return MobyDevice.clearCachedResponses();
		default:
			break;
		}
		return null;
	}
	
	/**
	 * Enables or disables logging.
	 */
	public static void setLogging(Boolean value) {
		CardReader.Logger2.setLoggingEnabled(value);
	}
}
