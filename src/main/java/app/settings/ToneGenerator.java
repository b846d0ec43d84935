package app.settings;

/**
 * Audio sent to a G4x swiper through the headset jack: 8-bit stereo PCM at 44100 Hz (88200 bytes
 * a second). A steady square wave powers the swiper; a command follows the power tone as
 * frequency-shift keyed bits, each 1/100 s long, a one at 4410 Hz and a zero at 2205 Hz, most
 * significant bit first. The right channel carries the left one inverted.
 */
final class ToneGenerator {

    enum Command2 {
        ENABLE_SWIPE, IS_SWIPER_HERE, GET_KSN, GET_FIRMWARE_VERSION, GET_BATTERY_VOLTAGE, SET_FORMAT_ID
    }

    enum ToneType {
        SWIPE, STOP_FSK
    }

    private static final int RATE = 44100;
    private static final int POWER_HZ = 11025;
    private static final byte STOP = 0x53;
    private static final byte GET_KSN = 0x4B;
    private static final byte SET_FORMAT_ID = 0x46;

    private ToneGenerator() {
    }

    /** Half a second of power tone, repeated while the swiper waits for a card. */
    static byte[] generateSwipeTone(boolean inverted) {
        return square(POWER_HZ, RATE / 2, inverted);
    }

    /** The stop command, without a lead. */
    static byte[] generateStopTone() {
        return fsk(new byte[] {STOP}, false);
    }

    /** Power for leadSeconds, the KSN request, then power while the swiper answers. */
    static byte[] generateKsnTone(double leadSeconds, double thresholdSeconds, boolean inverted) {
        return concat(concat(square(POWER_HZ, (int) (RATE * leadSeconds), inverted), fsk(new byte[] {GET_KSN}, inverted)),
                square(POWER_HZ, (int) (RATE * thresholdSeconds), inverted));
    }

    /** Power for leadSeconds, then the set-format-ID command with the ID as two bytes. */
    static byte[] generateFormatIdTone(int formatId, double leadSeconds) {
        return concat(square(POWER_HZ, (int) (RATE * leadSeconds), false),
                fsk(new byte[] {SET_FORMAT_ID, (byte) (formatId >> 8), (byte) formatId}, false));
    }

    private static byte[] fsk(byte[] data, boolean inverted) {
        byte[] out = new byte[0];
        for (byte b : data) {
            for (int bit = 7; bit >= 0; bit--) {
                out = concat(out, square(((b >> bit) & 1) == 1 ? 4410 : 2205, RATE / 100, inverted));
            }
        }
        return out;
    }

    /** frames stereo frames of a square wave of the given frequency. */
    private static byte[] square(int hz, int frames, boolean inverted) {
        byte[] out = new byte[frames * 2];
        int halfPeriod = Math.max(1, RATE / hz / 2);
        for (int i = 0; i < frames; i++) {
            boolean high = ((i / halfPeriod) % 2 == 0) != inverted;
            out[2 * i] = (byte) (high ? 0xFF : 0x00);
            out[2 * i + 1] = (byte) (high ? 0x00 : 0xFF);
        }
        return out;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
