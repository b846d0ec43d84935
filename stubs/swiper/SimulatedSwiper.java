package swiper;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for a G4x card swiper (a device, not rebuilt), the reader that app.settings drives
 * through the headset jack. It hears what the phone plays (hear: 8-bit stereo PCM at 44100 Hz):
 * the power tone, and command bytes as 4410 Hz (1) and 2205 Hz (0) bits of 1/100 s. It answers on
 * the phone's microphone (read: 16-bit mono at 44100 Hz) as app.settings' decoders read it: a
 * frame (the bytes and their XOR) at 2000 bits a second, every bit with a transition at its middle
 * and one at its start when it repeats the bit before, after a run of zero bits and a one. To the
 * KSN request ('K') it answers, once the request's tone has played, 'K', its KSN (10 bytes), its
 * firmware version (3 bytes) and its battery voltage in tenths of a volt. While powered (the power
 * tone heard, the stop command 'S' not since), a swiped card gives 'C' and text fields apart by
 * 0x1C: format ID 77, a fresh KSN, track 2 encrypted under a key made from that KSN, no partial
 * track, the masked PAN, the name, the expiry and the two tracks' status 0; a swipe it could not
 * read gives status 1.
 */
public final class SimulatedSwiper {

    private static final double SAMPLES_PER_BIT = 44100 / 2000.0;
    private static final int BIT_FRAMES = 441;
    private static final int POWER = 0;
    private static final int ONE = 1;
    private static final int ZERO = 2;

    private final SecureRandom random = new SecureRandom();
    private final byte[] dataKey = new byte[16];
    private final long serial = random.nextLong() & 0xFFFFFFFFFFL;
    private int counter;

    private long position;
    private boolean powered;
    private short[] answer;
    private long answerAt;

    private boolean level;
    private int run;
    private int tone = POWER;
    private int toneFrames;
    private int bits;
    private int bitCount;

    public SimulatedSwiper() {
        random.nextBytes(dataKey);
    }

    /** Plugs the swiper into the headset jack: the sticky broadcast of a headset with a microphone. */
    public void plugIn(Context context) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
    }

    /** The KSN that the swiper reports now. */
    public synchronized String ksn() {
        return String.format("FFFF%010X%06X", serial, counter);
    }

    /** Audio that the phone plays into the jack. */
    public synchronized void hear(byte[] pcm) {
        boolean ksnAsked = false;
        for (int i = 0; i < pcm.length; i += 2) {
            boolean high = (pcm[i] & 0xFF) >= 0x80;
            if (high == level) {
                run++;
                continue;
            }
            int kind = run <= 3 ? POWER : run <= 7 ? ONE : ZERO;
            if (kind != tone) {
                for (int n = (int) Math.round(toneFrames / (double) BIT_FRAMES); tone != POWER && n > 0; n--) {
                    bits = (bits << 1) | (tone == ONE ? 1 : 0);
                    if (++bitCount == 8) {
                        bitCount = 0;
                        ksnAsked |= (bits & 0xFF) == 'K';
                        powered &= (bits & 0xFF) != 'S';
                    }
                }
                if (kind == POWER) {
                    bitCount = 0;
                    powered = true;
                }
                tone = kind;
                toneFrames = 0;
            }
            toneFrames += run;
            level = high;
            run = 1;
        }
        if (ksnAsked) {
            send(bytes('K', hex(ksn()), new byte[] {1, 0, 3}, new byte[] {41}), position + pcm.length / 2 + BIT_FRAMES);
        }
    }

    /** Swipes a card: PAN, expiry as YYMM, name as on track 1. */
    public synchronized void swipe(String pan, String expiry, String name) {
        if (powered) {
            counter++;
            String track2 = ";" + pan + "=" + expiry + "1010000000000?";
            String masked = pan.substring(0, 6) + pan.substring(6, pan.length() - 4).replaceAll(".", "X") + pan.substring(pan.length() - 4);
            String fields = String.join("\u001C", "77", ksn(), encrypt(track2), "", masked, name, expiry, "0", "0");
            send(bytes('C', fields.getBytes(StandardCharsets.US_ASCII)), position + BIT_FRAMES);
        }
    }

    /** A swipe that the head could not read. */
    public synchronized void swipeUnreadable() {
        if (powered) {
            send(new byte[] {1}, position + BIT_FRAMES);
        }
    }

    /** What the phone records from the jack. */
    public synchronized int read(short[] buffer, int offset, int length) {
        for (int i = 0; i < length; i++, position++) {
            long at = position - answerAt;
            buffer[offset + i] = answer != null && at >= 0 && at < answer.length ? answer[(int) at] : 0;
        }
        return length;
    }

    private static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            if (part instanceof Character) {
                out.write((Character) part);
            } else {
                out.write((byte[]) part, 0, ((byte[]) part).length);
            }
        }
        return out.toByteArray();
    }

    /** The frame's sound: 80 zero bits, a one, the bytes and their XOR, most significant bit first, and 6 more bits. */
    private void send(byte[] payload, long at) {
        StringBuilder bitString = new StringBuilder();
        for (int i = 0; i < 80; i++) {
            bitString.append('0');
        }
        bitString.append('1');
        byte[] frame = Arrays.copyOf(payload, payload.length + 1);
        for (byte b : payload) {
            frame[payload.length] ^= b;
        }
        for (byte b : frame) {
            for (int bit = 7; bit >= 0; bit--) {
                bitString.append(((b >> bit) & 1) == 1 ? '1' : '0');
            }
        }
        bitString.append("000000");
        short[] samples = new short[(int) (bitString.length() * SAMPLES_PER_BIT)];
        for (int n = 0; n < samples.length; n++) {
            double t = n / SAMPLES_PER_BIT;
            boolean firstHalf = t - (int) t < 0.5;
            samples[n] = (short) ((bitString.charAt((int) t) == '1') == firstHalf ? 12000 : -12000);
        }
        answer = samples;
        answerAt = at;
    }

    /**
     * The track under this swipe's key (the KSN encrypted under the swiper's data key): triple DES
     * in CBC mode with a zero IV, the track zero-filled to whole blocks, as upper-case hex.
     */
    private String encrypt(String track) {
        byte[] data = track.getBytes(StandardCharsets.US_ASCII);
        StringBuilder hex = new StringBuilder();
        for (byte b : tdes(tdes(dataKey, Arrays.copyOf(hex(ksn()), 16)), Arrays.copyOf(data, (data.length + 7) / 8 * 8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /** Triple DES with the 16-byte key as K1 K2 K1, CBC, zero IV. */
    private static byte[] tdes(byte[] key16, byte[] data) {
        try {
            byte[] key = Arrays.copyOf(key16, 24);
            System.arraycopy(key16, 0, key, 16, 8);
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
