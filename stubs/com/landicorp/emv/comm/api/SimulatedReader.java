/*
 * Answers every command in this process from one shared object and sends nothing over Bluetooth,
 * USB or the audio jack; card data, cryptograms and key serial numbers are built by the
 * simulation, and several of them depart from the EMV, DUKPT and BER-TLV schemes whose tags and
 * terms they borrow.
 */
package com.landicorp.emv.comm.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.landicorp.uns.unsUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for a Landi card reader (RP350x, RP450c, RP750x or MOBY3000; a device, not rebuilt).
 * It answers the APDUs that device/CardReaderBase sends, in the layouts its parse* methods read,
 * with 9000 status words and C0xx progress; it keeps the AIDs, keys and DOLs it is given, reads
 * the card that a run or test presents to it (insertCard / swipeCard), encrypts track data under
 * its data key with a running KSN, and speaks the framed key-injection protocol of
 * com.landicorp.rkmssrc, reporting the key server address it is set to.
 */
public final class SimulatedReader {

    private static SimulatedReader current = new SimulatedReader("RP750x");

    /** The reader attached to this process. */
    public static synchronized SimulatedReader get() {
        return current;
    }

    /** Attaches a fresh reader of the given model: "RP350x" (audio jack), "RP450c" (USB), "RP750x" or "MOBY3000" (Bluetooth). */
    public static synchronized SimulatedReader attach(String model) {
        CommunicationManagerBase.dropAll();
        current = new SimulatedReader(model);
        return current;
    }

    /** A payment card: PAN, expiry as YYMM, name as on track 1, and the EMV applications on its chip. */
    public static final class Card {
        final String pan;
        final String expiry;
        final String name;
        final Map<String, String> applications = new LinkedHashMap<String, String>();
        final byte[] key;
        int atc;

        public Card(String pan, String expiry, String name) {
            this.pan = pan;
            this.expiry = expiry;
            this.name = name;
            // The card key is the PAN's ASCII bytes, zero-padded or cut to 16, whereas an EMV card
            // holds a key derived by its issuer.
            this.key = Arrays.copyOf(pan.getBytes(StandardCharsets.US_ASCII), 16);
        }

        public Card withApplication(String aid, String label) {
            applications.put(aid, label);
            return this;
        }

        String track1() {
            return "%B" + pan + "^" + name + "^" + expiry + "2010000000000000?";
        }

        String track2() {
            return ";" + pan + "=" + expiry + "2010000000000?";
        }
    }

    private static final int KSN = 0xDF8225;
    private static final int ENCRYPTED_TRACK = 0xDF8226;
    private static final int RESULT_OF_ONLINE_PROCESS = 0xDF8230;
    private static final List<Integer> LENGTH_PREFIXED = Arrays.asList(0x4F, 0x57, 0x71, 0x72, 0x91, 0x9F10, KSN, ENCRYPTED_TRACK);
    private static final List<Integer> NUMERIC = Arrays.asList(0x9F02, 0x9F03, 0x5F2A, 0x5F36, 0x9A, 0x9C, 0x9F21, 0x5F24, 0x5F34, 0x9F1A);

    private final String model;
    private final CommunicationManagerBase.DeviceCommunicationChannel channel;
    private final String name;
    private final String identifier;
    private final SecureRandom random = new SecureRandom();
    private boolean attached = true;
    private boolean answering = true;
    private int batteryLevel = 80;
    private String keyServer;

    private final Map<String, Boolean> aids = new LinkedHashMap<String, Boolean>();
    private final List<String> publicKeys = new ArrayList<String>();
    private final Map<Integer, List<int[]>> dols = new HashMap<Integer, List<int[]>>();
    private final Map<Integer, byte[]> tags = new HashMap<Integer, byte[]>();
    private Card card;
    private boolean swiped;
    private Exchange pending;
    private boolean waitingForCard;

    private byte[] dataKey = new byte[16];
    private int ksnCounter;
    private byte[] encryptedTrack;

    private KeyPair signKeys;
    private KeyPair encryptionKeys;
    private PublicKey serverSignKey;
    private byte[] deviceRandom = new byte[0];
    private byte[] hashData = new byte[0];
    private byte[] transportKey;
    private byte[] injectedKey;
    private int injectedKeys;
    private final ByteArrayOutputStream message = new ByteArrayOutputStream();

