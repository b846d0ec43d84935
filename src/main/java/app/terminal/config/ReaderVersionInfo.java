/*
 * Splits a fixed-width 64-character reader response into named string fields and exposes them for
 * comparison and JSON output. parse is the only way to build an instance: it returns null for
 * anything not exactly 64 characters and otherwise hands the string to the private constructor.
 * The constructor cuts fixed header fields and then, depending on the one-letter file level, a
 * version block starting at offset 32. All fields are final and set once; equals, hashCode and
 * toString cover all fourteen of them, and isNewerThan orders instances by their version text.
 */
package app.terminal.config;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

/**
 * Version info of a reader, parsed from a 64-character response string.
 */
public final class ReaderVersionInfo implements Serializable {

    /**
     * Platform
     */
    public final String platform;

    /**
     * Subplatform
     */
    public final String subplatform;

    /**
     * File type
     */
    public final String fileType;

    /**
     * Customer ID
     */
    public final String customerId;

    /**
     * 1-character file level: B, D, P or F
     */
    public final String fileLevel;

    /**
     * File Serial Number
     */
    public final String fileSn; // File Serial Number

    /**
     * Version code
     */
    public final String version;

    /**
     * File Version flag
     */
    public final String verflag;

    /**
     * Compatibility matrix
     */
    public final String compatibilityMatrix;

    /**
     * Year
     */
    public final String year;

    /**
     * Month
     */
    public final String month;

    /**
     * Day
     */
    public final String day;

    /**
     * Maintainer ID
     */
    public final String maintainerId; // Maintainer ID

    /**
     * Depended version
     */
    public final String dependVer; // Depended Version

    /**
     * Log tag used by toString when building the JSON fails.
     */
    private static final String TAG = "g";

    /**
     * Parse the given response string.
     */
    public static ReaderVersionInfo parse(String response) {
        // Returns null, not an exception, for a null or wrong-length response, so callers must
        // check the result before using it.
        if (isValid(response))
            return new ReaderVersionInfo(response);
        return null;
    }

    /**
     * True when this file carries a higher version than the other, both being four-digit
     * versions of the same width.
     */
    public boolean isNewerThan(ReaderVersionInfo other) {
        // Plain lexicographic String.compareTo, which for equal-width digit strings is numeric
        // order: "0102" against "0099" differs at index 1 and returns true. Level D and unknown
        // levels leave version empty, and "" sorts below any non-empty version, so such an
        // instance is never newer. A null other throws NullPointerException.
        return version.compareTo(other.version) > 0;
    }

    private static boolean isValid(String response)
    {
        // The exact length is what keeps every substring in the constructor in bounds; the
        // furthest read ends before index 44.
        return (response != null && response.length() == 64);
    }

    /**
     * Each field is read at begin for end characters, then begin skips the field plus one
     * separator character. Traced: platform 0-4, subplatform 6-9, file type 11-15, customer ID
     * 16-19, file level 21, file serial number 23-25. Characters 5, 10, 20, 22 and 26-31 are not
     * read.
     */
    private ReaderVersionInfo(String response)
    {
        // The full response is logged before any parsing.
        LogUtils.write("READERVERSIONINFO", response);
        int begin, end;
        begin = 0;
        end = 5;
        platform = response.substring(begin, begin + end);
        begin = begin + end + 1;
        end = 4;
        subplatform = response.substring(begin, begin + end);
        begin = begin + end + 1;
        end = 5;
        fileType = response.substring(begin, begin + end);
        // customer ID follows the file type directly, without a separator
        begin = begin + end;
        end = 4;
        customerId = response.substring(begin, begin + end);
        begin = begin + end + 1;
        end = 1;
        fileLevel = response.substring(begin, begin + end);
        begin = begin + end + 1;
        end = 3;
        fileSn = response.substring(begin, begin + end);
        // the version fields start at a fixed offset
        begin = 32;

        // Matched case-sensitively. Every branch must assign all eight remaining final fields or
        // the constructor will not compile, which is why fields a level does not carry are set to
        // empty strings.
        switch (fileLevel)
        {
            // Level D carries no version block, so every version-related field is empty.
            case "D":
                version = "";
                verflag = "";
                compatibilityMatrix = "";
                year = "";
                month = "";
                day = "";
                maintainerId = "";
                dependVer = "";
                break;

            // F and B read version 32-35, compatibility matrix 37-40 and version flag 42-43,
            // skipping characters 36 and 41.
            case "F":
            case "B":
                end = 4;
                version = response.substring(begin, begin + end);
                begin = begin + end + 1;
                end = 4;
                compatibilityMatrix = response.substring(begin, begin + end);
                begin = begin + end + 1;
                end = 2;
                verflag = response.substring(begin, begin + end);
                year = "";
                month = "";
                day = "";
                maintainerId = "";
                dependVer = "";
                break;

            // P has no compatibility matrix: it reads version 32-35 and version flag 37-38,
            // skipping character 36.
            case "P":
                end = 4;
                version = response.substring(begin, begin + end);
                begin = begin + end + 1;
                end = 2;
                verflag = response.substring(begin, begin + end);
                compatibilityMatrix = "";
                year = "";
                month = "";
                day = "";
                maintainerId = "";
                dependVer = "";
                break;

            // Any other level letter, including a lower-case b, d, f or p, is treated like D.
            default:
                version = "";
                verflag = "";
                compatibilityMatrix = "";
                year = "";
                month = "";
                day = "";
                maintainerId = "";
                dependVer = "";

        } // switch

    }

