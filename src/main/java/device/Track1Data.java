/*
 * Decodes a hex track 1 read into text and splits it with one pattern into card fields. Text that
 * does not match gives empty fields and raw data, and empty input gives null.
 */
package device;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Model for the data read on track 1.
 */
final class Track1Data extends TrackData {

    /**
     * Group 1 is the track up to an optional '?'. Groups 2 to 6 hold a format letter, up to 19 PAN
     * digits or spaces, a 2 to 26 character name between carets, a four-digit expiry and an
     * optional three-digit service code. A lone caret may take either of the last two places.
     */
    private static final Pattern PATTERN = Pattern.compile("(%?([A-Z ])([0-9 ]{1,19})\\^([^\\^]{2,26})\\^([0-9]{4}|\\^)([0-9]{3}|\\^)?([^\\?]+)?\\??)[\t\n\r ]{0,2}.*");

    static Track1Data parse(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        // 00 bytes become 20, the ASCII space, before decoding.
        data = TrackData.replacePadding(data, "20");
        data = TrackData.hexToString(data);

        Matcher matcher = PATTERN.matcher(data);
        String rawData = "";
        boolean matched = matcher.matches();
        if (matched) {
            rawData = groupOf(matcher, 1);
        }
        return new Track1Data(rawData, matcher);
    }

    private Track1Data(String rawData, Matcher matcher) {
        super(rawData);
        if (matcher.matches()) {
            formatCode = groupOf(matcher, 2);
            pan = groupOf(matcher, 3);
            name = groupOf(matcher, 4);
            expiry = groupOf(matcher, 5);
            serviceCode = groupOf(matcher, 6); // may be null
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
