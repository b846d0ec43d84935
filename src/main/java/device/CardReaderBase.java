/*
 * Drives card readers through the comm library's CommunicationManagerBase. Each public request
 * builds a hex command string and sends it through a new CardReaderConnection with a fresh
 * CommandHandler, whose callbacks parse the reply bytes into ResponseKey maps for the listener.
 * Opening and closing run on AsyncTasks, and their outcome goes to the StatusCallback registered
 * for activation. State shared across calls ties it together: the channel picked by
 * activateReader, the DOL field lists the parsers use to slice replies, the card session holding
 * KSN and encrypted track, and the RP350x AID-selection fields. Listeners hear nothing until open
 * or openWithSettings sets activated, and reset clears it again.
 */
package device;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import app.reader.api.BaseReader;
import app.reader.api.ReaderApi;
import app.reader.api.ReaderCallback;
import app.reader.api.ReaderFactory;
import app.callback2.CardReaderListener;
import app.callback2.CompletionCallback;
import app.callback2.StatusCallback;
import app.terminal.config.CommSettings;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;
import app.terminal.config.KeyBlock;
import com.valnetia.roamreaderunifiedapi.data.CertificateFilesVersionInfo;
import app.terminal.config.KeyContainer;
import app.terminal.config.ReaderInfo;
import com.valnetia.roamreaderunifiedapi.data.Device;
import app.device.CardEntryMode;
import app.device.ConnectionType;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import app.device.DataObjectType;
import app.device.DeviceCommand;
import app.device.ErrorCode;
import app.device.FieldFormat;
import app.device.Language;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import app.device.ResponseCode;
import app.device.ResponseKey;
import app.reader.api.SecurityState.SecurityLevel;
import com.cardreader.sdk.util.ByteUtils;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import com.landicorp.emv.comm.api.AudioJackManager;
import com.landicorp.emv.comm.api.CommunicationCallBack;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.landicorp.emv.comm.api.DownloadCallback;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * getType(), called throughout, picks the reader-specific branches. The class itself serves as
 * both the ReaderApi and the ReaderCallback handed out by getApi and getProtocol.
 */
public abstract class CardReaderBase extends BaseReader implements ReaderApi, ReaderCallback {
    private static final String LOG_TAG = "f";
    /**
     * findKnownAid matches these on the getAID() string alone, so priority and label are left
     * null. On RP350x, a match in an AID list makes onResponse select that AID itself. A match
     * also stops the priority-based hold-back of a single amount-DOL AID.
     */
    private static final Set<ApplicationIdentifier> KNOWN_AIDS = new HashSet<ApplicationIdentifier>();

    static {
        KNOWN_AIDS.add(new ApplicationIdentifier("A0000001524010", null, null));
        KNOWN_AIDS.add(new ApplicationIdentifier("A0000000042203", null, null));
        KNOWN_AIDS.add(new ApplicationIdentifier("A0000000980840", null, null));
    }

    /**
     * Current channel object; closeDevice and releaseAudioResources set it to null, and
     * restartInUsbTlvMode replaces it with a new instance for the new channel. Most users check
     * for null first, but the RP450c HID path in OpenDeviceTask.onPostExecute calls it directly.
     */
    protected CommunicationManagerBase device;
    protected boolean ready;
    /**
     * Optional communication parameters stored by openWithSettings. When present, openDevice
     * passes their getCommParameter() value to the device; reset clears them.
     */
    protected CommSettings readerConfig;
    /**
     * True once the command at ordinal 45 has been sent (see onCommandSent). A timeout or failure
     * of EnableRkiMode sets it back to false.
     */
    protected boolean rkiMode;

    protected final HeadsetReceiver headsetReceiver = new HeadsetReceiver();
    /**
     * Link-level listener given to every openDevice call. Errors close the device through
     * startCloseDevice, and received data refreshes the activity time.
     */
    protected final ConnectionHandler connectionHandler = new ConnectionHandler();

    /**
     * Stored by setListener. CloseDeviceTask.onPostExecute calls done() on it once and then clears
     * it, so a second close finds it null.
     */
    private CompletionCallback completionCallback;
    /**
     * Follows the ACTION_HEADSET_PLUG state from HeadsetReceiver. CloseDeviceTask passes its error
     * message on only while this is true, and choosing Bluetooth in activateReader clears it.
     */
    private boolean headsetPlugged;
    private Device activation;
    /**
     * Gate for all listener delivery: notifyResult and notifyProgress return early while it is
     * false. open sets it and reset clears it, so after setListener or release every result is
     * dropped until the next open.
     */
    private boolean activated;
    /**
     * Receives connected, closed and error events, which OpenDeviceTask and CloseDeviceTask report
     * through notifyActivationResult.
     */
    protected StatusCallback activationCallback;
    private OpenDeviceTask openTask;
    private CloseDeviceTask closeTask;
    /**
     * KSN and encrypted track from the last card data of the current transaction.
     * EMVStartTransaction and reset clear it. Later steps of one transaction therefore reuse the
     * first KSN seen, while a new transaction never inherits an old one.
     */
    private CardSession cardSession;
    /**
     * Parsed ReadVersion and ReadCapabilities results. readCapabilities answers from
     * capabilitiesInfo without talking to the reader, and clearCachedResponses drops both on reset
     * and on every activation result.
     */
    private EnumMap<ResponseKey, Object> readVersionInfo;
    private EnumMap<ResponseKey, Object> capabilitiesInfo;
    /**
     * Queues of AIDs still to be sent. submitAids and submitContactlessAIDList fill them from the
     * caller's set, and drainAidBatch removes one batch from the front per command.
     */
    private List<ApplicationIdentifier> contactAids;
    private List<ApplicationIdentifier> contactlessAids;
    /**
     * Ordered field lists that parseFields walks position by position, so each must match the DOL
     * configured on the reader. After their setters run, the contact response and online lists end
     * with KSN and EncryptedTrack on RP350x. setAmountDolFields only ever removes those two keys.
     */
    protected List<ResponseKey> amountDolFields;
    protected List<ResponseKey> responseDolFields;
    protected List<ResponseKey> onlineDolFields;
    protected List<ResponseKey> contactlessResponseDolFields;
    protected List<ResponseKey> contactlessOnlineDolFields;
    /**
     * RP350x-only state for automatic and held-back AID selection; see onResponse and
     * sendCommand.
     */
    private boolean aidSelectionPending;
    /**
     * RP350x hold-back state: pendingAid is the AID offered to the caller in place of the reader's
     * amount-DOL reply, and pendingResponse is that raw reply. A matching
     * EMVFinalApplicationSelection replays the reply without talking to the reader. The replay and
     * EMVTransactionStop both clear the pair.
     */
    private String pendingAid;
    private byte[] pendingResponse = null;
    protected Context context;
    /**
     * System.nanoTime() of the last reply, failure, received frame or successful open;
     * isIdleTooLong measures from it. The initial -1 means nothing has happened yet.
     */
    private long lastActivityNanos = -1;
    /**
     * Per-command timeout handed to each CardReaderConnection; setCommandTimeout converts
     * milliseconds to whole seconds.
     */
    protected int timeoutSeconds = 10;
    /**
     * Last open or close outcome. isConnected is true only for OPEN_DEVICE_SUCCESS, and
     * CloseDeviceTask sets it back to OPEN_DEVICE_FAILED.
     */
    protected OpenDeviceResult deviceStatus = OpenDeviceResult.OPEN_DEVICE_FAILED;
    /**
     * Transport used when a device instance is created. activateReader picks it from the
     * connection type, and reset returns it to the audio jack. CloseDeviceTask branches on it, and
     * restartInUsbTlvMode switches it to USB_TLV.
     */
    protected CommunicationManagerBase.DeviceCommunicationChannel channel = CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK;
    /**
     * True from the send of EMVStartTransaction until its reply, failure or timeout. cancelWait
     * only cancels an exchange while it is set.
     */
    protected boolean commandPending;

    protected abstract boolean isPinPadSupported();
    protected abstract boolean isEncryptionSupported();

    /**
     * Second stage of the RP450c USB start-up: after the HID open has sent its boot command, the
     * HID channel is closed and a new USB_TLV instance is opened. The new OpenDeviceTask has no
     * callback, so its result reaches the activation listener. Because the channel is now USB_TLV,
     * it does not restart a second time.
     */
    private void restartInUsbTlvMode() {
        device.closeDevice();
        LogUtils.write(LOG_TAG, "Close device in HID mode");
        channel = CommunicationManagerBase.DeviceCommunicationChannel.USB_TLV;
        device = CommunicationManagerBase.getInstance(channel, context);
        new OpenDeviceTask(null).start();
    }

    /**
     * Forces the next readCapabilities to query the reader again instead of answering from the
     * cache.
     */
    private void clearCachedResponses() {
        capabilitiesInfo = null;
        readVersionInfo = null;
    }

    private CommunicationManagerBase.DeviceCommunicationChannel getChannel() {
        return this.channel;
    }

    /**
     * Frees the audio resources of an audio-jack instance. A device of another class fails the
     * cast, which is caught and logged, and device is cleared either way.
     */
    private void releaseAudioResources() {
        if (device != null) {
            try {
                AudioJackManager deviceTmp = (AudioJackManager) device;
                deviceTmp.closeAudioResource();
            } catch (Exception e) {
                LogUtils.write(LOG_TAG, e);
            }
            device = null;
        }
    }

    /**
     * Closes and drops the instance; with no device it only logs.
     */
    private void closeDevice() {
        LogUtils.write(LOG_TAG, "closeDevice");
        if (device != null) {
            device.closeDevice();
            device = null;
        }
    }

    /**
     * Cancels only while a transaction start is waiting for the reader; at any other time it only
     * logs.
     */
    private void cancelWait() {
        LogUtils.write(LOG_TAG, "cancelWait");
        if (commandPending) {
            if (device != null) {
                device.cancelExchange();
            }
        }
    }

    /**
     * Name passed to openDevice; null until activateReader has stored a Device.
     */
    protected String getDeviceName() {
        return (activation != null) ? activation.getName() : null;
    }

