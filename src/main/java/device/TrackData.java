/*
 * Base for decoded track data. Subclasses pass the reader's hex through replacePadding and then
 * hexToString, match the text, and fill the protected card fields in their constructors. The
 * constructor fixes the raw data, and the getters and toString only read fields.
 */
package device;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.regex.Matcher;

 abstract class TrackData implements Serializable
{
    // replaces every "00" byte of a hex string with the given hex pair
    protected static String replacePadding(String data, String replace) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        String substring;
        // Works on aligned pairs and drops a trailing odd digit, so "41004" with replacement "20"
        // gives "4120".
        for (int i = 0, length = data.length() - 1; i < length; i+=2) {
            substring = data.substring(i, i + 2);
            if (substring.equals("00")) {
                sb.append(replace);
            }
            else {
                sb.append(substring);
            }
        }
        return sb.toString();
    }

    protected static String hexToString(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        int code;
        StringBuilder ss = new StringBuilder();
        StringBuilder sb = new StringBuilder();
        for (int i = 0, length = data.length() - 1; i < length; i+=2) {
            // Each pair becomes the char with that code, so "41" gives 'A'; a pair that is not hex
            // makes parseInt throw NumberFormatException.
            code = Integer.parseInt(data.substring(i, i + 2), 16);
            ss.append((char) code);
            sb.append(code);
        }
        return ss.toString();
    }

    protected static String groupOf(Matcher matcher, int i) {
        String result = null;
        // Gives null when the pattern has fewer than i groups; a successful match must come first,
        // as in both subclasses.
        if (matcher.groupCount() > i - 1) {
            result = matcher.group(i);
        }
        return result;
    }

    protected String pan;
    protected String name; // card holder name
    protected String expiry;
    protected String formatCode; // format code
    private final String rawData;
    protected String serviceCode; // card service code

    protected TrackData(String rawData) {
        this.rawData = rawData;
    }

    public String getPan() {
        return pan;
    }

    public String getLastFour() {
        // Empty unless the PAN has more than four characters, so "123456" gives "3456" and "1234"
        // gives "".
        return pan != null && pan.length() > 4 ? pan.substring(pan.length() - 4) : "";
    }

    public String getName() {
        return name;
    }

    /**
     * @return card's expiry date as the four digits read from the track.
     */
    public String getExpiry() {
        return expiry;
    }

    /**
     * @return the decoded track text that matched the track pattern
     */
    public String getRawData() {
        return rawData;
    }

    @Override
    public String toString() {
        // Joins class name, raw data, format code, name, PAN and expiry with colons; the service
        // code is left out.
        final StringBuilder sb = new StringBuilder(getClass().getSimpleName() + ":");
        sb.append(getRawData());
        sb.append(":");
        sb.append(getFormatCode());
        sb.append(":");
        sb.append(getName());
        sb.append(":");
        sb.append(getPan());
        sb.append(":");
        sb.append(getExpiry());

        return sb.toString();
    }

    public String getFormatCode() {
        return formatCode;
    }
}
