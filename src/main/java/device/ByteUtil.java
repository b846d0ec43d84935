/*
 * Converts between hex text and bytes for the reader connection. Commands written as hex become
 * byte lists for the device, and bytes coming back become upper-case hex for logging, status
 * mapping and response parsing. All methods are static and share no state.
 */
package device;

import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

 final class  ByteUtil {

    /**
     * Returns null for null, odd-length or non-hex input, and an empty list for an empty string;
     * each pair becomes one byte, high digit first, so "0aF1" gives 0x0A then 0xF1.
     */
    static List<Byte> hexToBytes(String hex) {

        if (hex == null) return null;
        int len = hex.length();
        if (len % 2 != 0) return null;

        List<Byte> bytes = new ArrayList<>();
        char chA, chB;

        len /= 2;
        for (int i = 0; i < len; i++) {
            chA = hex.charAt(i * 2);
            chB = hex.charAt(i * 2 + 1);

            byte b1 = hexCharToNibble(chA);
            byte b2 = hexCharToNibble(chB);

            if (b1 < 0 || b2 < 0) return null;

            bytes.add((byte) ((b1 << 4) + b2));
        }

        return bytes;
    }

    // strips leading and trailing zero bytes; null if all bytes are zero
    static byte[] trimZeros(byte[] data) {
        byte[] cmd = null;
        if (data != null && data.length > 0) {
            int iEnd = data.length - 1;
            int i0 = 0;
            for (; iEnd >= 0; iEnd--) {
                if (data[iEnd] != 0) break;
            }
            for (; i0 <= iEnd; i0++) {
                if (data[i0] != 0) break;
            }
            if (iEnd < 0 && i0 > iEnd) return null;
            if (iEnd < 0) {
                iEnd = data.length - 1;
            } else if (i0 > iEnd) {
                i0 = 0;
            }
            // Example: {0,0,5,0,7,0} leaves iEnd at 4 and i0 at 2, so the three bytes {5,0,7} are
            // copied.
            cmd = new byte[iEnd - i0 + 1];
            System.arraycopy(data, i0, cmd, 0, iEnd - i0 + 1);
        }
        return cmd;
    }

    static String bytesToHex(byte[] bytes){
        String temp;
        StringBuilder sb = new StringBuilder();
        try {
            for (byte b : bytes) {
                // Masking with 0xFF turns a negative byte into its unsigned value, so -1 prints as
                // "ff" and 5 is padded to "05"; a null array throws inside the try and yields "".
                temp = Integer.toHexString(b & 0xFF);
                sb.append((temp.length() < 2 ? "0" + temp : temp));
            }
            return sb.toString().toUpperCase();
        }
        catch (Exception e) {
            LogUtils.write("ByteUtil", e);
            return "";
        }
    }

    private static byte hexCharToNibble(char c) {
        if (c >= '0' && c <= '9') {
            return (byte) (c - '0');
        }
        if (c >= 'a' && c <= 'f') {
            return (byte) (c - 'a' + 10);
        }
        if (c >= 'A' && c <= 'F') {
            return (byte) (c - 'A' + 10);
        }
        return -1;
    }
}