    /**
     * Compares all fourteen fields with null equal only to null. Year, month, day, maintainer ID
     * and depended version are empty in every instance, so in practice equality rests on the other
     * nine.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ReaderVersionInfo other = (ReaderVersionInfo) obj;
        if (compatibilityMatrix == null) {
            if (other.compatibilityMatrix != null)
                return false;
        } else if (!compatibilityMatrix.equals(other.compatibilityMatrix))
            return false;
        if (customerId == null) {
            if (other.customerId != null)
                return false;
        } else if (!customerId.equals(other.customerId))
            return false;
        if (day == null) {
            if (other.day != null)
                return false;
        } else if (!day.equals(other.day))
            return false;
        if (dependVer == null) {
            if (other.dependVer != null)
                return false;
        } else if (!dependVer.equals(other.dependVer))
            return false;
        if (fileLevel == null) {
            if (other.fileLevel != null)
                return false;
        } else if (!fileLevel.equals(other.fileLevel))
            return false;
        if (fileSn == null) {
            if (other.fileSn != null)
                return false;
        } else if (!fileSn.equals(other.fileSn))
            return false;
        if (fileType == null) {
            if (other.fileType != null)
                return false;
        } else if (!fileType.equals(other.fileType))
            return false;
        if (maintainerId == null) {
            if (other.maintainerId != null)
                return false;
        } else if (!maintainerId.equals(other.maintainerId))
            return false;
        if (month == null) {
            if (other.month != null)
                return false;
        } else if (!month.equals(other.month))
            return false;
        if (platform == null) {
            if (other.platform != null)
                return false;
        } else if (!platform.equals(other.platform))
            return false;
        if (subplatform == null) {
            if (other.subplatform != null)
                return false;
        } else if (!subplatform.equals(other.subplatform))
            return false;
        if (verflag == null) {
            if (other.verflag != null)
                return false;
        } else if (!verflag.equals(other.verflag))
            return false;
        if (version == null) {
            if (other.version != null)
                return false;
        } else if (!version.equals(other.version))
            return false;
        if (year == null) {
            if (other.year != null)
                return false;
        } else if (!year.equals(other.year))
            return false;
        return true;
    }

    /**
     * Mixes the same fourteen fields as equals with the prime 31, so equal instances hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((compatibilityMatrix == null) ? 0 : compatibilityMatrix.hashCode());
        result = prime * result + ((customerId == null) ? 0 : customerId.hashCode());
        result = prime * result + ((day == null) ? 0 : day.hashCode());
        result = prime * result + ((dependVer == null) ? 0 : dependVer.hashCode());
        result = prime * result + ((fileLevel == null) ? 0 : fileLevel.hashCode());
        result = prime * result + ((fileSn == null) ? 0 : fileSn.hashCode());
        result = prime * result + ((fileType == null) ? 0 : fileType.hashCode());
        result = prime * result + ((maintainerId == null) ? 0 : maintainerId.hashCode());
        result = prime * result + ((month == null) ? 0 : month.hashCode());
        result = prime * result + ((platform == null) ? 0 : platform.hashCode());
        result = prime * result + ((subplatform == null) ? 0 : subplatform.hashCode());
        result = prime * result + ((verflag == null) ? 0 : verflag.hashCode());
        result = prime * result + ((version == null) ? 0 : version.hashCode());
        result = prime * result + ((year == null) ? 0 : year.hashCode());
        return result;
    }


    /**
     * Every field is a non-null string after construction, so the object holds all fourteen keys,
     * with empty strings where the file level carries no value. A JSONException is logged and the
     * partial object is returned.
     */
    @Override
    public String toString()
    {
        JSONObject json = new JSONObject();
        try {
            if (this.platform != null) {
                json.put("platform", this.platform);
            }
            if (this.subplatform != null) {
                json.put("subplatform", this.subplatform);
            }
            if (this.fileType != null) {
                json.put("file_type", this.fileType);
            }
            if (this.fileLevel != null) {
                json.put("file_level", this.fileLevel);
            }
            if (this.year != null) {
                json.put("year", this.year);
            }
            if (this.month != null) {
                json.put("month", this.month);
            }
            if (this.day != null) {
                json.put("day", this.day);
            }
            if (this.version != null) {
                json.put("version", this.version);
            }
            if (this.verflag != null) {
                json.put("verflag", this.verflag);
            }
            if (this.maintainerId != null) {
                json.put("maintainer_id", this.maintainerId);
            }
            if (this.dependVer != null) {
                json.put("depend_ver", this.dependVer);
            }
            if (this.fileSn != null) {
                json.put("file_sn", this.fileSn);
            }
            if (this.customerId != null) {
                json.put("customer_id", this.customerId);
            }
            if (this.compatibilityMatrix != null) {
                json.put("compatibility_matrix", this.compatibilityMatrix);
            }

        } catch (JSONException ex) {
            LogUtils.write(TAG, ex);
        }

        return json.toString();

    } // toString ()

} // class ReaderVersionInfo
