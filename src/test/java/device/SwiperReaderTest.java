/*
 * Tests the audio-jack swiper through the SDK's device manager, with Robolectric's audio shadows
 * wired to a SimulatedSwiper: what the app writes to an AudioTrack goes to swiper.hear, and
 * AudioRecord reads are served by swiper.read. Each test gets a new swiper and manager, and
 * afterwards the manager is released and both audio hooks removed. Tests cover search and connect,
 * KSN retrieval, a good swipe and an unreadable one, each connecting first and, for swipes,
 * waiting until the manager listens before swiping.
 */
package device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import app.device.ConnectionType;
import app.device.ErrorCode;
import app.device.ResponseCode;
import app.device.ResponseKey;
import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.RoamReaderUnifiedAPI;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.data.Device;
import swiper.SimulatedSwiper;

/** The G4x swiper through the SDK's device manager, the simulated swiper in the headset jack. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwiperReaderTest {

    /**
     * Replaced before each test; the jack lambda reads this field on every call, so audio reaches
     * the current test's swiper even though jack was made before it existed.
     */
    private SimulatedSwiper swiper;
    private DeviceManager manager;
    /**
     * Forwards every buffer the app writes to an AudioTrack into the swiper, ignoring the track
     * and format.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener jack = (track, data, format) -> swiper.hear(data);

    @Before
    public void attachSwiper() {
        swiper = new SimulatedSwiper();
        ShadowAudioTrack.addAudioDataListener(jack);
        // Each AudioRecord read is served by swiper.read, whose return value is passed on as the
        // count read; the blocking flag is not used.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int length, boolean blocking) {
                return swiper.read(data, offset, length);
            }
        });
        // Fetched only after both audio hooks are in place.
        manager = RoamReaderUnifiedAPI.getDeviceManager(DeviceType.G4x);
    }

    @After
    public void releaseSwiper() {
        manager.release();
        // The listener and the record source are set through static calls, so without removing
        // them they would stay in place for later tests.
        ShadowAudioTrack.removeAudioDataListener(jack);
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void initializeConnectsOnceTheSwiperIsPluggedIn() {
        final List<Device> found = new ArrayList<Device>();
        // The search runs before the swiper is plugged in and must still report an audio-jack
        // device.
        manager.searchDevices(RuntimeEnvironment.getApplication(), Readers.collecting(found));
        assertEquals(DeviceType.G4x, found.get(0).getDeviceType());
        assertEquals(ConnectionType.AudioJack, found.get(0).getConnectionType());

        connect();

        assertTrue(manager.isReady());
    }

    @Test
    public void retrieveKsnGivesTheSwipersKsn() {
        connect();
        Readers.Results ksn = new Readers.Results();
        manager.getConfigurationManager().retrieveKSN(ksn);

        assertEquals(ResponseCode.Success, ksn.get().get(ResponseKey.ResponseCode));
        assertEquals(swiper.ksn(), ksn.get().get(ResponseKey.KSN));
    }

    @Test
    public void swipeGivesCardDataWithTheNextKsn() {
        connect();
        String previousKsn = swiper.ksn();
        // Starts waiting before the swipe, so the manager is listening when the card goes through.
        Readers.Results swipe = waitForSwipe();
        swiper.swipe("4761739001010010", "2512", "UAT USA/TEST CARD 04");

        Map<ResponseKey, Object> card = swipe.get();
        assertEquals(ResponseCode.Success, card.get(ResponseKey.ResponseCode));
        assertTrue(swipe.progress.contains(ProgressMessage.SwipeDetected));
        // Masked PAN: the first six and last four digits kept and the six between replaced by X,
        // 476173 + XXXXXX + 0010.
        assertEquals("476173XXXXXX0010", card.get(ResponseKey.PAN));
        assertEquals("UAT USA/TEST CARD 04", card.get(ResponseKey.CardHolderName));
        assertEquals("2512", card.get(ResponseKey.CardExpDate));
        // Together with the next check: the KSN reported is the swiper's current one and differs
        // from the one before the swipe, so the swipe moved the swiper to a new KSN.
        assertEquals(swiper.ksn(), card.get(ResponseKey.KSN));
        assertNotEquals(previousKsn, card.get(ResponseKey.KSN));
        // Uppercase hex in whole 16-character blocks, at least one.
        assertTrue(card.get(ResponseKey.EncryptedTrack).toString().matches("([0-9A-F]{16})+"));
        assertTrue(card.get(ResponseKey.PackedEncryptedTrack).toString().startsWith("$77$"));
    }

    @Test
    public void unreadableSwipeGivesTheSwipeFailError() {
        connect();
        Readers.Results swipe = waitForSwipe();
        swiper.swipeUnreadable();

        assertEquals(ResponseCode.Error, swipe.get().get(ResponseKey.ResponseCode));
        assertEquals(ErrorCode.G4X_DECODE_SWIPE_FAIL, swipe.get().get(ResponseKey.ErrorCode));
    }

    /** Initializes the device manager and plugs the swiper in; it connects once the swiper answers. */
    private void connect() {
        final boolean[] connected = {false};
        // Initialized before the plug-in; await then runs the main looper until onConnected, for
        // about three seconds at most.
        manager.initialize(RuntimeEnvironment.getApplication(), Readers.connecting(connected));
        swiper.plugIn(RuntimeEnvironment.getApplication());
        Readers.await(() -> connected[0]);
    }

    private Readers.Results waitForSwipe() {
        Readers.Results swipe = new Readers.Results();
        manager.getTransactionManager().waitForMagneticCardSwipe(swipe);
        // Returns only once the manager reports it is waiting for a swipe; the same Results keeps
        // collecting progress and the final response.
        Readers.await(() -> swipe.progress.contains(ProgressMessage.WaitingforCardSwipe));
        return swipe;
    }
}
