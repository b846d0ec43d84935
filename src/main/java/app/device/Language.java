package app.device;

import com.cardreader.sdk.util.ByteUtils;

/*List languages supported by card reader*/
public enum Language {
    ENGLISH("en"), FRENCH("fr");

    private String code;

    Language(final String code) {
        this.code = code;
    }

    /*Return the hex of this language code's characters, as the reader commands take it*/
    public String getDisplayName() {
        // For example "fr" for FRENCH gives "6672".
        return ByteUtils.textToHex(this.code);
    }
}