    /**
     * Raises the music stream one step per missing level. With a maximum of 15 and a current
     * volume of 9, ADJUST_RAISE is sent 6 times. It reads the context field, which must already be
     * set.
     */
    protected void maximizeVolume() {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
        for (int i = 0; i < (maxVolume - currentVolume); i++) {
            manager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_VIBRATE);
        }
    }

    /**
     * Returns the reader to an idle state: audio-jack channel, no comm settings, no card session,
     * listener delivery off and no cached responses. It does not close the device or clear the DOL
     * lists, AID queues or RP350x pending fields.
     */
    public boolean reset() {
        channel = CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK;
        readerConfig = null;
        cardSession = null;
        activated = false;
        clearCachedResponses();
        return true;
    }

    protected void markActivity() {
        lastActivityNanos = System.nanoTime();
    }

    /**
     * 170 * 1000 * 1000 stays within int range (170,000,000) before the long multiply, giving
     * 170,000,000,000 ns, or 170 seconds since markActivity. Every CardReaderConnection.open
     * receives the result.
     */
    protected boolean isIdleTooLong() {
        final long INACTIVITY_NANOS = 170 * 1000 * 1000 * 1000L;
        return System.nanoTime() - lastActivityNanos > INACTIVITY_NANOS;
    }

    /**
     * Reads the certificate version block as ten fixed 64-byte UTF-8 fields at offsets 0, 64 and
     * so on up to 576, so a full reply is 640 bytes.
     */
    private EnumMap<ResponseKey, Object> parseCertificateVersions(byte[] output) {
        final EnumMap<ResponseKey, Object> results = new EnumMap<ResponseKey, Object>(ResponseKey.class);
        final CertificateFilesVersionInfo.Builder builder = new CertificateFilesVersionInfo.Builder();
        try {
            // A reply of 448 bytes or less yields an error result with
            // CertificateFilesVersionInfoNotAvailable and no version info.
            final boolean isExtended = (output.length > 448);
            if (!isExtended) {
                results.put(ResponseKey.ResponseCode, ResponseCode.Error);
                results.put(ResponseKey.ErrorCode, ErrorCode.CertificateFilesVersionInfoNotAvailable);
                return results;
            }

            builder.flrcVersion(readUtf8(output, 0, 64));
            builder.fsrcVersion(readUtf8(output, 64, 64));
            builder.alrcVersion(readUtf8(output, 128, 64));
            builder.asrcVersion(readUtf8(output, 192, 64));
            builder.brcVersion(readUtf8(output, 256, 64));
            builder.ercVersion(readUtf8(output, 320, 64));
            builder.tarcVersion(readUtf8(output, 384, 64));
            if (isExtended) {
                // Only the last three fields lose non-ASCII characters and surrounding whitespace;
                // the first seven keep any padding.
                builder.imsRootCa(stripNonAscii(readUtf8(output, 448, 64)));
                builder.rkmsSigningCertificate(stripNonAscii(readUtf8(output, 512, 64)));
                builder.rkmsEncryptionCertificate(stripNonAscii(readUtf8(output, 576, 64)));
            }
            results.put(ResponseKey.CertificateFilesVersionInfo, builder.build());
        } catch (Exception e) {
            LogUtils.write(LOG_TAG, e);
        }
        return results;
    }

    private EnumMap<ResponseKey, Object> parseKeyMappingInfo(byte[] output) {
        final EnumMap<ResponseKey, Object> results = new EnumMap<ResponseKey, Object>(ResponseKey.class);
        results.put(ResponseKey.KeyMappingInfo, new KeyContainer(output));
        return results;
    }

    /**
     * Reads 18 counters of 4 bytes each in a fixed order from offset 0, so a complete reply holds
     * 72 bytes. ByteUtils.toInt turns each one into an int.
     */
    private EnumMap<ResponseKey, Object> parseDeviceStatistics(byte[] output) {
        final EnumMap<ResponseKey, Object> results = new EnumMap<ResponseKey, Object>(ResponseKey.class);

        final int byteStreamLength = 4;
        final byte[] statData = new byte[byteStreamLength];

        int currentIndex = 0;
        int deviceStatistic = -1;
        try {
            currentIndex = 0;
            System.arraycopy(output, currentIndex, statData, 0, statData.length);
            deviceStatistic = ByteUtils.toInt(statData);
            results.put(ResponseKey.SystemCountPowerON, deviceStatistic);

            currentIndex += statData.length;
            System.arraycopy(output, currentIndex, statData, 0, statData.length);
            deviceStatistic = ByteUtils.toInt(statData);
            results.put(ResponseKey.SystemCountKeyHit, deviceStatistic);

            currentIndex += statData.length;
            System.arraycopy(output, currentIndex, statData, 0, statData.length);
            deviceStatistic = ByteUtils.toInt(statData);
            results.put(ResponseKey.SystemCountTotalSwipes, deviceStatistic);

            currentIndex += statData.length;
            System.arraycopy(output, currentIndex, statData, 0, statData.length);
            deviceStatistic = ByteUtils.toInt(statData);
            results.put(ResponseKey.SystemCountAudioJackInsertions, deviceStatistic);

            currentIndex += statData.length;
            System.arraycopy(output, currentIndex, statData, 0, statData.length);
            deviceStatistic = ByteUtils.toInt(statData);
            results.put(ResponseKey.SystemCountUSBEvent, deviceStatistic);

            currentIndex += statData.length;
            System.arraycopy(output, currentIndex, statData, 0, statData.length);
            deviceStatistic = ByteUtils.toInt(statData);
            results.put(ResponseKey.SystemCountBadSwipes, deviceStatistic);

            currentIndex += statData.length;
            System.arraycopy(output, currentIndex, statData, 0, statData.length);
            deviceStatistic = ByteUtils.toInt(statData);
            results.put(ResponseKey.SystemCountFallbackSwipes, deviceStatistic);

            currentIndex += statData.length;
            System.arraycopy(output, currentIndex, statData, 0, statData.length);
            deviceStatistic = ByteUtils.toInt(statData);
            results.put(ResponseKey.SystemCountChipInsertions, deviceStatistic);

            currentIndex += statData.length;
            System.arraycopy(output, currentIndex, statData, 0, statData.length);
            deviceStatistic = ByteUtils.toInt(statData);
            results.put(ResponseKey.SystemCountPowerOnFailForChipCards, deviceStatistic);

            currentIndex += statData.length;
            System.arraycopy(output, currentIndex, statData, 0, statData.length);
            deviceStatistic = ByteUtils.toInt(statData);
            results.put(ResponseKey.SystemCountAPDUFailForChipCards, deviceStatistic);

            currentIndex += statData.length;
            System.arraycopy(output, currentIndex, statData, 0, statData.length);
            deviceStatistic = ByteUtils.toInt(statData);
            results.put(ResponseKey.SystemCountRFWupa, deviceStatistic);

            currentIndex += statData.length;
            System.arraycopy(output, currentIndex, statData, 0, statData.length);
            deviceStatistic = ByteUtils.toInt(statData);
            results.put(ResponseKey.SystemCountClessActivateFail, deviceStatistic);

            currentIndex += statData.length;
            System.arraycopy(output, currentIndex, statData, 0, statData.length);
            deviceStatistic = ByteUtils.toInt(statData);
            results.put(ResponseKey.SystemCountClessAPDUFail, deviceStatistic);

            currentIndex += statData.length;
            System.arraycopy(output, currentIndex, statData, 0, statData.length);
            deviceStatistic = ByteUtils.toInt(statData);
            results.put(ResponseKey.SystemCountCharges, deviceStatistic);

            currentIndex += statData.length;
            System.arraycopy(output, currentIndex, statData, 0, statData.length);
            deviceStatistic = ByteUtils.toInt(statData);
            results.put(ResponseKey.SystemCountBluetoothConnectionsLost, deviceStatistic);

            currentIndex += statData.length;
            System.arraycopy(output, currentIndex, statData, 0, statData.length);
            deviceStatistic = ByteUtils.toInt(statData);
            results.put(ResponseKey.SystemCountOutOfBattery, deviceStatistic);

            currentIndex += statData.length;
            System.arraycopy(output, currentIndex, statData, 0, statData.length);
            deviceStatistic = ByteUtils.toInt(statData);
            results.put(ResponseKey.SystemCountCompleteCharge, deviceStatistic);

            currentIndex += statData.length;
            System.arraycopy(output, currentIndex, statData, 0, statData.length);
            deviceStatistic = ByteUtils.toInt(statData);
            results.put(ResponseKey.SystemCountCommands, deviceStatistic);
        } catch (Exception e) {
            LogUtils.write("parseDeviceStatistics", e);
            results.put(ResponseKey.ResponseCode, ResponseCode.Error);
            results.put(ResponseKey.ErrorCode, ErrorCode.InvalidCommandResponse);
        }
        return results;
    }

    /**
     * Runs on the OpenDeviceTask background thread. It returns -1 when there is no device
     * instance; otherwise it returns the comm library's status code, which onPostExecute maps with
     * OpenDeviceResult.fromCode. Stored comm settings select the overload that carries them.
     */
    int openDevice() {
        if (device != null) {
            if (readerConfig != null) {
                return device.openDevice(getDeviceName(), readerConfig.getCommParameter(), connectionHandler, CommunicationManagerBase.CommunicationMode.MODE_DUPLEX);
            } else {
                return device.openDevice(getDeviceName(), connectionHandler, CommunicationManagerBase.CommunicationMode.MODE_DUPLEX);
            }
        }
        return -1;
    }

    /**
     * Splits the capabilities reply into a fixed part (13 bytes, or 15 on RP750x) and a trailing
     * serial number. The whole reply is also stored as hex in TerminalCapabilities.
     */
    private EnumMap<ResponseKey, Object> parseReaderCapabilities(byte[] output) {
        final EnumMap<ResponseKey, Object> results = new EnumMap<ResponseKey, Object>(ResponseKey.class);
        int fixedLength = 13;
        int variableLength = -1;
        try {
            if (getType() == DeviceType.RP750x) {
                fixedLength = 15;
            }
            // For example, a 21-byte reply on a non-RP750x reader leaves 8 bytes for the serial
            // number. A reply no longer than the fixed part only logs corrupt data.
            variableLength = output.length - fixedLength;

            results.put(ResponseKey.TerminalCapabilities, ByteUtil.bytesToHex(output));

            if (variableLength > 0) {
                byte[] value = new byte[variableLength];
                System.arraycopy(output, fixedLength, value, 0, value.length);
                value = ByteUtil.trimZeros(value);

                results.put(ResponseKey.Command, DeviceCommand.ReadCapabilities);
                results.put(ResponseKey.InterfaceDeviceSerialNumber, stripNonAscii(new String(value, "UTF-8")));
            } else {
                LogUtils.write("parseReaderCapabilities", "corrupt data");
            }
        } catch (Exception e) {
            LogUtils.write(LOG_TAG, e);
        }
        return results;
    }

    /**
     * The layout is fixed-width. Replies of up to 190 bytes use 48-byte firmware, kernel and
     * application fields; longer replies use 64-byte fields plus an extended tail.
     */
    private EnumMap<ResponseKey, Object> parseReaderVersion(byte[] output) {
        final EnumMap<ResponseKey, Object> results = new EnumMap<ResponseKey, Object>(ResponseKey.class);
        final List<String> appVersions = new ArrayList<String>();
        final List<String> pinpadVersions = new ArrayList<String>();
        try {
            // The short layout covers exactly 190 bytes: 16 + 3 x 48 + 3 x 10. The extended one
            // reads up to byte 609: 16 + 3 x 64 + 30, then 64 for the OS, 4 x 64 more versions, a
            // 32-byte serial and a 19-byte build date.
            final boolean isExtended = (output.length > 190);
            // The raw reply string is stored before field parsing, so it survives a later failure.
            results.put(ResponseKey.ReaderVersion, new String(output, "UTF-8"));

            final ReaderInfo.ReaderVersionBuilder readerInfo = new ReaderInfo.ReaderVersionBuilder(readUtf8(output, 0, 16));
            int current = 16;
            int blockSize = (isExtended) ? 64 : 48;
            readerInfo.withFirmwareVersion(readUtf8(output, current, blockSize));
            current += blockSize;
            blockSize = (isExtended) ? 64 : 48;
            readerInfo.withKernelVersion(readUtf8(output, current, blockSize));
            current += blockSize;
            blockSize = (isExtended) ? 64 : 48;
            appVersions.add(readUtf8(output, current, blockSize));
            current += blockSize;
            readerInfo.withHardwareVersion(readUtf8(output, current, 10));
            current += 10;
            readerInfo.withProductVersion(readUtf8(output, current, 10));
            current += 10;

            readerInfo.withBootVersion(readUtf8(output, current, 10));
            current += 10;

            if (isExtended) {
                readerInfo.withOsVersion(readUtf8(output, current, 64));
                current += 64;

                // Each of the four extra 64-byte fields goes to the pin-pad list or the
                // application list, as hasPinPad decides.
                String v = readUtf8(output, current, 64);
                if (hasPinPad(v)) {
                    pinpadVersions.add(v);
                } else {
                    appVersions.add(v);
                }
                current += 64;

                v = readUtf8(output, current, 64);
                if (hasPinPad(v)) {
                    pinpadVersions.add(v);
                } else {
                    appVersions.add(v);
                }
                current += 64;

                v = readUtf8(output, current, 64);
                if (hasPinPad(v)) {
                    pinpadVersions.add(v);
                } else {
                    appVersions.add(v);
                }
                current += 64;

                v = readUtf8(output, current, 64);
                if (hasPinPad(v)) {
                    pinpadVersions.add(v);
                } else {
                    appVersions.add(v);
                }
                current += 64;

                readerInfo.withSerialNumber(readUtf8(output, current, 32));
                current += 32;

                readerInfo.withBuildDate(readUtf8(output, current, 19));
            }

            readerInfo.withApplicationVersions(appVersions);
            readerInfo.withPinPadVersions(pinpadVersions);

            results.put(ResponseKey.ReaderVersionInfo, readerInfo.build());
        } catch (Exception e) {
            LogUtils.write(LOG_TAG, e);
        }

        return results;
    }

    /**
     * A cached result is returned at once and still flagged Success. Otherwise the reader is
     * asked, and the CommandHandler stores the new parse in capabilitiesInfo.
     */
    @Override
    public void readCapabilities(CardReaderListener callback) {
        if (capabilitiesInfo != null) {
            final EnumMap<ResponseKey, Object> results = new EnumMap<ResponseKey, Object>(ResponseKey.class);
            results.put(ResponseKey.Command, DeviceCommand.ReadCapabilities);
            results.put(ResponseKey.ResponseCode, ResponseCode.Success);
            results.putAll(capabilitiesInfo);
            notifyResult(callback, results);
        } else {
            new CardReaderConnection(DeviceCommand.ReadCapabilities, capabilitiesCommand(), timeoutSeconds).open(isIdleTooLong(), this, new CommandHandler(callback));
        }
    }

    @Override
    public void onComplete() {
        cancelWait();
    }

    /**
     * Returns the first entry of apps, in list order, whose AID string equals one in KNOWN_AIDS.
     * It returns null when there is no match or the list is empty.
     */
    private String findKnownAid(List<ApplicationIdentifier> apps) {
        String appFound = null;
        for (ApplicationIdentifier app : apps) {
            for (ApplicationIdentifier knownApp : KNOWN_AIDS) {
                if (knownApp.getAID().equals(app.getAID())) {
                    return knownApp.getAID();
                }
            }
        }
        return appFound;
    }

    @Override
    public void clearPublicKeys(CardReaderListener callback) {
        new CardReaderConnection(DeviceCommand.ClearPublicKeys, clearPublicKeysCommand(), timeoutSeconds).open(isIdleTooLong(), this, new CommandHandler(callback));
    }

    @Override
    public boolean isConnected() {
        return (deviceStatus == OpenDeviceResult.OPEN_DEVICE_SUCCESS);
    }

    @Override
    public void clearAidsList(CardReaderListener callback) {
        new CardReaderConnection(DeviceCommand.ClearAIDsList, clearAidsCommand(), timeoutSeconds).open(isIdleTooLong(),  this, new CommandHandler(callback));
    }

    /**
     * setAmountDolFields strips KSN and EncryptedTrack from the list before the command is built,
     * so those tags are never sent in this DOL. The list is stored before the reader answers, so
     * parsing uses it even if the reader rejects the command.
     */
    @Override
    public void configureAmountDol(List<ResponseKey> fields, CardReaderListener callback) {
        setAmountDolFields(fields);
        final String command = buildConfigureDolCommand(DeviceCommand.ConfigureAmountDOLData, fields);
        new CardReaderConnection(DeviceCommand.ConfigureAmountDOLData, command, timeoutSeconds).open(isIdleTooLong(), this, new CommandHandler(callback));
    }

    /**
     * AID list layout after the type byte: a count byte, then for each entry an AID length and AID
     * bytes (kept as hex), a label length and UTF-8 label, and one priority byte. For example, 01
     * 01 02 A1 B2 03, then three label bytes and 81, gives one AID "A1B2" with priority "81".
     */
    private List<ApplicationIdentifier> parseAidList(byte[] output) {
        final List<ApplicationIdentifier> aids = new ArrayList<ApplicationIdentifier>();
        try {
            int currentIndex = 1;
            int totalNumOfAIDs = output[currentIndex];
            currentIndex++;
            for (int i = 0; i < totalNumOfAIDs; i++) {
                int responseLength = output[currentIndex++];
                byte[] value = null;
                String unparsedApplicationIdentifierLoadedInReader = null;
                String applicationLabelLoadedInReader = null;
                String applicationPriorityIndicatorLoadedInReader = null;
                value = new byte[responseLength];
                System.arraycopy(output, currentIndex, value, 0, value.length);
                currentIndex += responseLength;
                unparsedApplicationIdentifierLoadedInReader = ByteUtil.bytesToHex(value);

                responseLength = output[currentIndex++];
                value = new byte[responseLength];
                System.arraycopy(output, currentIndex, value, 0, value.length);
                currentIndex += responseLength;
                applicationLabelLoadedInReader = new String(value, "UTF-8");

                value = new byte[1];
                System.arraycopy(output, currentIndex, value, 0, value.length);
                currentIndex += value.length;
                // The priority is kept as two uppercase hex digits; for example 0x81 gives "81".
                // The RP350x selection in onResponse reads bit 0x80 from this.
                applicationPriorityIndicatorLoadedInReader = String.format("%02X", (0xff & value[0]));

                aids.add(new ApplicationIdentifier(unparsedApplicationIdentifierLoadedInReader, applicationPriorityIndicatorLoadedInReader, applicationLabelLoadedInReader));
            }
        } catch (Exception e) {
            LogUtils.write(LOG_TAG, e);
        }
        return aids;
    }

    /**
     * On RP350x, setResponseDolFields appends KSN and EncryptedTrack before the command is built.
     * Those two tags then end the configured DOL as well as the parse list.
     */
    @Override
    public void configureResponseDol(List<ResponseKey> fields, CardReaderListener callback) {
        setResponseDolFields(fields);
        final DeviceCommand CMD = DeviceCommand.ConfigureResponseDOLData;
        final String command = buildConfigureDolCommand(CMD, fields);
        new CardReaderConnection(CMD, command, timeoutSeconds).open(isIdleTooLong(), this, new CommandHandler(callback));
    }

    /**
     * The caller's list is kept and changed in place, so it must be modifiable. List.remove drops
     * only the first KSN and EncryptedTrack, and re-adding them puts them last, which parseFields
     * and hasAllFields rely on.
     */
    @Override
    public void setResponseDolFields(List<ResponseKey> fields) {
        responseDolFields = fields;
        responseDolFields.remove(ResponseKey.KSN);
        responseDolFields.remove(ResponseKey.EncryptedTrack);
        if (DeviceType.RP350x == getType()) {
            // RP350x also reports KSN and encrypted track
            responseDolFields.add(ResponseKey.KSN);
            responseDolFields.add(ResponseKey.EncryptedTrack);
        }
    }

    private String buildContactEmvCommand(List<ApplicationIdentifier> aids) {
        return buildAidListCommand(CardEntryMode.ContactEMV, aids);
    }

    /**
     * Takes up to 25 contact or 5 contactless AIDs from the front of the queue. With 12
     * contactless AIDs, successive calls return 5, 5 and 2, leaving the queue empty. Any other
     * command returns null.
     */
    private List drainAidBatch(DeviceCommand command) {
        List buffer = null;
        int remove = -1;
        switch (command) {
            case SubmitContactlessAIDsList:
                remove = 5;
                if (contactlessAids.size() <= remove) {
                    buffer = new ArrayList(contactlessAids);
                    contactlessAids.clear();
                } else {
                    buffer = new ArrayList(remove);
                    for (int i = 0; i < remove; i++) {
                        ApplicationIdentifier item = contactlessAids.remove(0);
                        buffer.add(item);
                    }
                }
                break;
            case SubmitAIDsList:
                remove = 25;
                if (contactAids.size() <= remove) {
                    buffer = new ArrayList(contactAids);
                    contactAids.clear();
                } else {
                    buffer = new ArrayList(remove);
                    for (int i = 0; i < remove; i++) {
                        ApplicationIdentifier item = contactAids.remove(0);
                        buffer.add(item);
                    }
                }
                break;
        }
        return buffer;
    }

    /**
     * Walks entries made of a 3-byte tag, a 1-byte length and the value, keeping four known tags.
     * Encrypted EMV data is kept as hex and the others as UTF-8 text; unknown tags are skipped by
     * their length.
     */
    private EnumMap<ResponseKey, Object> parseEncryptedTlv(byte[] output) {
        final EnumMap<ResponseKey, Object> results = new EnumMap<ResponseKey, Object>(ResponseKey.class);

        int currentIndex = 0;
        byte[] value = null;

        if ((output != null) && (output.length - 3 - 1 >= 0)) {
            //decoding tag
            byte[] decodingTmp = new byte[4];
            // decoding len
            byte[] decodingLen = new byte[4];
            // The loop runs while at least four bytes remain for a tag and a length; currentIndex
            // carries the position from one entry to the next.
            for (int i = 0; (i = currentIndex) <= output.length - 3 - 1; ) {
                System.arraycopy(output, i, decodingTmp, 1, 3);
                currentIndex = i + 3;
                // The leading zero bytes in decodingTmp and decodingLen keep BigInteger
                // non-negative. Tag bytes 12 34 56 give 0x123456, and a length byte C8 gives 200,
                // not -56.
                int tagNumber = new BigInteger(decodingTmp).intValue();
                System.arraycopy(output, currentIndex, decodingLen, 3, 1);
                currentIndex = currentIndex + 1;
                int lenNumber = new BigInteger(decodingLen).intValue();
                value = new byte[lenNumber];
                System.arraycopy(output, currentIndex, value, 0, lenNumber);
                currentIndex = currentIndex + lenNumber;
                try {
                    if (ResponseKey.RoamEncryptedEMVdata.getId() == tagNumber) {
                        results.put(ResponseKey.RoamEncryptedEMVdata, ByteUtil.bytesToHex(value));
                    } else if (ResponseKey.KSN.getId() == tagNumber) {
                        results.put(ResponseKey.KSN, new String(value, "UTF-8"));
                    } else if (ResponseKey.ManuallyEnteredPAN.getId() == tagNumber) {
                        results.put(ResponseKey.ManuallyEnteredPAN, new String(value, "UTF-8"));
                    } else if (ResponseKey.ManuallyEnteredExpiryDate.getId() == tagNumber) {
                        results.put(ResponseKey.ManuallyEnteredExpiryDate, new String(value, "UTF-8"));
                    }
                } catch (UnsupportedEncodingException e) {
                    LogUtils.write(LOG_TAG, e);
                }
            }
        }
        return results;
    }

    /**
     * Only turns listener delivery on; the arguments are not stored here and no device is opened.
     */
    @Override
    public boolean open(Context context, StatusCallback listener) {
        boolean result = true;
        activated = true;
        return result;
    }

    /**
     * The comm settings are stored before open, so the next openDevice uses them.
     */
    @Override
    public boolean openWithSettings(Context context, StatusCallback listener, CommSettings settings) {
        readerConfig = settings;
        return open(context, listener);
    }

    /**
     * Because reset clears activated, calling this after open silences listeners until open runs
     * again.
     */
    @Override
    public void setListener(CompletionCallback cb) {
        completionCallback = cb;
        reset();
    }

    /**
     * Builds the stop command from a fixed header, a two-byte body length in hex, TLV entries for
     * every parameter given for this command, and a closing 00. Values are hex strings whose byte
     * length is half their character count.
     */
    private String buildTransactionStopCommand(Map<ResponseKey, Object> params) {
        final StringBuilder command = new StringBuilder();
        final StringBuilder transaction = new StringBuilder();
        final DeviceCommand CMD = (DeviceCommand) params.get(ResponseKey.Command);
        command.append("FF811600");
        final Set<ReaderResult> specs = CommandParameters.getParameters(CMD);
        for (ReaderResult spec : specs) {
            final ResponseKey key = spec.getResult();
            final Object value = params.get(key);
            if ((key != null) && (key != ResponseKey.Command) && (value != null)) {
                transaction.append(key.getTagHex());
                final int valueLen = value.toString().length() / 2;
                // Lengths over 127 bytes use four hex digits and shorter ones use two. A
                // 300-character value is 150 bytes and becomes 0096.
                if (valueLen > 127) {
                    transaction.append(String.format("%04X", valueLen));
                } else {
                    transaction.append(String.format("%02X", valueLen));
                }
                transaction.append(value);
            }
        }
        // The body length is in bytes: a body of 20 hex characters gives 000A.
        int size = transaction.length() / 2;
        command.append(String.format("%04X", size));
        if (transaction.length() > 0) {
            command.append(transaction);
        }
        command.append("00");
        LogUtils.write(LOG_TAG, "getTransactionStopCommand::" + command.toString());
        return command.toString();
    }

    /**
     * An AsyncTask runs only once, so a new task is made only when none exists or the last one
     * finished. While a task is pending or running, this call does nothing and its callback is
     * ignored.
     */
    protected void startOpenDevice(OpenCallback callback) {
        if ((openTask == null) || (openTask.getStatus() == AsyncTask.Status.FINISHED)) {
            openTask = new OpenDeviceTask(callback);
        }
        if (openTask.getStatus() == AsyncTask.Status.PENDING) {
            LogUtils.write(LOG_TAG, "OpenDeviceTask started");
            openTask.start();
        } else {
            LogUtils.write(LOG_TAG, "OpenDeviceTask is already running");
        }
    }

    /**
     * Reads the 22nd character, so the string must hold at least 22 characters; a 'P' or 'p' there
     * marks a pin-pad version.
     */
    private boolean hasPinPad(String appVersion) {
        boolean hasPinPad = false;
        final char pos = appVersion.charAt(21);
        if (pos == 'P' || pos == 'p') {
            hasPinPad = true;
        }
        return hasPinPad;
    }

    /**
     * Same rules as setResponseDolFields: the list is modified in place, and on RP350x KSN and
     * EncryptedTrack are moved to the end.
     */
    @Override
    public void setOnlineDolFields(List<ResponseKey> fields) {
        onlineDolFields = fields;
        onlineDolFields.remove(ResponseKey.KSN);
        onlineDolFields.remove(ResponseKey.EncryptedTrack);
        if (DeviceType.RP350x == getType()) {
            // RP350x also reports KSN and encrypted track
            onlineDolFields.add(ResponseKey.KSN);
            onlineDolFields.add(ResponseKey.EncryptedTrack);
        }
    }

    /**
     * Works like startOpenDevice; while a close is pending or running, a new error message is
     * dropped.
     */
    protected void startCloseDevice(String errorMessage) {
        if ((closeTask == null) || (closeTask.getStatus() == AsyncTask.Status.FINISHED)) {
            closeTask = new CloseDeviceTask(errorMessage);
        }
        if (closeTask.getStatus() == AsyncTask.Status.PENDING) {
            LogUtils.write(LOG_TAG, "CloseDeviceTask started");
            closeTask.start();
        } else {
            LogUtils.write(LOG_TAG, "CloseDeviceTask is already running");
        }
    }

    /**
     * Takes KSN and EncryptedTrack as strings; either may be absent and is then passed as null.
     */
    private CardSession createCardSession(EnumMap<ResponseKey, Object> fields) {
        return new CardSession((String) fields.get(ResponseKey.KSN), (String) fields.get(ResponseKey.EncryptedTrack));
    }

    /**
     * Only records the device and picks the channel; nothing is opened here. A USB device keeps
     * the previous channel unless the type is RP450c or RP750x, and the result is always true.
     */
    @Override
    public Boolean activateReader(Device activation) {
        LogUtils.write(LOG_TAG, "activateReader::" + activation);
        boolean result = true;
        this.activation = activation;
        switch (this.activation.getConnectionType()) {
            case AudioJack:
                channel = CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK;
                break;
            case Bluetooth:
                if (headsetPlugged) {
                    headsetPlugged = false;
                }
                channel = CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH;
                break;
            case Usb:
                if (getType() == DeviceType.RP450c) {
                    channel = CommunicationManagerBase.DeviceCommunicationChannel.USB_HID;
                } else if (getType() == DeviceType.RP750x) {
                    channel = CommunicationManagerBase.DeviceCommunicationChannel.USB_TLV;
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * When ReaderFactory is enabled, a call made off the main thread is posted there as a
     * DeferredActivation; otherwise the listener runs on the calling thread.
     */
    protected void notifyActivationResult(final StatusCallback listener, final boolean result, final String message) {
        if (listener == null) {
            return;
        }
        if (ReaderFactory.isEnabled() && !isMainThread()) {
            DeferredActivation deferred = new DeferredActivation(this, listener, result, message);
            postToMainThread(deferred);
        } else {
            finishActivation(listener, result, message);
        }
    }

    /**
     * Needs at least 16 hex characters, and the whole string is kept as the pin block.
     */
    private EnumMap<ResponseKey, Object> parsePinBlock(String pinBlock) {
        final EnumMap<ResponseKey, Object> results = new EnumMap<ResponseKey, Object>(ResponseKey.class);
        if (pinBlock.length() < 16) {
            results.put(ResponseKey.ResponseCode, ResponseCode.Error);
            results.put(ResponseKey.ErrorCode, ErrorCode.InvalidCommandResponse);
        } else {
            results.put(ResponseKey.EncryptedIsoPinBlock, pinBlock);
        }
        return results;
    }

    /**
     * Builds start, data and complete commands as header, body length, TLV body and 00; any other
     * command returns null. The start header takes P2 from params and defaults to 00.
     */
    private String buildTransactionCommand(Map<ResponseKey, Object> params) {
        final StringBuilder command = new StringBuilder();
        final StringBuilder transaction = new StringBuilder();
        final DeviceCommand CMD = (DeviceCommand) params.get(ResponseKey.Command);
        final Set<ReaderResult> specs = CommandParameters.getParameters(CMD);
        final String p2Field = (params.containsKey(ResponseKey.P2Field) && (params.get(ResponseKey.P2Field) != null)) ? params.get(ResponseKey.P2Field).toString() : "00";
        switch (CMD) {
            case EMVStartTransaction:
                command.append("FF8110").append(p2Field);
                break;
            case EMVTransactionData:
                command.append("FF811300");
                break;
            case EMVCompleteTransaction:
                command.append("FF811500");
                // These RP350x adjustments write into params, so the caller's map changes as well.
                if ((getType() == DeviceType.RP350x) && params.containsKey(ResponseKey.ResultofOnlineProcess) && params.get(ResponseKey.ResultofOnlineProcess).equals("01") && !params.containsKey(ResponseKey.AuthorizationCode)) {
                    params.put(ResponseKey.AuthorizationCode, "123456");
                }
                if ((getType() == DeviceType.RP350x) && params.containsKey(ResponseKey.AuthorizationResponseCode) && params.get(ResponseKey.AuthorizationResponseCode).equals("3130")) {
                    params.put(ResponseKey.AuthorizationResponseCode, "3030");
                }
                break;
            default:
                return null;
        }
        for (ReaderResult spec : specs) {
            final ResponseKey key = spec.getResult();
            final Object value = params.get(key);
            // Command and P2Field go into the header rather than the body, so they are skipped.
            // Absent or null parameters add nothing.
            if ((key != null) && (key != ResponseKey.Command) && (key != ResponseKey.P2Field) && (value != null)) {
                transaction.append(key.getTagHex());
                final int valueLen = value.toString().length() / 2;
                // Here four length digits start above 255 bytes, whereas the stop command switches
                // above 127. A 200-byte value gets C8 here but 00C8 there.
                if (valueLen > 255) {
                    transaction.append(String.format("%04X", valueLen));
                } else {
                    transaction.append(String.format("%02X", valueLen));
                }
                transaction.append(value);
            }
        }
        int size = transaction.length() / 2;
        command.append(String.format("%04X", size));
        command.append(transaction);
        command.append("00");
        LogUtils.write(LOG_TAG, "getTransactionCommand::" + CMD.toString() + "::" + command.toString());
        return command.toString();
    }

    /**
     * Magnetic-card reply after the type byte: track TLVs read by parseTlvTag, then an optional
     * KSN and encrypted-track section found by searching for its tag.
     */
    private EnumMap<ResponseKey, Object> parseMagneticCardTlv(byte[] output) {
        final EnumMap<ResponseKey, Object> results = new EnumMap<ResponseKey, Object>(ResponseKey.class);

        try {
            int currentIndex = 0;
            byte[] value = null;
            byte[] encryptedTrackBytes = null;
            int length = output.length;
            // Each parseTlvTag call returns the next index, or the array length to stop the walk.
            for (currentIndex = 1; currentIndex < length; currentIndex = parseTlvTag(output, currentIndex, results)) ;

            // KSN tag DF 82 25
            byte[] searchFor = {-33, -126, 0x25};
            int ksnIndex = indexOfBytes(output, searchFor);

            if (-1 != ksnIndex) {
                currentIndex = ksnIndex + 3;
                // The KSN length byte is followed by the KSN text, of which the first 20
                // characters are kept.
                int len = output[currentIndex++];
                value = new byte[len];
                System.arraycopy(output, currentIndex, value, 0, value.length);
                currentIndex += len;
                results.put(ResponseKey.KSN, new String(value, "UTF-8").substring(0, 20));

                // skip the 3-byte tag before the encrypted track length
                currentIndex++;
                currentIndex++;
                currentIndex++;
                len = output[currentIndex++];
                // When bit 0x80 of the length byte is set, its low 7 bits give how many following
                // bytes hold the real length, read with ByteUtils.toInt; 81 means one such byte. A
                // byte such as 40 is the length itself, 64.
                if ((len & 0x80) > 0) {
                    int bytesToRead = len & 0x7F;
                    value = new byte[bytesToRead];
                    System.arraycopy(output, currentIndex, value, 0, value.length);
                    len = ByteUtils.toInt(value);
                    currentIndex += value.length;
                }

                encryptedTrackBytes = new byte[len];
                System.arraycopy(output, currentIndex, encryptedTrackBytes, 0, encryptedTrackBytes.length);
                results.put(ResponseKey.EncryptedTrack, ByteUtil.bytesToHex(encryptedTrackBytes));
            }
            // CardType and the derived card fields are added even when no KSN tag was found.
            results.put(ResponseKey.CardType, CardEntryMode.MagneticStripe);
            fillCardFields(results);
        } catch (Exception e) {
            LogUtils.write(LOG_TAG, e);
            results.put(ResponseKey.ResponseCode, ResponseCode.Error);
        }
        return results;
    }

    /**
     * EncryptedTrack must be present. The result is "$", the FormatID, "$" and the Base64 of the
     * track bytes without line breaks; FormatID 77 and track 0102 give $77$AQI=.
     */
    private void packEncryptedTrack(EnumMap<ResponseKey, Object> transaction) {
        String packed = null;
        String unpackedTrack = transaction.get(ResponseKey.EncryptedTrack).toString();
        byte[] encryptedTrackBytes = ByteUtils.hexToBytes(unpackedTrack);
        packed = String.format("$%s$%s", transaction.get(ResponseKey.FormatID), Base64.encodeToString(encryptedTrackBytes, Base64.NO_WRAP));
        transaction.put(ResponseKey.PackedEncryptedTrack, packed);
    }

    @Override
    public void configureOnlineDol(List<ResponseKey> fields, CardReaderListener callback) {
        setOnlineDolFields(fields);
        final DeviceCommand CMD = DeviceCommand.ConfigureOnlineDOLData;
        final String command = buildConfigureDolCommand(CMD, fields);
        new CardReaderConnection(CMD, command, timeoutSeconds).open(isIdleTooLong(), this, new CommandHandler(callback));
    }

    /**
     * The set is copied into a list whose order follows the set's iteration. The first batch goes
     * out now, and onResponse sends the rest.
     */
    @Override
    public void submitAids(Set<ApplicationIdentifier> apps, CardReaderListener callback) {
        contactAids = new ArrayList<ApplicationIdentifier>(apps);
        submitAidsBatch(DeviceCommand.SubmitAIDsList, callback);
    }

    /**
     * True while the matching queue still holds AIDs; false for other commands or for a queue
     * never filled.
     */
    private boolean hasPendingAids(DeviceCommand command) {
        boolean result = false;
        switch (command) {
            case SubmitContactlessAIDsList:
                result = ((contactlessAids != null) && (contactlessAids.size() > 0));
                break;
            case SubmitAIDsList:
                result = ((contactAids != null) && (contactAids.size() > 0));
                break;
        }
        return result;
    }

    /**
     * Each call removes one batch from the queue and sends it with a new CommandHandler for the
     * same listener.
     */
    private void submitAidsBatch(DeviceCommand command, CardReaderListener callback) {
        String app = null;
        List apps = null;
        switch (command) {
            case SubmitContactlessAIDsList:
                apps = drainAidBatch(command);
                app = buildAidListCommand(CardEntryMode.ContactlessEMV, apps);
                break;
            case SubmitAIDsList:
                apps = drainAidBatch(command);
                app = buildContactEmvCommand(apps);
                break;
            default:
                break;
        }
        new CardReaderConnection(command, app, timeoutSeconds).open(isIdleTooLong(), this, new CommandHandler(callback));
    }

    @Override
    public void submitPublicKey(KeyBlock key, CardReaderListener callback) {
        new CardReaderConnection(DeviceCommand.SubmitPublicKey, buildPublicKeyCommand(key), timeoutSeconds).open(isIdleTooLong(), this, new CommandHandler(callback));
    }

    /**
     * The hex reply must hold at least 36 characters: 16 for the pin block and 20 for the KSN,
     * with any remainder kept as MAC data. A 40-character reply leaves 4 characters of MAC data.
     */
    private EnumMap<ResponseKey, Object> parseEncryptedPinBlock(String pinBlock) {
        final EnumMap<ResponseKey, Object> results = new EnumMap<ResponseKey, Object>(ResponseKey.class);
        int length = pinBlock.length();
        if (length < 36) {
            results.put(ResponseKey.ResponseCode, ResponseCode.Error);
            results.put(ResponseKey.ErrorCode, ErrorCode.InvalidCommandResponse);
        } else {
            results.put(ResponseKey.EncryptedIsoPinBlock, pinBlock.substring(0, 16));
            results.put(ResponseKey.KSN, pinBlock.substring(16, 36));
            if (length > 36) {
                results.put(ResponseKey.MACData, pinBlock.substring(36));
            }
        }
        return results;
    }

    /**
     * Unlike the response and online lists, KSN and EncryptedTrack are never re-added here, on any
     * reader type.
     */
    @Override
    public void setAmountDolFields(List<ResponseKey> fields) {
        amountDolFields = fields;
        amountDolFields.remove(ResponseKey.KSN);
        amountDolFields.remove(ResponseKey.EncryptedTrack);
    }

    /**
     * Checks mandatory parameters first and, if any is missing, answers with an error result
     * without contacting the reader. Commands outside the five EMV cases below produce no exchange
     * and no callback.
     */
    @Override
    public void sendCommand(Map<ResponseKey, Object> params, CardReaderListener callback) {
        LogUtils.write(LOG_TAG, "sendCommand");
        final Enum<?> missingParameter = CommandParameters.findMissingParameter(params);
        final DeviceCommand CMD = (DeviceCommand) params.get(ResponseKey.Command);
        final EnumMap<ResponseKey, Object> results = new EnumMap<ResponseKey, Object>(ResponseKey.class);
        if (missingParameter != null) {
            results.put(ResponseKey.Command, CMD);
            results.put(ResponseKey.ResponseCode, ResponseCode.Error);
            results.put(ResponseKey.ErrorCode, ErrorCode.MISSING_MANDATORY_PARAMETERS);
            results.put(ResponseKey.ErrorDetails, "Missing mandatory paramerter " + missingParameter.toString());
            notifyResult(callback, results);
        } else {
            switch (CMD) {
                case EMVStartTransaction:
                    // Only a transaction start marks a command as pending for cancelWait, and
                    // clearing cardSession keeps a previous card's KSN out of this transaction.
                    commandPending = true;
                    cardSession = null;
                    new CardReaderConnection(CMD, buildTransactionCommand(params), timeoutSeconds).open(isIdleTooLong(), this, new CommandHandler(callback));
                    break;
                case EMVTransactionData:
                    new CardReaderConnection(CMD, buildTransactionCommand(params), timeoutSeconds).open(isIdleTooLong(), this, new CommandHandler(callback));
                    break;
                case EMVCompleteTransaction:
                    new CardReaderConnection(CMD, buildTransactionCommand(params), timeoutSeconds).open(isIdleTooLong(), this, new CommandHandler(callback));
                    break;
                case EMVTransactionStop:
                    // Stopping drops a held-back RP350x reply, so a later selection cannot replay
                    // it.
                    if ((getType() == DeviceType.RP350x) && (pendingResponse != null)) {
                        pendingResponse = null;
                        pendingAid = null;
                    }
                    new CardReaderConnection(CMD, buildTransactionStopCommand(params), timeoutSeconds).open(isIdleTooLong(), this, new CommandHandler(callback));
                    break;
                case EMVFinalApplicationSelection:
                    // replay the stored response when the selected AID is the one held back
                    if ((getType() == DeviceType.RP350x) && (pendingResponse != null) && params.containsKey(ResponseKey.ApplicationIdentifier)
                            && params.get(ResponseKey.ApplicationIdentifier).toString().equals(pendingAid)) {
                        // Replays the held reply through a new handler as if the reader had
                        // answered: the sent message, status C002, then onResponse parsing the
                        // stored bytes, whose type byte marks an amount DOL.
                        final CommandHandler handler = new CommandHandler(callback);
                        handler.onCommandSent(CMD, (String) null);
                        handler.onStatus(DeviceCommand.EMVFinalApplicationSelection, ProgressMessage.ApplicationSelectionCompleted, "C002");
                        handler.onResponse(DeviceCommand.EMVFinalApplicationSelection, pendingResponse);
                        pendingResponse = null;
                        pendingAid = null;
                        return;
                    }
                    new CardReaderConnection(CMD, buildFinalSelectionCommand(params), timeoutSeconds).open(isIdleTooLong(), this, new CommandHandler(callback));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fills PAN, last four digits, holder name and expiry from the track data. Track 1 wins and
     * overwrites all four fields; track 2 only fills fields still missing.
     */
    private void fillCardFields(EnumMap<ResponseKey, Object> results) {
        final Object track1 = results.get(ResponseKey.Track1Data);
        String virtualTrack5 = null;
        final TrackData track1Data = Track1Data.parse(track1 != null ? results.get(ResponseKey.Track1Data).toString() : null);
        final TrackData track2Data = Track2Data.parse(results.get(ResponseKey.Track2Data) != null ? results.get(ResponseKey.Track2Data).toString() : null);
        if (results.containsKey(ResponseKey.VirtualTrack5Data)) {
            virtualTrack5 = results.get(ResponseKey.VirtualTrack5Data).toString();
        }
        if (track1Data != null) {
            results.put(ResponseKey.Last4PANDigits, track1Data.getLastFour());
            results.put(ResponseKey.PAN, track1Data.getPan());
            results.put(ResponseKey.CardHolderName, track1Data.getName());
            results.put(ResponseKey.CardExpDate, track1Data.getExpiry());
        } else if (track2Data != null) {
            if (!results.containsKey(ResponseKey.Last4PANDigits)) {
                results.put(ResponseKey.Last4PANDigits, track2Data.getLastFour());
            }
            if (!results.containsKey(ResponseKey.PAN)) {
                results.put(ResponseKey.PAN, track2Data.getPan());
            }
            if (!results.containsKey(ResponseKey.CardHolderName)) {
                results.put(ResponseKey.CardHolderName, track2Data.getName());
            }
            if (!results.containsKey(ResponseKey.CardExpDate)) {
                results.put(ResponseKey.CardExpDate, track2Data.getExpiry());
            }
        }
        // Virtual track 5 is used only when the PAN came out empty, so results must already hold a
        // PAN. Its hex holds the PAN in the first 12 characters (6 bytes), the service code in the
        // next 6 and the holder name after that, each turned to text by TrackData.hexToString.
        if ((virtualTrack5 != null) && results.get(ResponseKey.PAN).toString().isEmpty()) {
            if (virtualTrack5.length() >= 12) {
                results.put(ResponseKey.PAN, TrackData.hexToString(virtualTrack5.substring(0, 12)));
            }
            if (virtualTrack5.length() >= 18) {
                results.put(ResponseKey.ServiceCode, TrackData.hexToString(virtualTrack5.substring(12, 18)));
            }
            if (virtualTrack5.length() > 18) {
                results.put(ResponseKey.CardHolderName, TrackData.hexToString(virtualTrack5.substring(18)));
            }
        }
    }

    /**
     * Plain track reply: a leading 00, then track 1 with a two-byte length. Tracks 2 and 3 and a
     * virtual track follow, each only if the next byte is 00, each with its own two-byte length.
     * Any other first byte gives TRACK_READ_ERROR.
     */
    protected EnumMap<ResponseKey, Object> parseTrackData(byte[] output) {
        final EnumMap<ResponseKey, Object> results = new EnumMap<ResponseKey, Object>(ResponseKey.class);
        try {
            final int length = output.length;
            if (output[0] == 0) {
                // A length is the high byte times 256 plus the low byte, so 00 4C gives 76.
                final int track1Length = output[1] * 256 + output[2];
                final byte[] track1 = new byte[track1Length];
                for (int i = 0; i < track1Length; i++) {
                    // Track 1 bytes are raised by 32, and track 2 and 3 bytes by 48, before hex
                    // encoding; a track 2 byte 05 is stored as 35. Virtual track bytes are kept
                    // unchanged.
                    track1[i] = (byte) (output[3 + i] + 32);
                }
                results.put(ResponseKey.Track1Data, ByteUtil.bytesToHex(track1));
                int currentIndex = 3 + track1Length;
                if ((currentIndex < length) && (output[currentIndex] == 0)) {
                    currentIndex++;
                    final int track2Length = output[currentIndex] * 256 + output[currentIndex + 1];
                    currentIndex += 2;
                    final byte[] track2 = new byte[track2Length];
                    for (int i = 0; i < track2Length; i++) {
                        track2[i] = (byte) (output[currentIndex + i] + 48);
                    }
                    results.put(ResponseKey.Track2Data, ByteUtil.bytesToHex(track2));
                    currentIndex += track2Length;
                    if ((currentIndex < length) && (output[currentIndex] == 0)) {
                        currentIndex++;
                        final int track3Length = output[currentIndex] * 256 + output[currentIndex + 1];
                        currentIndex += 2;
                        final byte[] track3 = new byte[track3Length];
                        for (int i = 0; i < track3Length; i++) {
                            track3[i] = (byte) (output[currentIndex + i] + 48);
                        }
                        results.put(ResponseKey.Track3Data, ByteUtil.bytesToHex(track3));
                        currentIndex += track3Length;
                        if ((currentIndex < length) && (output[currentIndex] == 0)) {
                            currentIndex++;
                            final int virtualTrackLength = output[currentIndex] * 256 + output[currentIndex + 1];
                            currentIndex += 2;
                            final byte[] virtualTrack = new byte[virtualTrackLength];
                            for (int i = 0; i < virtualTrackLength; i++) {
                                virtualTrack[i] = output[currentIndex + i];
                            }
                            results.put(ResponseKey.VirtualTrackData, ByteUtil.bytesToHex(virtualTrack));
                        }
                    }
                }
            } else {
                results.put(ResponseKey.ResponseCode, ResponseCode.Error);
                results.put(ResponseKey.ErrorCode, ErrorCode.TRACK_READ_ERROR);
            }
            // FormatID 97 and CardType are set even when the first byte was not 00, and
            // fillCardFields runs in both cases.
            results.put(ResponseKey.FormatID, "97");
            results.put(ResponseKey.CardType, CardEntryMode.MagneticStripe);
            fillCardFields(results);
        } catch (Exception e) {
            LogUtils.write(LOG_TAG, e);
            results.put(ResponseKey.ResponseCode, ResponseCode.Error);
        }
        return results;
    }

    /**
     * Sends the encrypted data status command, giving its handler the original command and the
     * results so far. That handler merges them with the parsed KSN and encrypted track before the
     * listener is told.
     */
    private void sendEncryptedDataStatus(DeviceCommand command, EnumMap<ResponseKey, Object> results, CardReaderListener callback) {
        new CardReaderConnection(DeviceCommand.EncryptedDataStatus, encryptedDataStatusCommand(), timeoutSeconds).open(isIdleTooLong(), this, new CommandHandler(command, results, callback));
    }

    private boolean hasKsn(EnumMap<ResponseKey, Object> results) {
        return results.containsKey(ResponseKey.KSN);
    }

    /**
     * Cached responses are cleared whenever an activation result is reported, so a reconnected
     * reader is queried again. onError follows onConnected or onClose whenever there is a message.
     */
    protected void finishActivation(StatusCallback listener, boolean result, String message) {
        clearCachedResponses();
        if (result) {
            listener.onConnected();
        } else {
            listener.onClose();
        }
        if (message != null) {
            listener.onError(message);
        }
    }

    private EnumMap<ResponseKey, Object> parseFieldsLenient(List<ResponseKey> keys, byte[] output) {
        return parseFields(keys, output, false);
    }

    /**
     * Drops the result when there is no listener or delivery is off. When ReaderFactory is enabled
     * and the caller is off the main thread, the result is posted there; otherwise onSettings runs
     * on the calling thread.
     */
    protected void notifyResult(CardReaderListener callback, EnumMap<ResponseKey, Object> results) {
        if (callback == null) {
            return;
        }
        if (!activated) {
            return;
        }
        if (ReaderFactory.isEnabled() && !isMainThread()) {
            postToMainThread(new DeferredCommandResult(this, callback, results));
        } else {
            callback.onSettings(results);
        }
    }

    /**
     * Removes characters above 0x7F, then trims. Trim also removes leading and trailing characters
     * up to U+0020, such as NUL padding, so "ABC" followed by two NULs becomes "ABC".
     */
    private String stripNonAscii(String value) {
        if (value == null) {
            return null;
        }
        return value.replaceAll("[^\\x00-\\x7F]", "").trim();
    }

    /**
     * Same gating and thread rules as notifyResult, ending in onMessage.
     */
    void notifyProgress(CardReaderListener callback, ProgressMessage status, String message) {
        if (callback == null) {
            return;
        }
        if (!activated) {
            return;
        }
        if (ReaderFactory.isEnabled() && !isMainThread()) {
            postToMainThread(new DeferredProgress(this, callback, status, message));
        } else {
            callback.onMessage(status, message);
        }
    }

    /**
     * Each body entry is the key's tag hex plus its length as two hex digits, or FF for lengths
     * over 255. The fourth header byte picks the DOL slot: 00 amount, 01 online, 02 response, 03
     * contactless response, 04 contactless online. Any other command returns null.
     */
    protected String buildConfigureDolCommand(DeviceCommand command, List<ResponseKey> fields) {
        final StringBuilder header = new StringBuilder();
        final StringBuilder dol = new StringBuilder();
        header.append("FF8107");
        for (ResponseKey key : fields) {
            dol.append(key.getTagHex());
            if (key.getLength() > 255) {
                dol.append("FF");
                continue;
            }
            dol.append(String.format("%02X", key.getLength()));
        }
        switch (command) {
            case ConfigureAmountDOLData:
                header.append("00");
                break;
            case ConfigureResponseDOLData:
                header.append("02");
                break;
            case ConfigureOnlineDOLData:
                header.append("01");
                break;
            case ConfigureContactlessOnlineDOLData:
                header.append("04");
                break;
            case ConfigureContactlessResponseDOLData:
                header.append("03");
                break;
            default:
                return null;
        }
        // Two keys with 2-byte tags give a body of 6 bytes, so the length field is 0006.
        header.append(String.format("%04X", dol.length() / 2));
        header.append(dol);
        header.append("00");
        LogUtils.write(LOG_TAG, "getConfigureDOLListCommand::" + header.toString());
        return header.toString();
    }

    /**
     * An AID of A1B2C3 (3 bytes) gives FF8112000003A1B2C300.
     */
    private String buildFinalSelectionCommand(Map<ResponseKey, Object> params) {
        final String aid = (String) params.get(ResponseKey.ApplicationIdentifier);
        return "FF811200" + String.format("%04X", aid.length() / 2) + aid + "00";
    }

    /**
     * The header ends in 02 for contactless and 00 for contact. The body begins with the AID count
     * as two hex digits, which the 25 and 5 batch limits keep below 256, followed by each AID's
     * formatted string.
     */
    private String buildAidListCommand(CardEntryMode mode, List<ApplicationIdentifier> aids) {
        final StringBuilder header = new StringBuilder();
        final StringBuilder body = new StringBuilder();
        header.append("FF8100");
        if (mode == CardEntryMode.ContactlessEMV) {
            header.append("02");
        } else {
            header.append("00");
        }
        body.append(String.format("%02X", aids.size()));
        for (ApplicationIdentifier aid : aids) {
            body.append(aid.getFormattedString());
        }
        return header.append(String.format("%04X", body.length() / 2)).append(body).append("00").toString();
    }

    /**
     * The key's encode() output is treated as hex, so its byte length is half its character count.
     */
    private String buildPublicKeyCommand(KeyBlock key) {
        final String data = key.encode();
        return "FF810200" + String.format("%04X", data.length() / 2) + data + "00";
    }

    /**
     * Reads one track entry: a tag byte, two 00 bytes, a two-byte length and the value. Tags 1 to
     * 4 store their value and move past it, while tag 5 and unknown tags stop the walk. For
     * example, 01 00 00 00 03 followed by three bytes stores Track1Data and returns index + 8.
     */
    private int parseTlvTag(byte[] output, int index, EnumMap<ResponseKey, Object> results) {
        int nextIndex;
        try {
            final byte tag = output[index];
            int currentIndex = index + 1;
            final boolean isValidHeader = (output[currentIndex] == 0) && (output[currentIndex + 1] == 0);
            currentIndex += 2;
            final int length = output[currentIndex] * 256 + output[currentIndex + 1];
            nextIndex = currentIndex + 2;
            if (isValidHeader && (length > 0) && (length + nextIndex <= output.length)) {
                final byte[] value = new byte[length];
                for (int i = 0; i < length; i++) {
                    value[i] = output[nextIndex + i];
                }
                switch (tag) {
                    case 1:
                        results.put(ResponseKey.Track1Data, ByteUtil.bytesToHex(value));
                        break;
                    case 2:
                        results.put(ResponseKey.Track2Data, ByteUtil.bytesToHex(value));
                        break;
                    case 3:
                        results.put(ResponseKey.Track3Data, ByteUtil.bytesToHex(value));
                        break;
                    case 4:
                        results.put(ResponseKey.VirtualTrackData, ByteUtil.bytesToHex(value));
                        break;
                    case 5:
                        results.put(ResponseKey.VirtualTrack5Data, ByteUtil.bytesToHex(value));
                        // Tag 5 ends the walk; adding the length afterwards only moves the index
                        // further past the end.
                        nextIndex = output.length;
                        break;
                    default:
                        nextIndex = output.length;
                        break;
                }
                nextIndex += length;
            } else if ((tag < 1) || (tag > 4)) {
                nextIndex = output.length;
            }
        } catch (Exception e) {
            LogUtils.write("Exception", e.getMessage());
            nextIndex = output.length;
        }
        return nextIndex;
    }

    /**
     * Returns the first index where pattern starts, or -1. When the pattern is longer than data,
     * the loop does not run.
     */
    private int indexOfBytes(byte[] data, byte[] pattern) {
        final int limit = data.length - pattern.length + 1;
        for (int i = 0; i < limit; i++) {
            boolean found = true;
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    found = false;
                    break;
                }
            }
            if (found) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The bytes are decoded as they are, padding included, and callers trim where needed. A range
     * past the end throws from arraycopy, which the parsers catch.
     */
    protected String readUtf8(byte[] data, int offset, int length) {
        final byte[] value = new byte[length];
        System.arraycopy(data, offset, value, 0, value.length);
        try {
            return new String(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    @Override
    public void getBatteryInfo(CardReaderListener callback) {
        new CardReaderConnection(DeviceCommand.BatteryInfo, batteryInfoCommand(), timeoutSeconds).open(isIdleTooLong(), this, new CommandHandler(callback));
    }

    /**
     * duration is in seconds and must give at most 65535 ms, so 65 is the largest accepted value;
     * indicator must be 0 or 1. duration, icons and indicator are unboxed and must not be null.
     * The body holds the delay as four hex digits, then the language display name, icons and
     * indicator.
     */
    @Override
    public void configureUserInterface(Integer duration, Language language, Byte icons, Byte indicator, CardReaderListener callback) {
        final int delay = duration * 1000;
        if ((delay <= 65535) && (language != null) && ((indicator == 0x00) || (indicator == 0x01))) {
            final String parameters = String.format("%04X%s%02X%02X", delay, language.getDisplayName(), icons, indicator);
            final String command = "FF8106" + "00" + String.format("%04X%s00", parameters.length() / 2, parameters);
            new CardReaderConnection(DeviceCommand.ConfigureUserInterfaceOptions, command, timeoutSeconds).open(isIdleTooLong(), this, new CommandHandler(callback));
        } else {
            final EnumMap<ResponseKey, Object> results = new EnumMap<ResponseKey, Object>(ResponseKey.class);
            results.put(ResponseKey.Command, DeviceCommand.ConfigureUserInterfaceOptions);
            results.put(ResponseKey.ResponseCode, ResponseCode.Error);
            results.put(ResponseKey.ErrorCode, ErrorCode.InvalidParameters);
            notifyResult(callback, results);
        }
    }

    @Override
    public boolean release() {
        return reset();
    }

    @Override
    public ConnectionType getActiveCommunicationType() {
        return (activation != null) ? activation.getConnectionType() : ConnectionType.UNKNOWN;
    }

    @Override
    public void registerDeviceStatusHandler(StatusCallback listener) {
        activationCallback = listener;
    }

    /**
     * Integer division drops the remainder: 2500 ms becomes 2 s, and anything below 1000 ms
     * becomes 0.
     */
    @Override
    public void setCommandTimeout(Integer timeoutInMilliSeconds) {
        timeoutSeconds = timeoutInMilliSeconds / 1000;
    }

    @Override
    public void submitContactlessAIDList(Set<ApplicationIdentifier> apps, CardReaderListener callback) {
        contactlessAids = new ArrayList<ApplicationIdentifier>(apps);
        submitAidsBatch(DeviceCommand.SubmitContactlessAIDsList, callback);
    }

    /**
     * The contactless lists are kept exactly as given; nothing is added or removed.
     */
    @Override
    public void setExpectedContactlessOnlineDOL(List<ResponseKey> fields) {
        contactlessOnlineDolFields = fields;
    }

    @Override
    public void setExpectedContactlessResponseDOL(List<ResponseKey> fields) {
        contactlessResponseDolFields = fields;
    }

    @Override
    public void setContactlessOnlineDOL(List<ResponseKey> fields, CardReaderListener callback) {
        setExpectedContactlessOnlineDOL(fields);
        final DeviceCommand CMD = DeviceCommand.ConfigureContactlessOnlineDOLData;
        new CardReaderConnection(CMD, buildConfigureDolCommand(CMD, fields), timeoutSeconds).open(isIdleTooLong(), this, new CommandHandler(callback));
    }

    @Override
    public void setContactlessResponseDOL(List<ResponseKey> fields, CardReaderListener callback) {
        setExpectedContactlessResponseDOL(fields);
        final DeviceCommand CMD = DeviceCommand.ConfigureContactlessResponseDOLData;
        new CardReaderConnection(CMD, buildConfigureDolCommand(CMD, fields), timeoutSeconds).open(isIdleTooLong(), this, new CommandHandler(callback));
    }

    /**
     * The comm library sends the UNS file; its frames are reported as UpdatingFirmware progress
     * ("3/10") and its end as the command's result.
     */
    @Override
    public void updateFirmware(String filePath, final CardReaderListener callback) {
        // With no device instance, the listener gets CardReaderNotConnected at once and nothing is
        // sent.
        if (device == null) {
            notifyError(DeviceCommand.UpdateFirmware, ErrorCode.CardReaderNotConnected, callback);
            return;
        }
        device.downLoad(filePath, new DownloadCallback() {
            @Override
            public void onDownloadProgress(int currentFrame, int allFrames) {
                notifyProgress(callback, ProgressMessage.UpdatingFirmware, currentFrame + "/" + allFrames);
            }

            @Override
            public void onDownloadComplete() {
                final EnumMap<ResponseKey, Object> results = new EnumMap<ResponseKey, Object>(ResponseKey.class);
                results.put(ResponseKey.Command, DeviceCommand.UpdateFirmware);
                results.put(ResponseKey.ResponseCode, ResponseCode.Success);
                notifyResult(callback, results);
            }

            @Override
            public void onDownloadError(int errorCode) {
                // Codes that ErrorCode.fromCode does not know fall back to
                // DOWNLOAD_ERROR_UNKNOWN_ERROR.
                final ErrorCode code = ErrorCode.fromCode(errorCode);
                notifyResult(callback, errorResponse(DeviceCommand.UpdateFirmware, code != null ? code : ErrorCode.DOWNLOAD_ERROR_UNKNOWN_ERROR));
            }
        });
    }

    /**
     * Fixed command with an empty body, so its length field is 0000.
     */
    private String clearAidsCommand() {
        StringBuilder sb = new StringBuilder();
        sb.append("FF81").append("01").append("00").append("0000").append("00");
        return sb.toString();
    }

    private String clearPublicKeysCommand() {
        StringBuilder tmp = new StringBuilder();
        tmp.append("FF81").append("04").append("00").append("0000").append("00");
        return tmp.toString();
    }

    private String encryptedDataStatusCommand() {
        StringBuilder command = new StringBuilder();
        command.append("FF84").append("00").append("0000");
        return command.toString();
    }

    @Override
    public void disconnect() {
    }

    @Override
    public ReaderCallback getProtocol() {
        return this;
    }

    @Override
    public ReaderApi getApi() {
        return this;
    }

    protected String batteryInfoCommand() {
        return "FF880000" + "00";
    }

    protected String capabilitiesCommand() {
        return "FF00" + "02" + "0000";
    }

    /**
     * True only when the list holds both KSN and EncryptedTrack, which the RP350x setters ensure,
     * and every other listed key was parsed. parseFields uses it to accept a reply that ends
     * before those two trailing keys.
     */
    private boolean hasAllFields(List<ResponseKey> keys, EnumMap<ResponseKey, Object> results) {
        if (!keys.contains(ResponseKey.KSN) || !keys.contains(ResponseKey.EncryptedTrack)) return false;
        for (ResponseKey key : keys) {
            if (ResponseKey.KSN == key) continue;
            if (ResponseKey.EncryptedTrack == key) continue;
            if (!results.containsKey(key)) return false;
        }
        return true;
    }

    private EnumMap<ResponseKey, Object> parseFieldsStrict(List<ResponseKey> keys, byte[] output) {
        return parseFields(keys, output, true);
    }

    /**
     * Walks the keys in order from index 1, past the type byte. Each value is stored under its key
     * as text or hex. Keys not excluded from TLV are also appended to EMVTLVData as tag, length
     * and hex value.
     */
    private EnumMap<ResponseKey, Object> parseFields(List<ResponseKey> keys, byte[] output, boolean strict) {
        final EnumMap<ResponseKey, Object> results = new EnumMap<ResponseKey, Object>(ResponseKey.class);
        StringBuilder emvTlvData = new StringBuilder();

        try {
            int currentIndex = 1;
            for (ResponseKey key : keys) {
                LogUtils.write("LandiReader", "parsing param " + key.toString());
                int length;
                // Lenient mode takes a fixed length from the key for TLV keys that are
                // fixed-length or not binary. Strict mode, and every other key, reads a two-byte
                // length from the reply first.
                if (!strict && !key.isExcludedFromTlv() && (!key.isVariableLength() || (key.getFormat() != FieldFormat.BINARY))) {
                    length = key.getLength();
                    LogUtils.write("LandiReader", "param isFixedLength:: " + length);
                } else {
                    // Big-endian length: bytes 00 05 give 5.
                    length = ((output[currentIndex] << 8) | (output[currentIndex + 1] & 0xFF));
                    currentIndex += 2;
                    // A length outside the key's bounds is only logged; the value is still read
                    // with that length.
                    if ((length != 0) && ((length < key.getMinLength()) || (length > key.getLength()))) {
                        LogUtils.write("LandiReader", "param length is inconsistent");
                    } else {
                        LogUtils.write("LandiReader", "param variableLength:: " + length);
                    }
                }

                String value = "";
                if (length > 0) {
                    byte[] valueInBytes = new byte[length];
                    System.arraycopy(output, currentIndex, valueInBytes, 0, length);
                    String hexValue;
                    boolean isAscii = ((key.getFormat() == FieldFormat.ALPHABETIC) || (key.getFormat() == FieldFormat.ALPHANUMERIC) || (key.getFormat() == FieldFormat.ALPHANUMERIC_SPECIALCHARACTERS));
                    // Text formats are decoded as UTF-8 and stripped of non-ASCII characters. If
                    // trimZeros returns null, the stored value stays empty and EMVTLVData uses the
                    // untrimmed bytes.
                    if (isAscii) {
                        byte[] encodedValueInBytes = ByteUtil.trimZeros(valueInBytes);
                        if (encodedValueInBytes != null) {
                            value = stripNonAscii(new String(encodedValueInBytes, "UTF-8"));
                            hexValue = ByteUtil.bytesToHex(encodedValueInBytes);
                        } else {
                            hexValue = ByteUtil.bytesToHex(valueInBytes);
                        }
                    } else {
                        value = ByteUtil.bytesToHex(valueInBytes);
                        hexValue = value;
                    }
                    LogUtils.write("LandiReader", "tag-" + key.toString() + "::value-" + value);
                    results.put(key, value);
                    currentIndex += length;
                    if (!key.isExcludedFromTlv() && isValidField(key, hexValue)) {
                        // Lengths over 255 bytes get four hex digits and others two. The length
                        // written is that of hexValue, which for text fields may be shorter than
                        // the field length read.
                        if (length > 255) {
                            emvTlvData.append(String.format("%s%04X%s", key.getTagHex(), hexValue.length() / 2, hexValue));
                        } else {
                            emvTlvData.append(String.format("%s%02X%s", key.getTagHex(), hexValue.length() / 2, hexValue));
                        }
                    }
                } else {
                    // A zero length stores an empty string and adds no TLV entry.
                    results.put(key, "");
                }
            }
            results.put(ResponseKey.EMVTLVData, emvTlvData.toString());
            LogUtils.write("LandiReader", "input length" + output.length + " currIndex " + currentIndex);
        } catch (Exception e) {
            // When the reply runs out at the trailing KSN or EncryptedTrack of an RP350x list,
            // hasAllFields holds and the partial map is returned without an error.
            if (!hasAllFields(keys, results)) {
                LogUtils.write(LOG_TAG, e);
                results.put(ResponseKey.ResponseCode, ResponseCode.Error);
                results.put(ResponseKey.ErrorCode, ErrorCode.InvalidCommandResponse);
            }
        }

        return results;
    }

    /**
     * A PAN sequence number made only of F characters, such as FF, stays in the results but is
     * left out of EMVTLVData.
     */
    private boolean isValidField(ResponseKey key, String value) {
        switch (key) {
            case PANSequenceNumber:
                return !value.matches("^[F]*$");
            default:
                return true;
        }
    }

    /**
     * Encrypted data status reply: byte 0 is the kind, and a 41-byte KSN area starts at index 2.
     * Kind 2 keeps the first 20 KSN characters and reads the encrypted track that follows. Kind 1
     * keeps the whole area without non-ASCII characters, and other kinds yield an empty map.
     */
    protected EnumMap<ResponseKey, Object> parseKsnTrack(byte[] output) {
        final EnumMap<ResponseKey, Object> results = new EnumMap<ResponseKey, Object>(ResponseKey.class);
        int currentIndex = 2;
        final int fixedLength = 41;

        try {
            final byte[] ksn = new byte[fixedLength];
            System.arraycopy(output, currentIndex, ksn, 0, fixedLength);
            currentIndex += fixedLength;
            if (output[0] == 2) {
                results.put(ResponseKey.KSN, new String(ksn, "UTF-8").substring(0, 20));

                // skip the 3-byte tag before the encrypted track length
                currentIndex += 3;
                // The track length follows the same long-form rule as in parseMagneticCardTlv.
                int len = output[currentIndex++];
                if ((len & 0x80) > 0) {
                    int bytesToRead = len & 0x7F;
                    byte[] value = new byte[bytesToRead];
                    System.arraycopy(output, currentIndex, value, 0, value.length);
                    len = ByteUtils.toInt(value);
                    currentIndex += value.length;
                }

                byte[] encryptedTrackBytes = new byte[len];
                System.arraycopy(output, currentIndex, encryptedTrackBytes, 0, encryptedTrackBytes.length);
                results.put(ResponseKey.EncryptedTrack, ByteUtil.bytesToHex(encryptedTrackBytes));
            } else if (output[0] == 1) {
                results.put(ResponseKey.KSN, stripNonAscii(new String(ksn, "UTF-8")));
            }
        } catch (Exception e) {
            // A reply too short is only logged; any KSN already stored is kept.
            LogUtils.write(LOG_TAG, e);
        }

        return results;
    }

    /**
     * Byte 0 of the reply selects how the rest is read, and each command accepts its own set of
     * values. A reply with an unlisted type byte gets ResponseType UNKNOWN and CardType
     * ContactEMV, with no fields.
     */
    private EnumMap<ResponseKey, Object> parseTransactionResponse(DeviceCommand command, List<ResponseKey> amountDol, List<ResponseKey> results, List<ResponseKey> online, List<ResponseKey> contactlessResponseDol, List<ResponseKey> contactlessOnlineDol, byte[] output) {
        EnumMap<ResponseKey, Object> params = new EnumMap<ResponseKey, Object>(ResponseKey.class);

        try {
            DataObjectType responseType = DataObjectType.UNKNOWN;
            CardEntryMode cardType = CardEntryMode.ContactEMV;

            // An empty reply gives only an error code and no ResponseType, so onResponse reports
            // it directly.
            if ((output == null) || (output.length <= 0)) {
                LogUtils.write(LOG_TAG, "empty repsonse");
                params.put(ResponseKey.ResponseCode, ResponseCode.Error);
            }
            else if (command.equals(DeviceCommand.EMVStartTransaction)) {
                // Start transaction: 0 is an amount DOL, 1 an AID list, 2 magnetic card data, 3 a
                // contactless response DOL and 4 a contactless online DOL. The contactless ones
                // use strict length parsing.
                if (output[0] == 0) {
                    responseType = DataObjectType.CONTACT_AMOUNT_DOL;
                    params.put(ResponseKey.FormatID, "77");
                    final EnumMap<ResponseKey, Object> amountFields = parseFieldsLenient(amountDol, output);
                    params.putAll(amountFields);
                } else if (output[0] == 1) {
                    responseType = DataObjectType.LIST_OF_AIDS;
                    final List<ApplicationIdentifier> applicationIdentifiersList = parseAidList(output);
                    params.put(ResponseKey.ListOfApplicationIdentifiers, applicationIdentifiersList);
                } else if (output[0] == 2) {
                    responseType = DataObjectType.MAGNETIC_CARD_DATA;
                    cardType = CardEntryMode.MagneticStripe;
                    params.put(ResponseKey.FormatID, "77");
                    EnumMap<ResponseKey, Object> tlvParams = parseMagneticCardTlv(output);
                    params.putAll(tlvParams);
                } else if (output[0] == 3) {
                    responseType = DataObjectType.CONTACTLESS_RESPONSE_DOL;
                    cardType = CardEntryMode.ContactlessEMV;
                    params.put(ResponseKey.FormatID, "77");
                    EnumMap<ResponseKey, Object> responseFields = parseFieldsStrict(contactlessResponseDol, output);
                    params.putAll(responseFields);
                } else if (output[0] == 4) {
                    responseType = DataObjectType.CONTACTLESS_ONLINE_DOL;
                    cardType = CardEntryMode.ContactlessEMV;
                    params.put(ResponseKey.FormatID, "77");
                    final EnumMap<ResponseKey, Object> onlineFields = parseFieldsStrict(contactlessOnlineDol, output);
                    params.putAll(onlineFields);
                }
                params.put(ResponseKey.ResponseType, responseType);
                params.put(ResponseKey.CardType, cardType);
            } else if (command.equals(DeviceCommand.EMVFinalApplicationSelection)) {
                // Final selection accepts only 0 to 2, read the same way as for a start.
                if (output[0] == 0) {
                    responseType = DataObjectType.CONTACT_AMOUNT_DOL;
                    params.put(ResponseKey.FormatID, "77");
                    final EnumMap<ResponseKey, Object> amountFields = parseFieldsLenient(amountDol, output);
                    params.putAll(amountFields);
                } else if (output[0] == 1) {
                    responseType = DataObjectType.LIST_OF_AIDS;
                    final List<ApplicationIdentifier> applicationIdentifiersList = parseAidList(output);
                    params.put(ResponseKey.ListOfApplicationIdentifiers, applicationIdentifiersList);
                } else if (output[0] == 2) {
                    responseType = DataObjectType.MAGNETIC_CARD_DATA;
                    cardType = CardEntryMode.MagneticStripe;
                    params.put(ResponseKey.FormatID, "77");
                    EnumMap<ResponseKey, Object> tlvParams = parseMagneticCardTlv(output);
                    params.putAll(tlvParams);
                }
                params.put(ResponseKey.ResponseType, responseType);
                params.put(ResponseKey.CardType, cardType);
            } else if (command.equals(DeviceCommand.EMVTransactionData)) {
                // Transaction data: 0 and 2 read the response DOL, and 1 reads the online DOL.
                if (output[0] == 0) {
                    responseType = DataObjectType.CONTACT_RESPONSE_DOL;
                    params.put(ResponseKey.FormatID, "77");
                    final EnumMap<ResponseKey, Object> responseFields = parseFieldsLenient(results, output);
                    params.putAll(responseFields);
                } else if (output[0] == 1) {
                    responseType = DataObjectType.CONTACT_ONLINE_DOL;
                    params.put(ResponseKey.FormatID, "77");
                    final EnumMap<ResponseKey, Object> onlineFields = parseFieldsLenient(online, output);
                    params.putAll(onlineFields);
                } else if (output[0] == 2) {
                    responseType = DataObjectType.CONTACT_RESPONSE_DOL;
                    params.put(ResponseKey.FormatID, "77");
                    final EnumMap<ResponseKey, Object> responseFields = parseFieldsLenient(results, output);
                    params.putAll(responseFields);
                }
                params.put(ResponseKey.ResponseType, responseType);
                params.put(ResponseKey.CardType, cardType);
            } else if (command.equals(DeviceCommand.EMVCompleteTransaction)) {
                // Completion: 0 is a contact response DOL read leniently, and 1 is a contactless
                // response DOL read strictly.
                if (output[0] == 0) {
                    responseType = DataObjectType.CONTACT_RESPONSE_DOL;
                    params.put(ResponseKey.FormatID, "77");
                    EnumMap<ResponseKey, Object> responseFields = parseFieldsLenient(results, output);
                    params.putAll(responseFields);
                } else if (output[0] == 1) {
                    cardType = CardEntryMode.ContactlessEMV;
                    responseType = DataObjectType.CONTACTLESS_RESPONSE_DOL;
                    params.put(ResponseKey.FormatID, "77");
                    EnumMap<ResponseKey, Object> responseFields = parseFieldsStrict(contactlessResponseDol, output);
                    params.putAll(responseFields);
                }
                params.put(ResponseKey.ResponseType, responseType);
                params.put(ResponseKey.CardType, cardType);
            }
        } catch (Exception e) {
            LogUtils.write(LOG_TAG, e);
            params.put(ResponseKey.ResponseCode, ResponseCode.Error);
        }

        return params;
    }

    /**
     * When one is given to startOpenDevice, the open result goes only to it, skipping activation
     * notification and the RP450c HID restart.
     */
    interface OpenCallback {
        void onOpenResult(OpenDeviceResult result);
    }

    /**
     * Opens the device on a background thread and handles the result on the main thread in
     * onPostExecute.
     */
    private class OpenDeviceTask extends AsyncTask<Void, Void, Integer> {
        private final OpenCallback callback;

        private OpenDeviceTask(OpenCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return Integer.valueOf(openDevice());
        }

        @Override
        protected void onPostExecute(Integer status) {
            deviceStatus = OpenDeviceResult.fromCode(status.intValue());
            LogUtils.write(LOG_TAG, "OpenDeviceTask:onPostExecute::deviceStatus::" + deviceStatus.toString());
            if (callback != null) {
                callback.onOpenResult(deviceStatus);
            } else {
                boolean result = false;
                String message = null;
                switch (deviceStatus) {
                    case OPEN_DEVICE_SUCCESS:
                        // A successful open counts as activity, so the first command does not find
                        // the reader idle.
                        markActivity();
                        result = true;
                        // A successful RP450c open over USB_HID sends a fixed boot sequence with a
                        // 10000 ms limit before the switch below.
                        if ((getType() == DeviceType.RP450c) && (channel == CommunicationManagerBase.DeviceCommunicationChannel.USB_HID)) {
                            LogUtils.write(LOG_TAG, "Open device in HID mode::success");
                            List<Byte> bytesToBeSent = ByteUtil.hexToBytes("F6000A8044DD5AA500FF0000001903");
                            device.exchangeData(bytesToBeSent, 10000L);
                            LogUtils.write(LOG_TAG, "Sent boot command to force the reader to enter the user mode");
                        } else if ((getType() == DeviceType.RP450c) && (channel == CommunicationManagerBase.DeviceCommunicationChannel.USB_TLV)) {
                            LogUtils.write(LOG_TAG, "Open device in TLV mode::success");
                        }
                        break;
                    case OPEN_DEVICE_FAILED:
                    case OPEN_DEVICE_AUDIO_TRACK_FAILED:
                    case OPEN_DEVICE_AUDIO_RECORDFAILED:
                    case OPEN_DEVICE_FAILED_2:
                    case OPEN_DEVICE_FAILED_3:
                    case OPEN_DEVICE_SHAKE_FAILED:
                        message = "Landi OpenDevice Error::" + deviceStatus.toString();
                        break;
                    default:
                        break;
                }
                // On RP450c over USB_HID, restartInUsbTlvMode runs whether or not the open
                // succeeded. Only the second open, over USB_TLV, reports to the activation
                // listener.
                if ((getType() == DeviceType.RP450c) && (channel == CommunicationManagerBase.DeviceCommunicationChannel.USB_HID)) {
                    restartInUsbTlvMode();
                } else {
                    notifyActivationResult(activationCallback, result, message);
                }
            }
        }

        /**
         * executeOnExecutor with the thread pool runs open and close tasks alongside other
         * AsyncTasks instead of on the serial executor that execute() uses from Honeycomb on.
         * Older versions fall back to execute.
         */
        @SuppressLint("NewApi")
        public void start() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                execute();
            }
        }
    }

    /**
     * Closes the device on a background thread, then reports the disconnection, may turn delivery
     * back on for the audio jack, and fires the completion callback.
     */
    private class CloseDeviceTask extends AsyncTask<Void, Void, Boolean> {
        private String message = null;

        private CloseDeviceTask(String message) {
            this.message = message;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // closeDevice clears device, so for an audio-jack channel the reference is put back
            // for releaseAudioResources to free the audio resources, which clears it again.
            final CommunicationManagerBase closingDevice = device;
            closeDevice();
            if (getChannel() == CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK) {
                device = closingDevice;
                releaseAudioResources();
            }
            deviceStatus = OpenDeviceResult.OPEN_DEVICE_FAILED;
            LogUtils.write(LOG_TAG, "CloseDeviceTask::doInBackground::deviceStatus::" + deviceStatus);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isClosed) {
            LogUtils.write(LOG_TAG, "CloseDeviceTask::onPostExecute::isHeadsetPluggedIn::" + headsetPlugged);
            // The error message is passed on only while a headset is plugged; otherwise the
            // listener gets onClose alone.
            notifyActivationResult(activationCallback, false, (headsetPlugged ? message : null));
            // After an error on the audio jack, open sets activated again so results keep flowing;
            // it does not reopen the device.
            if ((message != null) && (getChannel() == CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK)) {
                open(context, activationCallback);
            }
            if (completionCallback != null) {
                completionCallback.done();
                completionCallback = null;
            }
        }

        @SuppressLint("NewApi")
        public void start() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                execute();
            }
        }
    }

    /**
     * Reacts to ACTION_HEADSET_PLUG. State 0 marks the jack empty; state 1 marks it plugged and,
     * once activated, opens the device with no callback so the activation listener hears the
     * result.
     */
    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                final int status = intent.getIntExtra("state", -1);
                switch (status) {
                    case 0:
                        LogUtils.write(LOG_TAG, "Headset is unplugged");
                        headsetPlugged = false;
                        break;
                    case 1:
                        LogUtils.write(LOG_TAG, "Headset is plugged");
                        headsetPlugged = true;
                        if (activated) {
                            startOpenDevice(null);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Link-level callbacks from the comm library. Errors close the device with the library's
     * message, and received frames refresh the activity time and are logged. Progress, send and
     * timeout events are only logged.
     */
    private class ConnectionHandler implements CommunicationCallBack {
        @Override
        public void onError(int errorCode, String message) {
            LogUtils.write(LOG_TAG, "LandiReaderConnectionHandler::onError::" + ErrorCode.fromCode(errorCode) + "::message::" + message);
            startCloseDevice(message);
        }

        @Override
        public void onProgress(byte[] progress) {
            final String progressMessage = ByteUtil.bytesToHex(progress);
            LogUtils.write(LOG_TAG, "LandiReaderConnectionHandler::onProgress::" + progressMessage);
        }

        @Override
        public void onReceive(byte[] output) {
            LogUtils.write(LOG_TAG, "LandiReaderConnectionHandler::onReceive::");
            markActivity();
            try {
                final ResponseApdu response = new ResponseApdu(output);
                if (response.isSuccess()) {
                    LogUtils.write(LOG_TAG, "LandiReaderConnectionHandler::onReceive::" + response.getDataHex());
                } else {
                    LogUtils.write(LOG_TAG, "LandiReaderConnectionHandler::onReceive::" + response.getStatusWord());
                }
            } catch (Exception e) {
                LogUtils.write(LOG_TAG, e);
            }
        }

        @Override
        public void onSendOK() {
            LogUtils.write(LOG_TAG, "LandiReaderConnectionHandler::onSendOK::");
        }

        @Override
        public void onTimeout() {
            LogUtils.write(LOG_TAG, "LandiReaderConnectionHandler::onTimeout::");
        }
    }

    /**
     * One handler per exchange. It delivers one final result and then clears callback, so later
     * events for that exchange reach no listener. command and previousFields are set only for
     * encrypted data status follow-ups.
     */
    class CommandHandler implements device.ReaderCallback {
        private final EnumMap<ResponseKey, Object> previousFields;
        private CardReaderListener callback;
        private final DeviceCommand command;

        /**
         * Attaches the card session to card data in one of three ways. A KSN in the reply starts a
         * new session; otherwise an earlier session's KSN and track are copied in. Failing both,
         * the reader is asked for encrypted data status, and that follow-up delivers the result.
         */
        private void handleCardData(DeviceCommand command, EnumMap<ResponseKey, Object> results) {
            if (hasKsn(results)) {
                cardSession = createCardSession(results);
                if (cardSession.isEncrypted()) {
                    packEncryptedTrack(results);
                }
                notifyResult(callback, results);
                callback = null;
            } else if (cardSession != null) {
                results.put(ResponseKey.KSN, cardSession.getKsn());
                if (cardSession.isEncrypted()) {
                    results.put(ResponseKey.EncryptedTrack, cardSession.getEncryptedTrack());
                    packEncryptedTrack(results);
                }
                notifyResult(callback, results);
                callback = null;
            } else {
                sendEncryptedDataStatus(command, results, callback);
            }
        }

        @Override
        public void onTimeout2(DeviceCommand command, String message) {
            LogUtils.write(LOG_TAG, "LandiCommandHandler::onCaseTimeout::Command::" + command.toString() + "::message::" + message);
            if (command.equals(DeviceCommand.EnableRkiMode)) {
                rkiMode = false;
            }
            commandPending = false;
            final EnumMap<ResponseKey, Object> results = new EnumMap<ResponseKey, Object>(ResponseKey.class);
            results.put(ResponseKey.Command, command);
            results.put(ResponseKey.ResponseCode, ResponseCode.Error);
            results.put(ResponseKey.ErrorCode, ErrorCode.ReaderTimeout);
            notifyResult(callback, results);
            callback = null;
        }

        private CommandHandler(DeviceCommand command, EnumMap<ResponseKey, Object> fields, CardReaderListener callback) {
            this.callback = callback;
            this.command = command;
            this.previousFields = fields;
        }

        CommandHandler(CardReaderListener callback) {
            this(null, null, callback);
        }

        @Override
        public void onCommandSent(DeviceCommand command, String message) {
            LogUtils.write(LOG_TAG, "LandiCommandHandler::onCaseSent::Command::" + command.toString() + "::message::" + message);
            final String cmdSentMessage = " Command " + command.toString() + " sent. Waiting for response.";
            if (callback != null) {
                // cases are DeviceCommand ordinals
                switch (command.ordinal()) {
                    case 19:
                        notifyProgress(callback, ProgressMessage.PleaseInsertCard, " Command " + command.toString() + " sent. Please Insert Card after beep.");
                        break;
                    case 23:
                        notifyProgress(callback, ProgressMessage.PleaseRemoveCard, " Command " + command.toString() + " sent. Please remove Card after beep.");
                        break;
                    case 20:
                        // Case 20 stays quiet while onResponse's automatic RP350x AID selection is
                        // in flight, so the caller sees no extra send message.
                        if (!aidSelectionPending) {
                            notifyProgress(callback, ProgressMessage.CommandSent, cmdSentMessage);
                        }
                        break;
                    case 4:
                        notifyProgress(callback, ProgressMessage.WaitingforCardSwipe, " Command " + command.toString() + " sent. Please swipe the card.");
                        break;
                    // Case 45 turns rkiMode on and reports success as soon as the command is sent.
                    // It then clears the callback, so no later event reaches the listener.
                    case 45: {
                        rkiMode = true;
                        final EnumMap<ResponseKey, Object> results = new EnumMap<ResponseKey, Object>(ResponseKey.class);
                        results.put(ResponseKey.Command, DeviceCommand.EnableRkiMode);
                        results.put(ResponseKey.ResponseCode, ResponseCode.Success);
                        notifyResult(callback, results);
                        callback = null;
                        break;
                    }
                    default:
                        notifyProgress(callback, ProgressMessage.CommandSent, cmdSentMessage);
                        break;
                }
            }
        }

        @Override
        public void onStatus(DeviceCommand command, ProgressMessage status, String message) {
            LogUtils.write(LOG_TAG, "LandiCommandHandler::onProgress::Command::" + command.toString() + "::message::" + message);
            notifyProgress(callback, status, message);
        }

        @Override
        public void onResponse(DeviceCommand command, byte[] output) {
            if (LogUtils.isEnabled()) {
                if ((output != null) && (output.length > 0)) {
                    LogUtils.write(LOG_TAG, "LandiCommandHandler::onSuccess::Command::" + command.toString() + "::message::" + ByteUtil.bytesToHex(output));
                } else {
                    LogUtils.write(LOG_TAG, "LandiCommandHandler::onSuccess::Command::" + command.toString());
                }
            }
            commandPending = false;
            markActivity();
            final EnumMap<ResponseKey, Object> results = new EnumMap<ResponseKey, Object>(ResponseKey.class);
            results.put(ResponseKey.Command, command);
            results.put(ResponseKey.ResponseCode, ResponseCode.Success);
            switch (command) {
                case SubmitContactlessAIDsList:
                case SubmitAIDsList:
                    // AIDs go in batches. Each successful batch sends the next one with the same
                    // callback, and the caller hears back only after the last batch. An error on
                    // any batch ends the chain through onFailure's default branch.
                    if (hasPendingAids(command)) {
                        submitAidsBatch(command, callback);
                    } else {
                        notifyResult(callback, results);
                        callback = null;
                    }
                    break;
                case EMVStartTransaction:
                case EMVFinalApplicationSelection:
                    // Start and final selection share the type-driven handling below, because a
                    // selection can answer with the same amount DOL, AID list or swipe data as a
                    // start.
                    results.putAll(parseTransactionResponse(command, amountDolFields, responseDolFields, onlineDolFields, contactlessResponseDolFields, contactlessOnlineDolFields, output));
                    if (results.containsKey(ResponseKey.ResponseType)) {
                        final DataObjectType responseType = (DataObjectType) results.get(ResponseKey.ResponseType);
                        switch (responseType) {
                            case CONTACTLESS_ONLINE_DOL:
                            case CONTACTLESS_RESPONSE_DOL:
                                notifyProgress(callback, ProgressMessage.TapDetected, null);
                                handleCardData(command, results);
                                break;
                            case CONTACT_ONLINE_DOL:
                            case CONTACT_RESPONSE_DOL:
                                handleCardData(command, results);
                                break;
                            case MAGNETIC_CARD_DATA:
                                notifyProgress(callback, ProgressMessage.SwipeDetected, "Card swipe detected. Sending encrypted data status command...");
                                handleCardData(command, results);
                                break;
                            case LIST_OF_AIDS:
                                // On RP350x, a known AID in the list is selected without asking
                                // the caller. The same callback goes with it, and
                                // aidSelectionPending marks the selection reply as belonging to
                                // the start.
                                final List<ApplicationIdentifier> apps = (List<ApplicationIdentifier>) results.get(ResponseKey.ListOfApplicationIdentifiers);
                                final String knownAid = findKnownAid(apps);
                                if ((getType() == DeviceType.RP350x) && (knownAid != null)) {
                                    aidSelectionPending = true;
                                    Map<ResponseKey, Object> aidSelection = new HashMap<ResponseKey, Object>();
                                    aidSelection.put(ResponseKey.Command, DeviceCommand.EMVFinalApplicationSelection);
                                    aidSelection.put(ResponseKey.ApplicationIdentifier, knownAid);
                                    sendCommand(aidSelection, callback);
                                } else {
                                    notifyResult(callback, results);
                                    callback = null;
                                }
                                break;
                            case CONTACT_AMOUNT_DOL:
                                if (getType() == DeviceType.RP350x) {
                                    switch (command) {
                                        case EMVStartTransaction:
                                            boolean doSelectTerminalApplication = false;
                                            // On RP350x, a start reply whose amount DOL includes
                                            // an AID, label and priority is held back when
                                            // priority bit 0x80 is set and the AID is not in
                                            // KNOWN_AIDS; priority 81 triggers this, 01 does not.
                                            // The caller instead gets a one-entry AID list and
                                            // status C001, and its selection replays the stored
                                            // reply.
                                            if (results.containsKey(ResponseKey.ApplicationIdentifier) && results.containsKey(ResponseKey.ApplicationLabel) && results.containsKey(ResponseKey.ApplicationPriorityIndicator)) {
                                                byte aidPriorityByte = ByteUtils.hexToBytes(results.get(ResponseKey.ApplicationPriorityIndicator).toString())[0];
                                                doSelectTerminalApplication = (aidPriorityByte & 0x80) > 0;
                                                List<ApplicationIdentifier> app = new ArrayList<ApplicationIdentifier>();
                                                app.add(new ApplicationIdentifier(results.get(ResponseKey.ApplicationIdentifier).toString(), results.get(ResponseKey.ApplicationPriorityIndicator).toString(), results.get(ResponseKey.ApplicationLabel).toString()));
                                                doSelectTerminalApplication = doSelectTerminalApplication && (null == findKnownAid(app));

                                                if (doSelectTerminalApplication) {
                                                    pendingAid = results.get(ResponseKey.ApplicationIdentifier).toString();
                                                    pendingResponse = output;
                                                    results.clear();
                                                    results.put(ResponseKey.Command, DeviceCommand.EMVStartTransaction);
                                                    results.put(ResponseKey.ResponseCode, ResponseCode.Success);
                                                    results.put(ResponseKey.ResponseType, DataObjectType.LIST_OF_AIDS);
                                                    results.put(ResponseKey.CardType, CardEntryMode.ContactEMV);
                                                    results.put(ResponseKey.ListOfApplicationIdentifiers, app);
                                                    onStatus(DeviceCommand.EMVStartTransaction, ProgressMessage.ApplicationSelectionStarted, "C001");
                                                }
                                            }
                                            break;
                                        case EMVFinalApplicationSelection:
                                            // The reply to an automatic selection is relabelled as
                                            // the start's result, and the flag is cleared.
                                            if (aidSelectionPending) {
                                                results.put(ResponseKey.Command, DeviceCommand.EMVStartTransaction);
                                                aidSelectionPending = false;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                notifyResult(callback, results);
                                callback = null;
                                break;
                            default:
                                notifyResult(callback, results);
                                callback = null;
                                break;
                        }
                    } else {
                        notifyResult(callback, results);
                        callback = null;
                    }
                    break;
                case EMVTransactionData:
                case EMVCompleteTransaction:
                    // Data and completion replies always go through handleCardData, whatever their
                    // type.
                    results.putAll(parseTransactionResponse(command, amountDolFields, responseDolFields, onlineDolFields, contactlessResponseDolFields, contactlessOnlineDolFields, output));
                    handleCardData(command, results);
                    break;
                case WaitForMagneticCardSwipe:
                    results.put(ResponseKey.ResponseType, DataObjectType.MAGNETIC_CARD_DATA);
                    // The swipe result is never sent directly; the encrypted data status follow-up
                    // delivers it with the KSN and track.
                    final EnumMap<ResponseKey, Object> parsedData = parseTrackData(output);
                    results.putAll(parsedData);
                    notifyProgress(callback, ProgressMessage.SwipeDetected, "Card swipe detected. Sending encrypted data status command...");
                    sendEncryptedDataStatus(command, results, callback);
                    break;
                case EnableRkiMode:
                    break;
                case RawCommand:
                    if ((output != null) && (output.length > 0)) {
                        results.put(ResponseKey.RawResponse, ByteUtil.bytesToHex(output));
                        results.put(ResponseKey.RawResponseWithResponseCode, ByteUtil.bytesToHex(output) + "9000");
                    }
                    notifyResult(callback, results);
                    callback = null;
                    break;
                case ReadVersion:
                    readVersionInfo = parseReaderVersion(output);
                    results.putAll(readVersionInfo);
                    notifyResult(callback, results);
                    callback = null;
                    break;
                case ReadKeyMappingInfo:
                    final EnumMap<ResponseKey, Object> keyMappingInfo = parseKeyMappingInfo(output);
                    results.putAll(keyMappingInfo);
                    notifyResult(callback, results);
                    callback = null;
                    break;
                case ReadCertificateFilesVersion:
                    final EnumMap<ResponseKey, Object> certificateVersions = parseCertificateVersions(output);
                    results.putAll(certificateVersions);
                    notifyResult(callback, results);
                    callback = null;
                    break;
                // Follow-up reply: results take the original command and fields, then the KSN and
                // track from this reply, which also become the card session.
                case EncryptedDataStatus:
                    results.put(ResponseKey.Command, this.command);
                    if (previousFields != null) {
                        results.putAll(previousFields);
                    }
                    final EnumMap<ResponseKey, Object> dataTrack = parseKsnTrack(output);
                    results.putAll(dataTrack);
                    cardSession = createCardSession(results);
                    if (cardSession.isEncrypted()) {
                        packEncryptedTrack(results);
                    }
                    notifyResult(callback, results);
                    callback = null;
                    break;
                case ReadCapabilities:
                    capabilitiesInfo = parseReaderCapabilities(output);
                    results.putAll(capabilitiesInfo);
                    notifyResult(callback, results);
                    callback = null;
                    break;
                case RetrieveKSN:
                    results.put(ResponseKey.KSN, ByteUtil.bytesToHex(output));
                    notifyResult(callback, results);
                    callback = null;
                    break;
                case CollectKeyedCardData:
                    final EnumMap<ResponseKey, Object> tlvParams = parseEncryptedTlv(output);
                    results.putAll(tlvParams);
                    notifyResult(callback, results);
                    break;
                case KeyPadControl:
                    if ((output != null) && (output.length != 0)) {
                        // Only the TDES_BLOCK_PIN and MASTER_SESSION_PIN levels parse the reply;
                        // any other level returns Success without a pin block. An empty reply
                        // means PIN_BY_PASS.
                        if ((getState() != null) && (getState().getLevel() == SecurityLevel.TDES_BLOCK_PIN)) {
                            final EnumMap<ResponseKey, Object> encryptedPin = parseEncryptedPinBlock(ByteUtil.bytesToHex(output));
                            results.putAll(encryptedPin);
                        }
                        if ((getState() != null) && (getState().getLevel() == SecurityLevel.MASTER_SESSION_PIN)) {
                            final EnumMap<ResponseKey, Object> pinBlock = parsePinBlock(ByteUtil.bytesToHex(output));
                            results.putAll(pinBlock);
                        }
                    } else {
                        results.put(ResponseKey.ResponseCode, ResponseCode.Error);
                        results.put(ResponseKey.ErrorCode, ErrorCode.PIN_BY_PASS);
                    }
                    notifyResult(callback, results);
                    callback = null;
                    break;
                case BatteryInfo:
                    // ByteUtils.toInt turns the whole reply into a single int.
                    Integer batteryLevel = ByteUtils.toInt(output);
                    results.put(ResponseKey.BatteryLevel, batteryLevel);
                    notifyResult(callback, results);
                    callback = null;
                    break;
                case DeviceStatistics:
                    final EnumMap<ResponseKey, Object> stats = parseDeviceStatistics(output);
                    results.putAll(stats);
                    notifyResult(callback, results);
                    callback = null;
                    break;
                default:
                    notifyResult(callback, results);
                    callback = null;
                    break;
            }
        }

        @Override
        public void onFailure(DeviceCommand command, ErrorCode errorCode, String message, byte[] output) {
            if (LogUtils.isEnabled()) {
                if ((output != null) && (output.length > 0)) {
                    LogUtils.write(LOG_TAG, "LandiCommandHandler::onError::Command::" + command.toString() + "::errorCode::" + errorCode + "::message::" + message + "::response::" + ByteUtil.bytesToHex(output));
                } else {
                    LogUtils.write(LOG_TAG, "LandiCommandHandler::onError::Command::" + command.toString() + "::errorCode::" + errorCode + "::message::" + message);
                }
            }
            commandPending = false;
            markActivity();
            final EnumMap<ResponseKey, Object> results = new EnumMap<ResponseKey, Object>(ResponseKey.class);
            if (DeviceCommand.EncryptedDataStatus == command) {
                if (previousFields != null) {
                    results.put(ResponseKey.Command, this.command);
                    results.putAll(previousFields);
                }
            }
            if (DeviceCommand.EncryptedDataStatus != command) {
                results.put(ResponseKey.Command, command);
                results.put(ResponseKey.ResponseCode, ResponseCode.Error);
                results.put(ResponseKey.ErrorCode, errorCode);
            }
            // A lost connection is reported first, then the device is closed with the message.
            if (ErrorCode.CardReaderNotConnected == errorCode) {
                notifyResult(callback, results);
                callback = null;
                startCloseDevice(message);
            } else {
                switch (command) {
                    case EMVStartTransaction:
                    case EMVTransactionData:
                    case EMVCompleteTransaction:
                    case EMVFinalApplicationSelection:
                        try {
                            // Any data in a failed reply is still parsed; notifyError then either
                            // reports it or asks for encrypted data status.
                            final EnumMap<ResponseKey, Object> transactionResponse = parseTransactionResponse(command, amountDolFields, responseDolFields, onlineDolFields, contactlessResponseDolFields, contactlessOnlineDolFields, output);
                            results.putAll(transactionResponse);
                        } catch (Exception e) {
                            LogUtils.write(LOG_TAG, e);
                        }
                        notifyError(results, errorCode, message, command);
                        break;
                    case WaitForMagneticCardSwipe:
                        results.put(ResponseKey.ResponseType, DataObjectType.MAGNETIC_CARD_DATA);
                        final EnumMap<ResponseKey, Object> trackData = parseTrackData(output);
                        results.putAll(trackData);
                        notifyError(results, errorCode, message, command);
                        break;
                    case EnableRkiMode:
                        // No listener is told here.
                        rkiMode = false;
                        break;
                    case RawCommand:
                        if ((output != null) && (output.length > 0)) {
                            results.put(ResponseKey.RawResponse, ByteUtil.bytesToHex(output));
                            // The error code's hex form takes the place of the 9000 used on
                            // success.
                            results.put(ResponseKey.RawResponseWithResponseCode, ByteUtil.bytesToHex(output) + errorCode.toHexString());
                        }
                        notifyResult(callback, results);
                        callback = null;
                        break;
                    default:
                        notifyResult(callback, results);
                        callback = null;
                        break;
                }
            }
        }

        /**
         * A cancel-wait error is reported as it is. Every other error first fetches encrypted data
         * status, and that handler merges these error fields into its result.
         */
        private void notifyError(EnumMap<ResponseKey, Object> results, ErrorCode errorCode, String message, DeviceCommand command) {
            if (errorCode == ErrorCode.CommandCancelledUponReceiptOfACancelWaitCommand) {
                notifyResult(callback, results);
                callback = null;
            } else {
                sendEncryptedDataStatus(command, results, callback);
            }
        }
    }
}
