package com.landicorp.emv.comm.api;

import android.content.Context;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Landi comm library (a device SDK, not served). There is one manager per
 * channel, and every manager talks to the {@link SimulatedReader} of this process.
 */
public class CommunicationManagerBase {

    public enum DeviceCommunicationChannel { AUDIOJACK, BLUETOOTH, USB_HID, USB_TLV }

    public enum CommunicationMode { MODE_DUPLEX }

    public enum SearchMode { AUDIOJACK_BLUETOOTH_USB }

    public interface DeviceSearchListener {
        void discoverOneDevice(DeviceInfo device);

        void discoverComplete();
    }

    private static final Map<DeviceCommunicationChannel, CommunicationManagerBase> managers =
            new EnumMap<DeviceCommunicationChannel, CommunicationManagerBase>(DeviceCommunicationChannel.class);

    private final DeviceCommunicationChannel channel;
    private volatile boolean connected;

    protected CommunicationManagerBase(DeviceCommunicationChannel channel) {
        this.channel = channel;
    }

    public static synchronized CommunicationManagerBase getInstance(DeviceCommunicationChannel channel, Context context) {
        CommunicationManagerBase manager = managers.get(channel);
        if (manager == null) {
            manager = channel == DeviceCommunicationChannel.AUDIOJACK ? AudioJackManager.create() : new CommunicationManagerBase(channel);
            managers.put(channel, manager);
        }
        return manager;
    }

    /** A reader was attached in place of the last one: its connections are gone. */
    static synchronized void dropAll() {
        managers.clear();
    }

    public static String getLibVersion() {
        return "simulated-1.0";
    }

    /** Reports the simulated reader when it is attached, then ends the search. */
    public static void searchDevices(DeviceSearchListener listener, SearchMode mode, Context context, Long timeoutMs) {
        SimulatedReader reader = SimulatedReader.get();
        if (reader.isAttached()) {
            listener.discoverOneDevice(new DeviceInfo(reader.getChannel(), reader.getName(), reader.getIdentifier()));
        }
        listener.discoverComplete();
    }

    public static void stopSearchDevices() {
    }

    public int openDevice(String name, CommunicationCallBack callback, CommunicationMode mode) {
        return openDevice(name, null, callback, mode);
    }

    /** 0 when the simulated reader is reachable on this channel under that name, -1 otherwise. */
    public int openDevice(String name, CommParameter parameter, CommunicationCallBack callback, CommunicationMode mode) {
        connected = SimulatedReader.get().accepts(channel, name);
        return connected ? 0 : -1;
    }

    /** Non-zero when the device is closed or still busy with an earlier exchange. */
    public int exchangeData(List<Byte> data, long timeoutMs, CommunicationCallBack callback) {
        if (!connected) {
            return -1;
        }
        byte[] bytes = new byte[data.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = data.get(i);
        }
        return SimulatedReader.get().exchange(bytes, timeoutMs, callback);
    }

    public int exchangeData(List<Byte> data, long timeoutMs) {
        return exchangeData(data, timeoutMs, null);
    }

    public void cancelExchange() {
        SimulatedReader.get().cancel();
    }

    public void closeDevice() {
        connected = false;
        SimulatedReader.get().drop();
    }

    public boolean isConnected() {
        return connected;
    }

    public void downLoad(String unsFilePath, DownloadCallback callback) {
        SimulatedReader.get().download(unsFilePath, connected, callback);
    }
}
