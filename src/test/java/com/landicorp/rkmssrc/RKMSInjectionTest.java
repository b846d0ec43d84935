/*
 * Runs the remote key injection job end to end under Robolectric: a KeyServer is started, the
 * simulated reader is told its address, the reader is opened through Readers.open, and the job
 * runs through the Bluetooth communication manager. Success is a result of 0, with one injection
 * counted at the server and one key at the reader.
 */
package com.landicorp.rkmssrc;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.landicorp.emv.comm.api.SimulatedReader;
import com.landicorp.rkms.KeyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import device.Readers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RKMSInjectionTest {

    @Test
    public void injectionCompletesAgainstTheKeyServerTheReaderReports() throws Exception {
        KeyServer server = KeyServer.start();
        SimulatedReader simulated = SimulatedReader.attach("RP750x");
        simulated.setKeyServer(server.address());
        Readers.open(DeviceType.RP750x);
        CommunicationManagerBase manager = CommunicationManagerBase.getInstance(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH, RuntimeEnvironment.getApplication());

        RKMSInjection injection = new RKMSInjection();
        byte result = injection.InjectionJob(manager, "EVVIVEL");
        // Closed only after InjectionJob has returned its result; the server's count is still read
        // afterwards.
        server.close();

        assertEquals(0, result);
        assertEquals(1, server.getCompletedInjections());
        assertEquals(1, simulated.getInjectedKeyCount());
    }
}