    private Handler timer;

    private SimulatedReader(String model) {
        this.model = model;
        if ("RP350x".equals(model)) {
            channel = CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK;
        } else if ("RP450c".equals(model)) {
            channel = CommunicationManagerBase.DeviceCommunicationChannel.USB_HID;
        } else {
            channel = CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH;
        }
        name = model.toUpperCase() + "-SIM";
        identifier = "00:1B:7C:00:" + String.format("%02X", model.length()) + ":01";
        random.nextBytes(dataKey);
    }

    // ---- settings a run or test gives the reader

    public synchronized void setAnswering(boolean answering) {
        this.answering = answering;
    }

    public synchronized void setBatteryLevel(int level) {
        batteryLevel = level;
    }

    /** The key server address ("host;port") that the reader reports for key injection. */
    public synchronized void setKeyServer(String address) {
        keyServer = address;
    }

    public synchronized void detach() {
        attached = false;
    }

    /** Plugs an audio jack reader into the phone: the system announces a headset. */
    public void plugIntoAudioJack(Context context) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
    }

    public synchronized int getInjectedKeyCount() {
        return injectedKeys;
    }

    /** Inserts a chip card; a transaction waiting for a card goes on with it. */
    public synchronized void insertCard(Card card) {
        present(card, false);
    }

    /** Swipes a card through the magnetic stripe reader. */
    public synchronized void swipeCard(Card card) {
        present(card, true);
    }

    private void present(Card card, boolean swipe) {
        this.card = card;
        this.swiped = swipe;
        if (waitingForCard && pending != null) {
            waitingForCard = false;
            answer(readCard());
        }
    }

    // ---- comm library side

    String getName() {
        return name;
    }

    String getIdentifier() {
        return identifier;
    }

    CommunicationManagerBase.DeviceCommunicationChannel getChannel() {
        return channel;
    }

    synchronized boolean isAttached() {
        return attached;
    }

    synchronized boolean accepts(CommunicationManagerBase.DeviceCommunicationChannel on, String deviceName) {
        boolean usb = on.name().startsWith("USB") && channel.name().startsWith("USB");
        return attached && (on == channel || usb)
                && (on == CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK || deviceName == null
                || deviceName.equals(name) || deviceName.equals(identifier));
    }

    private static final class Exchange {
        final CommunicationCallBack callback;
        Runnable timeout;

        Exchange(CommunicationCallBack callback) {
            this.callback = callback;
        }
    }

    synchronized int exchange(byte[] command, long timeoutMs, CommunicationCallBack callback) {
        if (pending != null) {
            return 1;
        }
        if (callback != null) {
            callback.onSendOK();
        }
        if (command.length > 6 && command[0] == 0x02) {
            frame(command, callback);
            return 0;
        }
        if (callback == null) {
            return 0;
        }
        final Exchange exchange = new Exchange(callback);
        pending = exchange;
        byte[] reply = answering ? apdu(command) : null;
        if (reply != null) {
            answer(reply);
        } else if (pending == exchange) {
            exchange.timeout = new Runnable() {
                @Override
                public void run() {
                    synchronized (SimulatedReader.this) {
                        if (pending != exchange) {
                            return;
                        }
                        pending = null;
                        waitingForCard = false;
                    }
                    exchange.callback.onTimeout();
                }
            };
            timer().postDelayed(exchange.timeout, timeoutMs);
        }
        return 0;
    }

    synchronized void cancel() {
        if (pending != null) {
            waitingForCard = false;
            answer(status(0x8E0B));
        }
    }

    synchronized void drop() {
        if (pending != null && pending.timeout != null) {
            timer().removeCallbacks(pending.timeout);
        }
        pending = null;
        waitingForCard = false;
    }

    private Handler timer() {
        if (timer == null) {
            timer = new Handler(Looper.getMainLooper());
        }
        return timer;
    }

    private void answer(byte[] reply) {
        Exchange exchange = pending;
        pending = null;
        if (exchange.timeout != null) {
            timer().removeCallbacks(exchange.timeout);
        }
        exchange.callback.onReceive(reply);
    }

    private void progress(int code) {
        pending.callback.onProgress(new byte[] {(byte) 0xC0, (byte) code});
    }

    /** Reads a firmware package on a thread of its own, one 1 KB frame at a time. */
    void download(final String path, final boolean open, final DownloadCallback callback) {
        // Unlike the library's downLoad, which sends the package to the device, nothing is sent
        // here: once the sub-file count passes, progress is reported back to back for each 1 KB of
        // file length, e.g. 2500 bytes give frames 1 to 3, then completion.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int files = new unsUtil().unsUtil_GetSubFileCount(path);
                if (!open) {
                    callback.onDownloadError(-6);
                } else if (files < 0) {
                    callback.onDownloadError(-4);
                } else if (files == 0) {
                    callback.onDownloadError(-2);
                } else {
                    int frames = (int) ((new File(path).length() + 1023) / 1024);
                    for (int frame = 1; frame <= frames; frame++) {
                        callback.onDownloadProgress(frame, frames);
                    }
                    callback.onDownloadComplete();
                }
            }
        }).start();
    }

    // ---- APDUs

    private byte[] apdu(byte[] c) {
        if ((c[0] & 0xFF) != 0xFF) {
            return status(0x9000);
        }
        int ins = c[1] & 0xFF;
        int p1 = c.length > 2 ? c[2] & 0xFF : 0;
        int p2 = c.length > 3 ? c[3] & 0xFF : 0;
        byte[] body = new byte[0];
        if (c.length > 6) {
            int length = ((c[4] & 0xFF) << 8) | (c[5] & 0xFF);
            body = Arrays.copyOfRange(c, 6, Math.min(c.length, 6 + length));
        }
        if (ins == 0x00 && p1 == 0x02) {
            return capabilities();
        } else if (ins == 0x88) {
            return ok(new byte[] {(byte) batteryLevel});
        } else if (ins == 0x84) {
            return encryptedDataStatus();
        } else if (ins == 0x81) {
            return emv(p1, p2, body);
        }
        return status(0x8E04);
    }

    private byte[] capabilities() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] fixed = new byte["RP750x".equals(model) ? 15 : 13];
        System.arraycopy(hex("E0F8C86000F0A001"), 0, fixed, 0, 8);
        out.write(fixed, 0, fixed.length);
        byte[] serial = (model.toUpperCase() + "SIM0001").getBytes(StandardCharsets.US_ASCII);
        out.write(serial, 0, serial.length);
        return ok(out.toByteArray());
    }

    private byte[] emv(int p1, int p2, byte[] body) {
        switch (p1) {
            case 0x00:
                return loadAids(body, p2 == 0x02);
            case 0x01:
                aids.clear();
                return status(0x9000);
            case 0x02:
                return loadPublicKey(body);
            case 0x04:
                publicKeys.clear();
                return status(0x9000);
            case 0x06:
                return status(body.length >= 6 ? 0x9000 : 0x8E05);
            case 0x07:
                List<int[]> dol = new ArrayList<int[]>();
                for (int i = 0; i < body.length; ) {
                    int[] tag = readTag(body, i);
                    dol.add(new int[] {tag[0], body[tag[1]] & 0xFF});
                    i = tag[1] + 1;
                }
                dols.put(p2, dol);
                return status(0x9000);
            case 0x10:
                tags.clear();
                readTlv(body);
                if (card == null) {
                    waitingForCard = true;
                    return null;
                }
                return readCard();
            case 0x12:
                return select(hexString(body));
            case 0x13:
                return generateAc(body);
            case 0x15:
                return complete(body);
            case 0x16:
                tags.clear();
                return status(0x9000);
            default:
                return status(0x8E04);
        }
    }

    private byte[] loadAids(byte[] body, boolean contactless) {
        int count = body.length > 0 ? body[0] & 0xFF : 0;
        int i = 1;
        for (int n = 0; n < count && i < body.length; n++) {
            int length = body[i++] & 0xFF;
            String aid = hexString(Arrays.copyOfRange(body, i, i + length));
            i += length + 6;
            if (contactless) {
                i += 19;
                i += 2 + (((body[i - 2] & 0xFF) << 8) | (body[i - 1] & 0xFF));
            }
            if (aids.containsKey(aid)) {
                return status(0xC109);
            }
            aids.put(aid, contactless);
        }
        return status(0x9000);
    }

    private byte[] loadPublicKey(byte[] body) {
        if (body.length < 27) {
            return status(0x8E05);
        }
        String id = hexString(Arrays.copyOfRange(body, 0, 6));
        if (publicKeys.contains(id)) {
            return status(0xC108);
        }
        publicKeys.add(id);
        return status(0x9000);
    }

    /** Builds the card's data for the chosen application and asks for the amount. */
    private byte[] readCard() {
        Card read = card;
        if (swiped) {
            card = null;
            return magneticStripe(read);
        }
        progress(0x00);
        List<String> mutual = new ArrayList<String>();
        for (String aid : read.applications.keySet()) {
            for (String terminalAid : aids.keySet()) {
                // Any contact AID of the terminal that prefixes a card AID matches, as if every
                // AID allowed partial selection; in EMV the application selection indicator can
                // demand an exact match. Contactless AIDs never match here.
                if (!aids.get(terminalAid) && aid.startsWith(terminalAid)) {
                    mutual.add(aid);
                    break;
                }
            }
        }
        if (mutual.isEmpty()) {
            return status(0xC103);
        }
        if (mutual.size() > 1) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(1);
            out.write(mutual.size());
            // Priorities follow the order in which the card's applications were added, counting
            // from 1, rather than each application's priority indicator as in EMV.
            int priority = 1;
            for (String aid : mutual) {
                byte[] label = read.applications.get(aid).getBytes(StandardCharsets.US_ASCII);
                writeLv(out, hex(aid));
                writeLv(out, label);
                out.write(priority++);
            }
            return ok(out.toByteArray());
        }
        progress(0x01);
        return select(mutual.get(0));
    }

    private byte[] select(String aid) {
        if (card == null || !card.applications.containsKey(aid)) {
            return status(0xC104);
        }
        progress(0x02);
        byte[] track2 = card.track2().getBytes(StandardCharsets.US_ASCII);
        encrypt(track2);
        String expiry = card.expiry + YearMonth.of(2000 + Integer.parseInt(card.expiry.substring(0, 2)), Integer.parseInt(card.expiry.substring(2))).atEndOfMonth().getDayOfMonth();
        tags.put(0x5A, hex(card.pan.length() % 2 == 0 ? card.pan : card.pan + "F"));
        tags.put(0x5F24, hex(expiry));
        tags.put(0x5F20, card.name.getBytes(StandardCharsets.US_ASCII));
        tags.put(0x57, hex(card.pan + "D" + card.expiry + "2010000000000" + (card.pan.length() % 2 == 0 ? "F" : "")));
        tags.put(0x5F34, hex("01"));
        tags.put(0x4F, hex(aid));
        tags.put(0x9F06, hex(aid));
        tags.put(0x50, card.applications.get(aid).getBytes(StandardCharsets.US_ASCII));
        // These values are the same for every card and terminal setup, whereas in EMV the AIP
        // comes from the card, and terminal capabilities, terminal type and CVM results come from
        // the terminal's configuration and processing.
        tags.put(0x87, hex("01"));
        tags.put(0x82, hex("1980"));
        tags.put(0x9F33, hex("E0F8C8"));
        tags.put(0x9F35, hex("22"));
        tags.put(0x9F34, hex("1F0302"));
        return dol(0, 0x00);
    }

    /** First GENERATE AC: the card asks to go online (ARQC). */
    private byte[] generateAc(byte[] body) {
        if (card == null) {
            return status(0xC102);
        }
        readTlv(body);
        // Whatever the terminal asks for, the card always answers with an ARQC (0x80), with the
        // TVR all zero and the TSI fixed at E800, because no risk or verification checks are run;
        // in EMV the terminal fills TVR and TSI as it processes.
        card.atc++;
        byte[] unpredictable = new byte[4];
        random.nextBytes(unpredictable);
        tags.put(0x9F37, unpredictable);
        tags.put(0x9F36, new byte[] {(byte) (card.atc >> 8), (byte) card.atc});
        tags.put(0x95, new byte[5]);
        tags.put(0x9B, hex("E800"));
        tags.put(0x9F27, new byte[] {(byte) 0x80});
        tags.put(0x9F26, cryptogram());
        tags.put(0x9F10, hex("06010A03A00000"));
        return dol(1, 0x01);
    }

    /** Second GENERATE AC with the issuer's answer: a TC when approved online, an AAC otherwise. */
    private byte[] complete(byte[] body) {
        if (card == null) {
            return status(0xC102);
        }
        readTlv(body);
        boolean approved = Arrays.equals(tags.get(0x8A), "00".getBytes(StandardCharsets.US_ASCII))
                && Arrays.equals(tags.get(RESULT_OF_ONLINE_PROCESS), new byte[] {1});
        tags.put(0x9F27, new byte[] {(byte) (approved ? 0x40 : 0x00)});
        tags.put(0x9F26, cryptogram());
        tags.put(0x9B, hex("F800"));
        return dol(2, 0x00);
    }

    private byte[] cryptogram() {
        try {
            // The cryptogram is HMAC-SHA256 over whichever of these tags are present, cut to 8
            // bytes, whereas an EMV card computes it as a DES- or AES-based MAC under a session
            // key over its CDOL data.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(card.key, "HmacSHA256"));
            for (int tag : new int[] {0x9F02, 0x9F03, 0x5F2A, 0x9A, 0x9C, 0x9F37, 0x9F36, 0x9F27}) {
                if (tags.containsKey(tag)) {
                    mac.update(tags.get(tag));
                }
            }
            return Arrays.copyOf(mac.doFinal(), 8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] dol(int which, int type) {
        List<int[]> dol = dols.get(which);
        if (dol == null) {
            return status(0xC105);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(type);
        for (int[] entry : dol) {
            byte[] value = tags.containsKey(entry[0]) ? tags.get(entry[0]) : new byte[0];
            if (LENGTH_PREFIXED.contains(entry[0])) {
                out.write(value.length >> 8);
                out.write(value.length);
                out.write(value, 0, value.length);
            } else {
                byte[] field = new byte[entry[1]];
                byte pad = entry[0] == 0x5A ? (byte) 0xFF : 0;
                Arrays.fill(field, pad);
                int n = Math.min(value.length, field.length);
                if (NUMERIC.contains(entry[0])) {
                    System.arraycopy(value, value.length - n, field, field.length - n, n);
                } else {
                    System.arraycopy(value, 0, field, 0, n);
                }
                out.write(field, 0, field.length);
            }
        }
        return ok(out.toByteArray());
    }

    private byte[] magneticStripe(Card read) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        byte[][] tracks = {read.track1().getBytes(StandardCharsets.US_ASCII), read.track2().getBytes(StandardCharsets.US_ASCII)};
        for (int i = 0; i < tracks.length; i++) {
            out.write(i + 1);
            out.write(0);
            out.write(0);
            out.write(tracks[i].length >> 8);
            out.write(tracks[i].length);
            out.write(tracks[i], 0, tracks[i].length);
        }
        encrypt(tracks[1]);
        writeKsnAndTrack(out);
        return ok(out.toByteArray());
    }

    private byte[] encryptedDataStatus() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(encryptedTrack != null ? 2 : 1);
        out.write(0);
        byte[] slot = Arrays.copyOf(ksn().getBytes(StandardCharsets.US_ASCII), 41);
        out.write(slot, 0, slot.length);
        if (encryptedTrack != null) {
            writeTag(out, ENCRYPTED_TRACK);
            writeLength(out, encryptedTrack.length);
            out.write(encryptedTrack, 0, encryptedTrack.length);
        }
        return ok(out.toByteArray());
    }

    private void writeKsnAndTrack(ByteArrayOutputStream out) {
        byte[] ksn = ksn().getBytes(StandardCharsets.US_ASCII);
        writeTag(out, KSN);
        out.write(ksn.length);
        out.write(ksn, 0, ksn.length);
        writeTag(out, ENCRYPTED_TRACK);
        writeLength(out, encryptedTrack.length);
        out.write(encryptedTrack, 0, encryptedTrack.length);
    }

    /** Encrypts track data under the data key with a fresh KSN (triple DES, CBC). */
    private void encrypt(byte[] track) {
        // The counter only names the KSN: every track is encrypted under the same data key,
        // whereas DUKPT derives a new key for each counter value.
        ksnCounter++;
        encryptedTrack = tdes(Cipher.ENCRYPT_MODE, dataKey, Arrays.copyOf(track, (track.length + 7) / 8 * 8), true);
        tags.put(KSN, ksn().getBytes(StandardCharsets.US_ASCII));
        tags.put(ENCRYPTED_TRACK, encryptedTrack);
    }

    private String ksn() {
        // The KSN is 20 ASCII hex characters: FFFF, ten digits from the identifier's hash, and six
        // counter digits, so counter 3 ends in 000003. DUKPT packs a KSN into 10 bytes with a
        // 21-bit counter.
        return String.format("FFFF%010X%06X", Math.abs((long) identifier.hashCode()), ksnCounter).substring(0, 20);
    }

    // ---- key injection (framed messages, see com.landicorp.rkmssrc.DataTransfer)

    private void frame(byte[] frame, CommunicationCallBack callback) {
        int length = ((frame[4] & 0xFF) << 8) | (frame[5] & 0xFF);
        byte[] data = Arrays.copyOfRange(frame, 6, 6 + length);
        byte lrc = (byte) (frame[4] ^ frame[5]);
        for (byte b : data) {
            lrc ^= b;
        }
        if (length == 2 && data[0] == (byte) 0x90) {
            return;
        }
        if (frame[6 + length] != lrc) {
            callback.onReceive(pack(1, new byte[] {(byte) 0x90, 0x15}, 0x03));
            return;
        }
        message.write(data, 0, length);
        if (frame[7 + length] == 0x17) {
            callback.onReceive(pack(1, new byte[] {(byte) 0x90, 0x06}, 0x03));
            return;
        }
        byte[] answer = injection(message.toByteArray());
        message.reset();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] ack = pack(1, new byte[] {(byte) 0x90, 0x06}, 0x03);
        out.write(ack, 0, ack.length);
        for (int pos = 0, sn = 1; pos < answer.length; pos += 2040, sn++) {
            int end = Math.min(answer.length, pos + 2040);
            byte[] packet = pack(sn, Arrays.copyOfRange(answer, pos, end), end == answer.length ? 0x03 : 0x17);
            out.write(packet, 0, packet.length);
        }
        callback.onReceive(out.toByteArray());
    }

    private static byte[] pack(int sn, byte[] data, int etx) {
        byte[] packet = new byte[data.length + 8];
        packet[0] = 0x02;
        packet[1] = 0x01;
        packet[2] = (byte) (sn >> 8);
        packet[3] = (byte) sn;
        packet[4] = (byte) (data.length >> 8);
        packet[5] = (byte) data.length;
        byte lrc = (byte) (packet[4] ^ packet[5]);
        for (int i = 0; i < data.length; i++) {
            packet[6 + i] = data[i];
            lrc ^= data[i];
        }
        packet[6 + data.length] = lrc;
        packet[7 + data.length] = (byte) etx;
        return packet;
    }

    /** One key injection request: the command byte echoed, a result byte (0 = done) and the data. */
    private byte[] injection(byte[] request) {
        try {
            if (request[0] == (byte) 0x99) {
                return keyServer == null ? result(request, 1) : result(request, 0, keyServer.getBytes(StandardCharsets.US_ASCII));
            }
            if (request[0] != 'B' || request.length < 2) {
                return result(request, 1);
            }
            byte[] args = Arrays.copyOfRange(request, 2, request.length);
            if (signKeys == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                signKeys = generator.generateKeyPair();
                encryptionKeys = generator.generateKeyPair();
            }
            switch (request[1]) {
                case 0x0C:
                    return result(request, 0, new byte[] {1, 1, '1', 2, 1, '0', 3, 1, '1'});
                case 0x03:
                    return result(request, 0, (args[0] == 0x31 ? encryptionKeys : signKeys).getPublic().getEncoded());
                case 0x04:
                    if (args[0] == 0) {
                        serverSignKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Arrays.copyOfRange(args, 2, args.length)));
                    }
                    return result(request, 0);
                case 0x0A:
                case 0x0B:
                    return result(request, 0);
                case 0x02:
                    return result(request, 0, new byte[] {0, 1});
                case 0x06:
                    deviceRandom = new byte[8];
                    random.nextBytes(deviceRandom);
                    return result(request, 0, deviceRandom);
                case 0x07:
                    Signature signer = Signature.getInstance("SHA256withRSA");
                    signer.initSign(signKeys.getPrivate());
                    signer.update(deviceRandom);
                    if (args[0] == 0x04) {
                        signer.update(checkValue(injectedKey));
                    }
                    return result(request, 0, signer.sign());
                case 0x01:
                    hashData = Arrays.copyOfRange(args, 2, args.length);
                    return result(request, contains(hashData, deviceRandom) ? 0 : 1);
                case 0x00:
                    Signature verifier = Signature.getInstance("SHA256withRSA");
                    verifier.initVerify(serverSignKey);
                    verifier.update(hashData);
                    return result(request, verifier.verify(args) ? 0 : 1);
                case 0x08:
                    Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    rsa.init(Cipher.DECRYPT_MODE, encryptionKeys.getPrivate());
                    transportKey = rsa.doFinal(args);
                    return result(request, 0);
                case 0x09:
                    injectedKey = tdes(Cipher.DECRYPT_MODE, transportKey, args, false);
                    return result(request, 0);
                case 0x0D:
                    return result(request, 0, checkValue(injectedKey));
                case 0x0F:
                    dataKey = injectedKey;
                    injectedKeys++;
                    return result(request, 0);
                default:
                    return result(request, 1);
            }
        } catch (Exception e) {
            return result(request, 1);
        }
    }

    private static byte[] result(byte[] request, int code, byte... data) {
        byte[] answer = new byte[data.length + 2];
        answer[0] = request[0];
        answer[1] = (byte) code;
        System.arraycopy(data, 0, answer, 2, data.length);
        return answer;
    }

    private static boolean contains(byte[] data, byte[] part) {
        for (int i = 0; part.length > 0 && i + part.length <= data.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
                return true;
            }
        }
        return false;
    }

    private static byte[] checkValue(byte[] key) {
        return Arrays.copyOf(tdes(Cipher.ENCRYPT_MODE, key, new byte[8], false), 3);
    }

    private static byte[] tdes(int mode, byte[] key, byte[] data, boolean cbc) {
        try {
            byte[] k = Arrays.copyOf(key, 24);
            System.arraycopy(key, 0, k, 16, 8);
            Cipher cipher = Cipher.getInstance(cbc ? "DESede/CBC/NoPadding" : "DESede/ECB/NoPadding");
            if (cbc) {
                cipher.init(mode, new SecretKeySpec(k, "DESede"), new IvParameterSpec(new byte[8]));
            } else {
                cipher.init(mode, new SecretKeySpec(k, "DESede"));
            }
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- encoding helpers

    private void readTlv(byte[] body) {
        // Each length is read as a single byte, so, unlike BER-TLV, a long form such as 81 or 82
        // is not understood.
        for (int i = 0; i < body.length; ) {
            int[] tag = readTag(body, i);
            int length = body[tag[1]] & 0xFF;
            tags.put(tag[0], Arrays.copyOfRange(body, tag[1] + 1, tag[1] + 1 + length));
            i = tag[1] + 1 + length;
        }
    }

    /** An EMV tag at {@code i}: its value and the index just after it. */
    private static int[] readTag(byte[] data, int i) {
        int tag = data[i] & 0xFF;
        if ((tag & 0x1F) == 0x1F) {
            do {
                tag = (tag << 8) | (data[++i] & 0xFF);
            } while ((data[i] & 0x80) != 0);
        }
        return new int[] {tag, i + 1};
    }

    private static void writeTag(ByteArrayOutputStream out, int tag) {
        out.write(tag >> 16);
        out.write(tag >> 8);
        out.write(tag);
    }

    private static void writeLength(ByteArrayOutputStream out, int length) {
        if (length > 127) {
            out.write(0x81);
        }
        out.write(length);
    }

    private static void writeLv(ByteArrayOutputStream out, byte[] value) {
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    private static byte[] ok(byte[] data) {
        byte[] reply = Arrays.copyOf(data, data.length + 2);
        reply[data.length] = (byte) 0x90;
        return reply;
    }

    private static byte[] status(int word) {
        return new byte[] {(byte) (word >> 8), (byte) word};
    }

    private static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static String hexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
