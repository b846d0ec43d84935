package app.device;

import com.cardreader.sdk.util.ByteUtils;

/*List languages supported by card reader*/
public enum Language {
    ENGLISH("en"), FRENCH("fr");

    private String code;

    Language(final String code) {
        this.code = code;
    }

    /*Return the text resolved for this language code*/
    public String getDisplayName() {
        // Looks up by the two-letter code, e.g. "fr" for FRENCH.
        return ByteUtils.textToHex(this.code);
    }
}
