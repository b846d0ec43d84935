/*
 * Encodes bytes to Base64 character arrays using the standard A-Z, a-z, 0-9, '+', '/' alphabet
 * built once in the static initializer, padding the last group with '='. A reverse lookup table
 * from character to 6-bit value is built there as well.
 */
package app.settings;

public class Base64Encoder {

    private static final String lineSeparator;
    
    private static char[] alphabet;
    private static byte[] decodeTable;

    static {
        lineSeparator = System.getProperty("line.separator");
        
        alphabet = new char[64];
        char ch = 'A'; 
        int pos = 0;    
        while (ch <= 'Z') alphabet[pos++] = ch++;
        ch = 'a'; 
        while (ch <= 'z') alphabet[pos++] = ch++;
        ch = '0'; 
        while (ch <= '9') alphabet[pos++] = ch++;
        alphabet[pos++] = '+';
        alphabet[pos++] = '/';
        
        // Reverse lookup from ASCII code to 6-bit value; any code not in the alphabet stays -1.
        decodeTable = new byte[128];
        for (int i = 0; i < decodeTable.length; i++) {
            decodeTable[i] = (byte)(-1);
        }
        for (int i = 0; i < 64; i++) {
            decodeTable[alphabet[i]] = (byte)i;
        }
    }

    public static char[] encode(byte[] data) {
        return encode(data, 0, data.length);
    }

    public static char[] encode(byte[] data, int off, int len) {
        // number of output characters without '=' padding
        int oDataLen = (len*4+2)/3;
        // Output is rounded up to whole 4-character groups: for len = 4, oDataLen is (16+2)/3 = 6
        // and the array holds 8, so the last two slots become '='.
        char[] out = new char[((len + 2)/3)*4];
        int ip = off;
        int op = 0;
        int i0;
        int i1;
        int i2;
        int i3;
        while (ip < off+len) {
            i0 = data[ip++] & 0xff;
            // Missing trailing bytes read as 0, so the final partial group still yields four
            // indices.
            i1 = ip < off+len ? data[ip++] & 0xff : 0;
            i2 = ip < off+len ? data[ip++] & 0xff : 0;
            i3 = i0 >>> 2;
            int i4 = (i0 & 3) << 4 | i1 >>> 4;
            int i5 = (i1 & 0xf) << 2 | i2 >>> 6;
            int i6 = i2 & 0x3f;
            out[op++] = alphabet[i3];
            out[op++] = alphabet[i4];
            out[op] = op < oDataLen ? alphabet[i5] : '=';
            // ++op is evaluated before the right side, so the padding test here uses the advanced
            // position.
            out[++op] = op < oDataLen ? alphabet[i6] : '=';
            ++op;
        }
        return out;
    }

}
