package device;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import app.callback2.CardReaderListener;
import app.callback2.DeviceListener;
import app.callback2.StatusCallback;
import app.device.ResponseKey;
import app.reader.api.ReaderDevice;
import app.reader.api.ReaderFactory;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.data.Device;

/** Test helpers: wait for the reader's background work, and collect what a listener hears. */
public final class Readers {

    private Readers() {
    }

    /** Runs the main looper until the condition holds; readers open and download on other threads. */
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!done.getAsBoolean()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** What a command reports: its progress and its result. */
    public static final class Results implements CardReaderListener {
        public final List<ProgressMessage> progress = new ArrayList<ProgressMessage>();
        public final List<String> messages = new ArrayList<String>();
        public Map<ResponseKey, Object> response;

        @Override
        public void onMessage(ProgressMessage status, String message) {
            progress.add(status);
            messages.add(message);
        }

        @Override
        public void onSettings(Map<ResponseKey, Object> response) {
            this.response = response;
        }

        public Map<ResponseKey, Object> get() {
            await(() -> response != null);
            return response;
        }
    }

    /** Searches for the attached reader, activates what was found and opens it, as an app does. */
    public static ReaderDevice open(DeviceType type) {
        final List<Device> found = new ArrayList<Device>();
        final boolean[] connected = {false};
        ReaderDevice reader = ReaderFactory.create(type);
        reader.connect(RuntimeEnvironment.getApplication(), false, 1000L, collecting(found));
        reader.getApi().activateReader(found.get(0));
        reader.open(RuntimeEnvironment.getApplication(), connecting(connected));
        await(() -> connected[0]);
        return reader;
    }

    /** A status callback that sets connected[0] once the reader is connected. */
    public static StatusCallback connecting(final boolean[] connected) {
        return new StatusCallback() {
            @Override
            public void onConnected() {
                connected[0] = true;
            }

            @Override
            public void onError(String message) {
            }

            @Override
            public void onClose() {
            }
        };
    }

    /** A search listener that adds each device found to found. */
    public static DeviceListener collecting(final List<Device> found) {
        return new DeviceListener() {
            @Override
            public void onDisconnect() {
            }

            @Override
            public void onCardData(Device device) {
                found.add(device);
            }
        };
    }
}
