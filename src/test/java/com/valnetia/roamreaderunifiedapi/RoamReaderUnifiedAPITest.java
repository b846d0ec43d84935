/*
 * Robolectric tests of the SDK's entry class. One checks that getDeviceManager hands back the same
 * instance that ReaderFactory.create gives for the audio-jack reader type, then drives it through
 * search, activation and connection by plugging the simulated reader in, and reads battery and
 * capabilities. The other writes a small firmware file whose header names a newer version than the
 * reader's, checks that an update is judged required, and downloads it, recording the progress
 * reported along the way.
 */
package com.valnetia.roamreaderunifiedapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.landicorp.emv.comm.api.SimulatedReader;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.device.ResponseCode;
import app.device.ResponseKey;
import app.reader.api.ReaderFactory;
import app.terminal.config.ReaderInfo;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.data.Device;
import device.Readers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoamReaderUnifiedAPITest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void rp350xDeviceManagerDrivesTheAudioJackReader() {
        SimulatedReader simulated = SimulatedReader.attach("RP350x");
        DeviceManager manager = RoamReaderUnifiedAPI.getDeviceManager(DeviceType.RP350x);
        // assertSame: both calls must give the one instance, not equal copies.
        assertSame(ReaderFactory.create(DeviceType.RP350x), manager);

        final List<Device> found = new ArrayList<Device>();
        manager.searchDevices(RuntimeEnvironment.getApplication(), Readers.collecting(found));
        // found.get(0) right after searchDevices needs the search to have reported a device before
        // returning, or it throws IndexOutOfBoundsException.
        manager.getConfigurationManager().activateDevice(found.get(0));
        final boolean[] connected = {false};
        manager.initialize(RuntimeEnvironment.getApplication(), Readers.connecting(connected));
        // The manager was initialized first and connects only once the reader is plugged in; await
        // polls the main looper for about three seconds at most.
        simulated.plugIntoAudioJack(RuntimeEnvironment.getApplication());
        Readers.await(() -> connected[0]);

        Readers.Results battery = new Readers.Results();
        Readers.Results capabilities = new Readers.Results();
        manager.getBatteryStatus(battery);
        manager.getConfigurationManager().getDeviceCapabilities(capabilities);

        assertEquals(DeviceType.RP350x, found.get(0).getDeviceType());
        assertTrue(manager.isReady());
        // 80 comes from the simulated reader itself, since this test sets no battery level.
        assertEquals(80, battery.get().get(ResponseKey.BatteryLevel));
        assertEquals("RP350XSIM0001", capabilities.get().get(ResponseKey.InterfaceDeviceSerialNumber));
    }

    @Test
    public void firmwareDownloadReportsProgressToCompletion() throws Exception {
        SimulatedReader.attach("RP750x");
        Readers.open(DeviceType.RP750x);
        DeviceManager manager = RoamReaderUnifiedAPI.getDeviceManager(DeviceType.RP750x);
        String installed = version("0101");
        File uns = folder.newFile("update.uns");
        // File layout written here: the 64-character header, a 4-byte big-endian length of 3000,
        // then 3000 zero bytes; writeBytes keeps only the low byte of each character.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(uns))) {
            out.writeBytes(version("0102"));
            out.writeInt(3000);
            out.write(new byte[3000]);
        }
        ReaderInfo reader = new ReaderInfo.ReaderVersionBuilder("RP750X").withApplicationVersions(Arrays.asList(installed)).build();
        // The file's header carries version 0102 and the reader reports 0101, so an update is
        // required.
        assertTrue(RoamReaderUnifiedAPI.isUpdateRequired(uns.getPath(), reader));

        Readers.Results update = new Readers.Results();
        manager.updateFirmware(uns.getPath(), update);

        assertEquals(ResponseCode.Success, update.get().get(ResponseKey.ResponseCode));
        // Three UpdatingFirmware reports arrive for the 3000 bytes, and the third message reads
        // 3/3.
        assertEquals(Arrays.asList(ProgressMessage.UpdatingFirmware, ProgressMessage.UpdatingFirmware, ProgressMessage.UpdatingFirmware), update.progress);
        assertEquals("3/3", update.messages.get(2));
    }

    /** A 64-character file version: platform, sub-platform, file type, customer, level F, serial, version. */
    private static String version(String version) {
        // %-64s pads on the right with spaces up to 64 characters; text longer than that would not
        // be cut and would break the fixed width.
        return String.format("%-64s", "RP750 MAIN APP01CU01 F 001      " + version + " 0000 01");
    }
}
