/*
 * Static byte helpers: hex text to and from bytes, a string built from printable bytes, and
 * two-key triple-DES CBC decryption without padding. Most helpers report bad input by returning
 * null or an empty array rather than throwing.
 */
package app.settings;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class CryptoUtil {

    public static byte [] hexToBytes(String hexString) {
        if (hexString == null) return null;
        // Spaces are stripped first, so "0A 1f" becomes "0A1f" and decodes to {0x0A, 0x1F}; an odd
        // digit count or any non-hex character yields null.
        hexString = hexString.replaceAll(" ", "");
        if (hexString.length() % 2 != 0) return null;
        byte [] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length() / 2; i++) {
            char digitLeft = hexString.charAt(i * 2);
            char digitRight = hexString.charAt(i * 2 + 1);
            byte byteLeft = hexCharToNibble(digitLeft);
            byte byteRight = hexCharToNibble(digitRight);
            if(byteLeft < 0 || byteRight < 0) return null;
            bytes[i] = (byte) ((byteLeft << 4) + byteRight);
        }
        return bytes;
    }

    /**
     * Returns the 0-15 value of one hex digit in either case, or -1 so the caller can reject the
     * whole string.
     */
    private static byte hexCharToNibble(char digit) {
        if (digit >= '0' && digit <= '9') return (byte)(digit - '0');
        if (digit >= 'a' && digit <= 'f') return (byte)(digit - 'a' + 10);
        if (digit >= 'A' && digit <= 'F') return (byte)(digit - 'A' + 10);
        return -1;
    }

    public static String bytesToAscii(byte[] data, int offset, int count) {
        if ( data == null || data.length == 0 ) return null;
        if (offset + count > data.length) return null;
        String result = new String();
        for (int i = offset; i < offset + count; i++) {
            // Bytes are signed, so only values 1 to 127 are kept; zero and values 128-255 are
            // dropped from the result.
            if (data[i] > 0) result += (char)data[i];
        }
        return result;
    }

    static byte[] decryptDesEde(byte[] keyValue, byte[] data) {
        try {
            if ( keyValue == null || keyValue.length == 0 ) return new byte[]{};
            if ( data == null || data.length == 0 ) return new byte[]{};
            // NoPadding decryption needs whole 8-byte blocks, so the input is zero-extended: 13
            // bytes become ceil(13/8.0)*8 = 16.
            if (data.length % 8 != 0) {
                int length = (int)Math.ceil( data.length/8.0 )*8;
                byte[] tempData = new byte[length];
                System.arraycopy(data, 0, tempData, 0, data.length);
                data = tempData;
            }
            // Builds a 24-byte key from bytes 0-15 of keyValue followed by bytes 0-7 again;
            // keyValue must hold at least 16 bytes, or arraycopy throws, and that exception is not
            // caught here.
            byte[] universalKeyValue = new byte[3*8];
            System.arraycopy(keyValue, 0, universalKeyValue, 0, 8*2);
            System.arraycopy(keyValue, 0, universalKeyValue, 8*2, 8);
            // The IV is a freshly allocated 8-byte array, so every call decrypts with the same IV.
            byte[] iv = new byte[8];

            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKeySpec keySpec = new SecretKeySpec(universalKeyValue, "DESede");
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            return cipher.doFinal(data);
        } catch (InvalidKeyException e) {
            // Each checked crypto failure is printed and then falls through to the empty-array
            // return below.
            e.printStackTrace();
        } catch ( NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch ( NoSuchPaddingException e) {
            e.printStackTrace();
        } catch ( IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return new byte[]{};
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) return null;
        StringBuilder hexString = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            // Adding 0x100 forces three hex digits, so substring(1) keeps a leading zero: 0x05
            // gives "105" and then "05", and -1 gives "1ff" and then "ff".
            hexString.append(Integer.toString( 0x100+(b&0x00FF), 16 ).substring(1));
        }
        return hexString.toString();
    }

    public static String bytesToHex(byte[] bytes,int offset, int length) {
        if ( bytes == null || bytes.length==0 ) return null;
        if (offset + length > bytes.length) return null;
        // The slice is copied out and handed to the single-argument overload.
        byte[] tempBytes = new byte[length];
        for(int i=offset; i<(offset+length); i++) {
            tempBytes[i-offset] = bytes[i];
        }
        return bytesToHex(tempBytes);
    }
}
