/*
 * Robolectric tests that drive the reader device API, the ReaderDevice with its ReaderApi and
 * protocol, against a simulated reader attached before each test. They cover connecting and
 * reading the battery, loading AIDs and a public key, a chip transaction through its start, online
 * and completion stages, a swipe, and a timeout once the reader stops answering. Commands go
 * through send, which builds the parameter map and returns at once, and each test reads answers
 * with Readers.Results.get, which runs the main looper until a response arrives.
 */
package device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.landicorp.emv.comm.api.SimulatedReader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.device.CardEntryMode;
import app.device.DataObjectType;
import app.device.DeviceCommand;
import app.device.ErrorCode;
import app.device.ResponseCode;
import app.device.ResponseKey;
import app.reader.api.ReaderApi;
import app.reader.api.ReaderDevice;
import app.terminal.config.KeyBlock;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LandiReaderTest {

    /**
     * Attached anew before each test; tests change it (battery level, inserted or swiped card,
     * answering) to steer the reader.
     */
    private SimulatedReader simulated;

    /**
     * A new card on each call, with one application; the dip and swipe tests compare its PAN,
     * expiry and name with what the reader reports.
     */
    private static SimulatedReader.Card visa() {
        return new SimulatedReader.Card("4761739001010010", "2512", "UAT USA/TEST CARD 04").withApplication("A0000000031010", "VISA CREDIT");
    }

    @Before
    public void attachReader() {
        // Must come before Readers.open, whose found.get(0) needs the search to report a device.
        simulated = SimulatedReader.attach("RP750x");
    }

    @Test
    public void connectsAndReadsTheBattery() {
        simulated.setBatteryLevel(63);
        ReaderDevice reader = Readers.open(DeviceType.RP750x);

        Readers.Results battery = new Readers.Results();
        reader.getBatteryInfo(battery);

        assertTrue(reader.isConnected());
        assertEquals(ResponseCode.Success, battery.get().get(ResponseKey.ResponseCode));
        // The level set on the simulated reader before opening comes back unchanged.
        assertEquals(63, battery.get().get(ResponseKey.BatteryLevel));
    }

    @Test
    public void loadsAidsInBatchesAndPublicKeys() {
        ReaderDevice reader = Readers.open(DeviceType.RP750x);
        ReaderApi api = reader.getApi();
        Set<ApplicationIdentifier> aids = new LinkedHashSet<ApplicationIdentifier>();
        // 27 AIDs with suffixes 00 to 1A in hex: for i = 26, %02X gives 1A, so the last AID is
        // A00000001A, the one the card inserted below carries.
        for (int i = 0; i < 27; i++) {
            // LinkedHashSet keeps insertion order, so that AID is last in the submitted set.
            aids.add(new ApplicationIdentifier(String.format("A0000000%02X", i), "1010", "0096", "0096", "01", "01"));
        }
        Readers.Results clearedAids = new Readers.Results();
        Readers.Results loadedAids = new Readers.Results();
        Readers.Results clearedKeys = new Readers.Results();
        Readers.Results loadedKey = new Readers.Results();
        api.clearAidsList(clearedAids);
        api.submitAids(aids, loadedAids);
        api.clearPublicKeys(clearedKeys);
        api.submitPublicKey(new KeyBlock("A000000003", "92", "C0FFEE00112233445566778899AABBCCDDEEFF", "03"), loadedKey);

        // get waits for each response in turn, so all four commands must have answered.
        for (Readers.Results results : Arrays.asList(clearedAids, loadedAids, clearedKeys, loadedKey)) {
            assertEquals(ResponseCode.Success, results.get().get(ResponseKey.ResponseCode));
        }
        // the 27th AID went in the second batch: the reader selects a card of that application
        api.configureAmountDol(new ArrayList<ResponseKey>(Arrays.asList(ResponseKey.ApplicationIdentifier)), new Readers.Results());
        simulated.insertCard(new SimulatedReader.Card("5413330089010012", "2612", "TEST/CARD").withApplication("A00000001A1010", "LAST"));
        Map<ResponseKey, Object> start = start(reader);
        assertEquals("A00000001A1010", start.get(ResponseKey.ApplicationIdentifier));
    }

    @Test
    public void dipTransactionGivesCardDataKsnAndCryptograms() {
        ReaderDevice reader = Readers.open(DeviceType.RP750x);
        ReaderApi api = reader.getApi();
        api.submitAids(new LinkedHashSet<ApplicationIdentifier>(Arrays.asList(new ApplicationIdentifier("A000000003", "1010", "0096", "0096", "01", "01"))), new Readers.Results());
        // These lists choose the tags each stage returns: the amount stage gives PAN, name and
        // label, the online stage the amount and cryptogram data, and the response stage the final
        // cryptogram data and authorization code.
        api.configureAmountDol(keys(ResponseKey.PAN, ResponseKey.CardHolderName, ResponseKey.ApplicationLabel), new Readers.Results());
        api.configureOnlineDol(keys(ResponseKey.AmountAuthorizedNumeric, ResponseKey.CryptogramInformationData, ResponseKey.ApplicationCryptogram), new Readers.Results());
        api.configureResponseDol(keys(ResponseKey.CryptogramInformationData, ResponseKey.AuthorizationResponseCode), new Readers.Results());

        // send returns at once; the card is inserted afterwards, and started.get() then waits for
        // the reader's amount-stage answer.
        Readers.Results started = send(reader, DeviceCommand.EMVStartTransaction, ResponseKey.TransactionCurrencyCode, "0840",
                ResponseKey.TransactionType, "00", ResponseKey.TransactionDate, "251231");
        simulated.insertCard(visa());
        Map<ResponseKey, Object> card = started.get();
        assertEquals(DataObjectType.CONTACT_AMOUNT_DOL, card.get(ResponseKey.ResponseType));
        // The chip PAN comes back right-padded with FFFF to 20 characters, unlike the swipe's bare
        // 16 digits below.
        assertEquals("4761739001010010FFFF", card.get(ResponseKey.PAN));
        assertEquals("UAT USA/TEST CARD 04", card.get(ResponseKey.CardHolderName));
        assertEquals("VISA CREDIT", card.get(ResponseKey.ApplicationLabel));

        Map<ResponseKey, Object> online = send(reader, DeviceCommand.EMVTransactionData, ResponseKey.AmountAuthorizedNumeric, "000000001000").get();
        assertEquals(DataObjectType.CONTACT_ONLINE_DOL, online.get(ResponseKey.ResponseType));
        assertEquals("80", online.get(ResponseKey.CryptogramInformationData));
        // Only lengths and a prefix are checked here, not values: 16 characters of cryptogram and
        // a 20-character KSN.
        assertEquals(16, online.get(ResponseKey.ApplicationCryptogram).toString().length());
        assertEquals(20, online.get(ResponseKey.KSN).toString().length());
        assertTrue(online.get(ResponseKey.PackedEncryptedTrack).toString().startsWith("$77$"));

        Map<ResponseKey, Object> done = send(reader, DeviceCommand.EMVCompleteTransaction, ResponseKey.ResultofOnlineProcess, "01",
                ResponseKey.AuthorizationResponseCode, "3030").get();
        assertEquals("40", done.get(ResponseKey.CryptogramInformationData));
        // The KSN must stay the same from the online stage to completion.
        assertEquals(online.get(ResponseKey.KSN), done.get(ResponseKey.KSN));
    }

    @Test
    public void swipeGivesTrackDataWithKsn() {
        ReaderDevice reader = Readers.open(DeviceType.RP750x);
        // The card is swiped before any command is sent; the start command's answer is then the
        // magnetic data.
        simulated.swipeCard(visa());

        Map<ResponseKey, Object> swipe = start(reader);

        assertEquals(DataObjectType.MAGNETIC_CARD_DATA, swipe.get(ResponseKey.ResponseType));
        assertEquals(CardEntryMode.MagneticStripe, swipe.get(ResponseKey.CardType));
        assertEquals("4761739001010010", swipe.get(ResponseKey.PAN));
        assertEquals("UAT USA/TEST CARD 04", swipe.get(ResponseKey.CardHolderName));
        assertEquals("2512", swipe.get(ResponseKey.CardExpDate));
        assertNotNull(swipe.get(ResponseKey.Track2Data));
        assertEquals(20, swipe.get(ResponseKey.KSN).toString().length());
        assertTrue(swipe.get(ResponseKey.PackedEncryptedTrack).toString().startsWith("$77$"));
    }

    @Test
    public void readerThatStopsAnsweringTimesOut() {
        ReaderDevice reader = Readers.open(DeviceType.RP750x);
        // Turned off only after open, so connecting works and just the battery request goes
        // unanswered.
        simulated.setAnswering(false);

        Readers.Results battery = new Readers.Results();
        reader.getBatteryInfo(battery);
        // Moves the main looper's clock 11 seconds ahead, running the delayed tasks due by then,
        // so the reader's timeout must fall within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        assertEquals(ResponseCode.Error, battery.get().get(ResponseKey.ResponseCode));
        assertEquals(ErrorCode.ReaderTimeout, battery.get().get(ResponseKey.ErrorCode));
    }

    private static ArrayList<ResponseKey> keys(ResponseKey... keys) {
        // Copied into an ArrayList, the type the configure calls take.
        return new ArrayList<ResponseKey>(Arrays.asList(keys));
    }

    private static Map<ResponseKey, Object> start(ReaderDevice reader) {
        // The same start parameters as the dip test; waits for the first response.
        return send(reader, DeviceCommand.EMVStartTransaction, ResponseKey.TransactionCurrencyCode, "0840",
                ResponseKey.TransactionType, "00", ResponseKey.TransactionDate, "251231").get();
    }

    /**
     * values alternate key and value: an odd count throws ArrayIndexOutOfBoundsException, a
     * non-ResponseKey in a key slot throws ClassCastException, and a repeated key keeps the later
     * value; callers call get on the result to wait.
     */
    private static Readers.Results send(ReaderDevice reader, DeviceCommand command, Object... values) {
        Map<ResponseKey, Object> params = new HashMap<ResponseKey, Object>();
        // The command shares the map under ResponseKey.Command, so a pair in values with that key
        // would replace it.
        params.put(ResponseKey.Command, command);
        for (int i = 0; i < values.length; i += 2) {
            params.put((ResponseKey) values[i], values[i + 1]);
        }
        Readers.Results results = new Readers.Results();
        reader.getProtocol().sendCommand(params, results);
        return results;
    }
}
