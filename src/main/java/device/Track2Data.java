/*
 * Decodes a hex track 2 read into text and takes the PAN, expiry and service code from it. Format
 * code and name stay empty, and unmatched text gives all empty fields.
 */
package device;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Model for the data read on track 2.
 */
final class Track2Data extends TrackData {

    /**
     * Group 1 runs from ';' to '?' and may sit anywhere in the text. Example: ";123456=7890123?"
     * gives PAN 123456, expiry 7890 and service code 123.
     */
    private static final Pattern  PATTERN = Pattern.compile(".*[\\t\\n\\r ]?(;([0-9]{1,19})=([0-9]{4})([0-9]{3})(.*)\\?).*");

    static Track2Data parse(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        // 00 bytes become 30, the ASCII digit zero, before decoding.
        data = TrackData.replacePadding(data, "30");
        data = TrackData.hexToString(data);

        String rawData = "";

        Matcher matcher = PATTERN.matcher(data);
        boolean matched = matcher.matches();
        if (matched) {
            rawData = groupOf(matcher, 1);
        }

        return new Track2Data(rawData, matcher);
    }

    private Track2Data(String rawData, Matcher matcher) {
        super(rawData);

        if (matcher.matches()) {
            formatCode = ""; // track 2 has no format code
            pan = groupOf(matcher, 2);
            name = "";
            expiry = groupOf(matcher, 3);
            serviceCode = groupOf(matcher, 4);
        }
        else {
            formatCode = "";
            pan = "";
            name = "";
            expiry = "";
            serviceCode = "";
        }
    }
}
