package com.cardreader.sdk.util;

/**
 * Byte helpers of the reader code.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /**
     * Big-endian and unsigned: {0x01, 0x2C} gives 300.
     */
    public static int toInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * "0A1F" gives {0x0A, 0x1F}.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * The hex of a code's characters as the reader takes them: "en" gives "656E".
     */
    public static String textToHex(String code) {
        StringBuilder hex = new StringBuilder();
        for (char c : code.toCharArray()) {
            hex.append(String.format("%02X", (int) c));
        }
        return hex.toString();
    }
}
