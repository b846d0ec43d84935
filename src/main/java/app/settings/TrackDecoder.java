package app.settings;

import java.util.HashMap;

/**
 * Reads a frame that a G4x swiper sends back over the audio link, once SwipeDecoder has turned
 * the signal into bytes. A frame ends with an XOR check byte over the rest. The first byte tells
 * the kind:
 * <ul>
 * <li>a single byte is a status: 1 swipe failed, 2 tap failed, 3 card not supported;</li>
 * <li>'K': a 10-byte KSN, the firmware version as three bytes, the battery voltage in tenths of
 * a volt;</li>
 * <li>'F': the format ID that was set, as text;</li>
 * <li>'C': card data, text fields separated by 0x1C: format ID, KSN, encrypted track, partial
 * track, masked PAN, cardholder name, expiry date, track 1 status, track 2 status.</li>
 * </ul>
 */
final class TrackDecoder {

    enum FormatId {
        /** Seconds the swiper takes to acknowledge a format ID. */
        FORMAT_ID_SET_FID(0.5),
        /** Seconds the swiper takes to send its KSN, firmware version and battery voltage. */
        FORMAT_ID_KSN_WITH_FIRM_VER_AND_BATT_VOL(1.0);

        private final double value;

        FormatId(double value) {
            this.value = value;
        }

        double getValue() {
            return value;
        }
    }

    private static final String[] CARD_FIELDS = {"formatID", "ksn", "encTrack", "partialTrack", "maskedPAN", "cardholderName", "expiryDate", "track1Status", "track2Status"};

    private static String formatId = "";

    private TrackDecoder() {
    }

    /** The frame without its check byte, or null when the check fails. */
    static byte[] decryptPayload(byte[] frame) {
        if (frame == null || frame.length < 2) {
            return frame;
        }
        byte check = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            check ^= frame[i];
        }
        if (check != frame[frame.length - 1]) {
            return null;
        }
        byte[] payload = new byte[frame.length - 1];
        System.arraycopy(frame, 0, payload, 0, payload.length);
        if (payload[0] == 'F') {
            formatId = new String(payload, 1, payload.length - 1);
        }
        return payload;
    }

    static SwiperController.DecodeResult getDecodeResult(byte[] payload) {
        if (payload == null) {
            return SwiperController.DecodeResult.DECODE_CRC_ERROR;
        } else if (isSwipeFailure(payload)) {
            return SwiperController.DecodeResult.DECODE_SWIPE_FAIL;
        } else if (isTapFailure(payload)) {
            return SwiperController.DecodeResult.DECODE_TAP_FAIL;
        } else if (isCardNotSupported(payload)) {
            return SwiperController.DecodeResult.DECODE_CARD_NOT_SUPPORTED;
        }
        return SwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
    }

    static String getPayloadText(byte[] payload) {
        return getDecodeResult(payload).name();
    }

    static boolean isSwipeFailure(byte[] payload) {
        return payload.length > 0 && payload[0] == 1;
    }

    static boolean isTapFailure(byte[] payload) {
        return payload.length > 0 && payload[0] == 2;
    }

    static boolean isCardNotSupported(byte[] payload) {
        return payload.length > 0 && payload[0] == 3;
    }

    static boolean isKsnFormat(byte[] payload) {
        return payload.length > 0 && payload[0] == 'K';
    }

    /** A tapped card's data carries the format ID "T". */
    static boolean isTcard(byte[] payload) {
        return payload.length > 2 && payload[0] == 'C' && payload[1] == 'T' && payload[2] == 0x1C;
    }

    static String getKsnHex(byte[] payload) {
        return isKsnFormat(payload) && payload.length >= 11 ? CryptoUtil.bytesToHex(payload, 1, 10).toUpperCase() : "";
    }

    static String[] getFirmwareVersion(byte[] payload) {
        if (!isKsnFormat(payload) || payload.length < 14) {
            return new String[0];
        }
        return new String[] {String.valueOf(payload[11]), String.valueOf(payload[12]), String.valueOf(payload[13])};
    }

    static double getBatteryVoltage(byte[] payload) {
        return isKsnFormat(payload) && payload.length >= 15 ? (payload[14] & 0xFF) / 10.0 : -1.0;
    }

    /** The format ID the swiper last acknowledged, "" before any. */
    static String getPlaceholder() {
        return formatId;
    }

    static void fillFieldMap(byte[] payload, HashMap<String, String> fields) {
        String[] values = new String(payload, 1, payload.length - 1).split("\u001C", -1);
        for (int i = 0; i < values.length && i < CARD_FIELDS.length; i++) {
            if (values[i].length() > 0) {
                fields.put(CARD_FIELDS[i], values[i]);
            }
        }
    }
}
