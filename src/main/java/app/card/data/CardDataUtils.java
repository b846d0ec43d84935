/*
 * Reads cardholder name parts and the card number out of a reader response map keyed by
 * ResponseKey. The name parts come from the CardHolderName entry, which is trimmed and split on
 * "/". A missing or blank part becomes "Unknown".
 */
package app.card.data;

import app.device.ResponseKey;
import java.util.Map;

public class CardDataUtils {
    public static String getLastName(Map<ResponseKey, Object> response) {
        return getNamePart(1, response);
    }

    public static String getFullName(Map<ResponseKey, Object> response) {
        String nameSeparator = " ";
        String firstName = getFirstName(response) != null ? getFirstName(response) : "";
        String lastName = getLastName(response) != null ? getLastName(response) : "";
        // Puts part 1 first and part 0 second. "DOE/JOHN" gives "JOHN DOE", and "DOE" with no
        // slash gives "Unknown DOE".
        return (lastName + nameSeparator + firstName).trim();
    }

    public static String getFirstName(Map<ResponseKey, Object> response) {
        return getNamePart(0, response);
    }

    public static String getPan(Map<ResponseKey, Object> response) {
        // Returns an empty string when the response has no PAN key at all.
        return response.containsKey(ResponseKey.PAN) ? response.get(ResponseKey.PAN).toString() != null ? response.get(ResponseKey.PAN).toString() : "" : "";
    }

    private static String getNamePart(int part, Map<ResponseKey, Object> response) {
        ResponseKey responseKey = ResponseKey.CardHolderName;
        // An absent or null CardHolderName is treated as "", which splits to a single empty part.
        String cardHolderName = response.get(responseKey) != null ? response.get(responseKey).toString().trim() : "";
        String[] nameParts = cardHolderName.split("/");

        // An index past the split array, such as part 1 of a name with no slash, falls back to
        // "Unknown". So does a blank segment. Either way the caller gets a non-null value.
        String namePart = nameParts.length > part ? nameParts[part] : null;
        if (namePart == null || namePart.trim().equalsIgnoreCase("")) {
            namePart = "Unknown";
        }
        return namePart;
    }
}
