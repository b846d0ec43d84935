package app.settings;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * One process-wide instance. createInstance must run before getInstance, and deleteSwiper must
 * clear it before createInstance can run again. Device calls are forwarded to the engine.
 */
public class SwiperController {
    private static SwiperController instance = null;
    private SwiperCore engine;
    private static boolean debugEnabled;

    public enum SwiperState {
        STATE_IDLE,
        STATE_WAITING_FOR_DEVICE,
        STATE_RECORDING,
        STATE_DECODING
    }

    public enum DecodeResult {
        DECODE_SUCCESS,
        DECODE_SWIPE_FAIL,
        DECODE_TAP_FAIL,
        DECODE_CRC_ERROR,
        DECODE_COMM_ERROR,
        DECODE_CARD_NOT_SUPPORTED,
        DECODE_UNKNOWN_ERROR
    }

    private SwiperController(Context context, SwiperStateListener listener) {
        engine = new SwiperCore(context, listener);
        // The debug flag is handed to the engine only here, at construction.
        SwiperCore.setLogEnabled(debugEnabled);
    }

    /**
     * Callers still build the message string when debugging is off; only the Log call is skipped.
     */
    private static void log(String msg) {
        if ( debugEnabled ) {
            Log.d( "com.bbpos.swiper.SwiperAPI" , msg );
        }
    }
    public static synchronized SwiperController getInstance() {
        log( "[getInstance]" );
        if (instance == null) {
            log( "[checkInstanceIsCreated] IllegalStateException: SwiperController.createInstance() needs to be called before SwiperController.getInstance()" );
            throw new IllegalStateException("SwiperController.createInstance() needs to be called before SwiperController.getInstance()");
        }
        return instance;
    }

    public void setSwipeTimeout(double timeout) {
        // Accepts -1 and any value above -1 except 0. Zero and anything below -1 throw.
        if ( timeout < -1 || timeout == 0 ) {
            log( "[setSwipeTimeout] IllegalArgumentException: Invalid change up time, input=" + timeout );
            throw new IllegalArgumentException("Invalid timeout value");
        }

        log( "[setSwipeTimeout] input=" + timeout );
        engine.setTimeout(timeout);
    }

    public SwiperState getState() {
        SwiperState state = engine.getState();
        log( "[getSwiperControllerState] output=" + state.name() );
        return state;
    }
    public boolean isDevicePresent() {
        boolean output = engine.isHeadsetPlugged();
        log( "[isDevicePresent] detect if swiper/headset is plugged: " + output );
        return output;
    }

    public void detectSwiper() {
        // Detection may only start from IDLE.
        if ( engine.getState() != SwiperState.STATE_IDLE  ) {
            log( "[isSwiperHere] IllegalStateException: SwiperController is not in IDLE state" );
            throw new IllegalStateException("SwiperController is not in IDLE state");
        }
        log( "[isSwiperHere] isVolumeWarningAccepted? " + (engine.isVolumeAdjustable()?"YES":"NO") );
        log( "[isSwiperHere] starting..." );
        engine.checkSwiperHere();
    }

    public void getKsn() {
        log( "[getKsn] starting..." );
        engine.getKsn();
    }

    public void startSwiper() {
        // Unlike detectSwiper, this is also allowed while WAITING_FOR_DEVICE.
        if ( engine.getState() != SwiperState.STATE_IDLE && engine.getState() != SwiperState.STATE_WAITING_FOR_DEVICE ) {
            log( "[startSwiper] IllegalStateException: SwiperController is not in IDLE state" );
            throw new IllegalStateException("SwiperController is not in IDLE state");
        }

        log( "[startSwiper] isVolumeWarningAccepted? " + (engine.isVolumeAdjustable()?"YES":"NO") );
        log( "[startSwiper] starting..." );
        engine.enableSwipe();
    }

    public void stopSwiper() {
        // Any non-IDLE state can be stopped; stopping an idle controller throws.
        if ( engine.getState() == SwiperState.STATE_IDLE ) {
            log( "[stopSwiper] IllegalStateException: SwiperController is stopped" );
            throw new IllegalStateException("SwiperController is stopped");
        }

        log( "[stopSwiper]" );
        engine.stop();
    }


