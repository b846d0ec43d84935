/*
 * Builds, once in a static block, a fixed table from each transaction command to the response keys
 * it carries, each wrapped in a ReaderResult whose flag says whether the key is mandatory.
 * getParameters hands out one command's set, and findMissingParameter checks a key-to-value map
 * against the mandatory entries of the command it names.
 */
package device;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import app.device.DeviceCommand;
import app.device.ResponseKey;

/**
 * The values each transaction command sends, in the order they go out; a successful ReaderResult
 * marks a mandatory one.
 */
final class CommandParameters {

    /**
     * LinkedHashSet values iterate in insertion order, and each command's mandatory keys are added
     * before its optional ones, so they are checked first.
     */
    private static final Map<DeviceCommand, Set<ReaderResult>> PARAMETERS = new EnumMap<DeviceCommand, Set<ReaderResult>>(DeviceCommand.class);

    static {
        add(DeviceCommand.EMVStartTransaction, true, ResponseKey.TransactionCurrencyCode, ResponseKey.TransactionType, ResponseKey.TransactionDate);
        add(DeviceCommand.EMVStartTransaction, false, ResponseKey.TransactionTime, ResponseKey.TerminalCountryCode, ResponseKey.TransactionCurrencyExponent,
                ResponseKey.AmountAuthorizedNumeric, ResponseKey.AmountOtherNumeric);
        add(DeviceCommand.EMVTransactionData, true, ResponseKey.AmountAuthorizedNumeric);
        add(DeviceCommand.EMVTransactionData, false, ResponseKey.AmountOtherNumeric, ResponseKey.TransactionCurrencyCode, ResponseKey.TransactionTime);
        add(DeviceCommand.EMVCompleteTransaction, true, ResponseKey.ResultofOnlineProcess);
        add(DeviceCommand.EMVCompleteTransaction, false, ResponseKey.AuthorizationResponseCode, ResponseKey.AuthorizationCode,
                ResponseKey.IssuerAuthenticationData, ResponseKey.IssuerScriptTemplate1, ResponseKey.IssuerScriptTemplate2);
        add(DeviceCommand.EMVFinalApplicationSelection, true, ResponseKey.ApplicationIdentifier);
        // Registers an empty set, so findMissingParameter accepts EMVTransactionStop with nothing
        // but the Command entry.
        add(DeviceCommand.EMVTransactionStop, false);
    }

    private static void add(DeviceCommand command, boolean mandatory, ResponseKey... keys) {
        Set<ReaderResult> set = PARAMETERS.get(command);
        if (set == null) {
            set = new LinkedHashSet<ReaderResult>();
            PARAMETERS.put(command, set);
        }
        for (ResponseKey key : keys) {
            set.add(new ReaderResult(key, mandatory));
        }
    }

    private CommandParameters() {
    }

    /**
     * Known commands get the table's own set; any other command gets an immutable empty set.
     */
    static Set<ReaderResult> getParameters(DeviceCommand command) {
        Set<ReaderResult> set = PARAMETERS.get(command);
        return set != null ? set : Collections.<ReaderResult>emptySet();
    }

    /**
     * The Command key when the map names no transaction command, else the first mandatory value
     * missing from it, else null.
     */
    static Enum<?> findMissingParameter(Map<ResponseKey, Object> params) {
        final Object command = params.get(ResponseKey.Command);
        // instanceof rejects a null or non-command value; a command with no table entry is treated
        // the same way.
        if (!(command instanceof DeviceCommand) || !PARAMETERS.containsKey(command)) {
            return ResponseKey.Command;
        }
        for (ReaderResult spec : PARAMETERS.get(command)) {
            // A key mapped to null counts as missing. Example: EMVTransactionData with
            // AmountAuthorizedNumeric absent returns AmountAuthorizedNumeric.
            if (spec.getSuccess() && params.get(spec.getResult()) == null) {
                return spec.getResult();
            }
        }
        // Null means every mandatory key of the command has a non-null value.
        return null;
    }
}