    /**
     * Synchronized on the class together with getInstance, so of two concurrent creates the second
     * sees the first instance and throws.
     */
    public static synchronized SwiperController createInstance(Context context, SwiperStateListener listener) {
        if (context == null) {
            log( "[createInstance] IllegalArgumentException: Context is null" );
            throw new IllegalArgumentException("Context is null");
        }
        if (listener == null) {
            log( "[createInstance] IllegalArgumentException: SwiperStateChangedListener is null" );
            throw new IllegalArgumentException("SwiperStateChangedListener is null");
        }
        if (instance != null) {
            log( "[createInstance] IllegalStateException: Creating multiple instances of shared class SwiperController. Call SwiperController.deleteSwiper() before SwiperController.createInstance()" );
            throw new IllegalStateException("Creating multiple instances of shared class SwiperController. Call SwiperController.deleteSwiper() before SwiperController.createInstance()");
        }

        log( "[createInstance] creating instance..." );
        instance = new SwiperController(context, listener);
        return instance;
    }


    /**
     * Sets the KSN charge up time.
     * @param chargeUpTime charge up time, must not be negative.
     */
    public void setKsnChargeUpTime(double chargeUpTime) {
        // Zero is accepted; only negative values throw.
        if (chargeUpTime < 0) {
            log( "[setKsnChargeUpTime] IllegalArgumentException: Invalid change up time, input=" + chargeUpTime);
            throw new IllegalArgumentException("Invalid change up time");
        }
        log( "[setKsnChargeUpTime] input="+chargeUpTime );
        engine.setCommandGain(chargeUpTime);
    }

    /**
     * Sets whether FSK is required.
     * @param required requires FSK
     */
    public void setFskRequired(boolean required) {
        log( "[setFskRequired] input="+required );
        engine.setEnableFilter(required);
    }

    /**
     * Sets the charge up time.
     * @param chargeUpTime charge up time, must not be negative
     */
    public void setChargeUpTime(double chargeUpTime) {
        if (chargeUpTime < 0) {
            log( "[setChargeUpTime] IllegalArgumentException: Invalid change up time, input=" +chargeUpTime);
            throw new IllegalArgumentException("Invalid change up time");
        }

        log( "[setChargeUpTime] input="+chargeUpTime );
        engine.setSwipeGain(chargeUpTime);
    }

    /**
     * Release and dispose current SwiperController instance
     */
    public void deleteSwiper() {
        log( "[deleteSwiper] releasing resources..." );
        // Afterwards the engine is null, so any further instance method on this reference throws
        // NullPointerException. Clearing instance lets createInstance run again.
        engine.release();
        log( "[deleteSwiper] stopping audio recorder..." );
        log( "[deleteSwiper] releasing routing change listener..." );
        engine = null;
        instance = null;

        log( "[deleteSwiper] completed!" );
    }

    public void setDetectDeviceChange(boolean detect){
        log( "[setDetectDeviceChange] enable onDevicePlugged/onDeviceUnplugged: " + detect );
        engine.setDevicePlugged(detect);
    }

    /**
     * Static, so it needs no instance.
     */
    public static String packEncTrackData( String encData, String ksn, String encPIN ) {
        log( "[packEncTrackData]" );
        return SwiperCore.buildPacket( encData, ksn, encPIN );
    }

    public static String getVersion() {
        return "4.3.12";
    }

    public interface SwiperStateListener {
        /**
         * Called when headset/swiper is attached
         */
        public void onDevicePlugged();

        /**
         * Called when headset/swiper is detached
         */
        public void onDeviceUnplugged();

        /**
         * Called when checking swiper
         */
        public void onNoDeviceDetected();
        /**
         * Called when swiper is waiting for a card swipe
         */
        public void onWaitingForDevice();
        /**
         * Called when the swiper is powered and waits for a card swipe
         */
        public void onWaitingForCardSwipe();
        /**
         * Called when a card swipe is heard
         */
        public void onCardSwipeDetected();
        /**
         * Called when timeout for either status check or card swipe request
         */
        public void onTimeout();

        /**
         * Called with the outcome of detecting the swiper
         * @param swiperHere whether a swiper answered
         */
        public void onSwiperHere(boolean swiperHere);

        /**
         * Called when a command was stopped before it ended
         */
        public void onInterrupted();

        /**
         * Called when the decoded data (track1, track2, etc) is generated
         * @param data decoded data (track1, track2, etc)
         */
        public void onDecodeCompleted(HashMap<String, String> data);

        /**
         * Called with the swiper's KSN
         * @param ksn the KSN in hex
         */
        public void onGetKsnCompleted(String ksn);

        /**
         * Returns the encountered error
         * @param msg error
         */
        public void onError(String msg);

        /**
         * Called when a decode error occurs.
         * @param result what went wrong
         */
        public void onDecodeError(DecodeResult result);
    }


}
