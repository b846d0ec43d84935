/*
 * Turns the hex text of a reader progress message into a ProgressMessage. CardReaderConnection
 * calls toStatus from onProgress with the whole progress payload as upper-case hex and passes the
 * result to its callback. The mapping is a fixed chain of string comparisons and keeps no state.
 */
package device;

import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

 /**
  * Base for reader connections, turning the reader's progress codes into ProgressMessage values.
  */
 abstract class StatusMapper
{
    // maps a progress code sent by the reader to a card status
    protected ProgressMessage toStatus(final String message) {
        // Stays Unknown when no branch matches. The whole string must equal a code, so a payload
        // longer than two bytes stays Unknown, as does an unlisted code such as c018 or c019. A
        // null message throws NullPointerException at the first comparison.
        ProgressMessage returnMessage = ProgressMessage.Unknown;
        // Comparisons ignore case, so the upper-case "C000" built by bytesToHex matches here.
        if (message.equalsIgnoreCase("c000")) {
            returnMessage = ProgressMessage.CardInserted;
        } else if (message.equalsIgnoreCase("c001")) {
            returnMessage = ProgressMessage.ApplicationSelectionStarted;
        } else if (message.equalsIgnoreCase("c002")) {
            returnMessage = ProgressMessage.ApplicationSelectionCompleted;
        } else if (message.equalsIgnoreCase("c003")) {
            returnMessage = ProgressMessage.FirstPinEntryPrompt;
        } else if (message.equalsIgnoreCase("c004")) {
            // Example: progress bytes C0 04 arrive as "C004" and select RetrytPinEntryPrompt.
            returnMessage = ProgressMessage.RetrytPinEntryPrompt;
        } else if (message.equalsIgnoreCase("c005")) {
            returnMessage = ProgressMessage.LasttPinEntryPrompt;
        } else if (message.equalsIgnoreCase("c006")) {
            returnMessage = ProgressMessage.PinEntryInProgress;
        } else if (message.equalsIgnoreCase("c007")) {
            returnMessage = ProgressMessage.PinEntrySuccessful;
        } else if (message.equalsIgnoreCase("c008")) {
            returnMessage = ProgressMessage.PinEntryFailed;
        } else if (message.equalsIgnoreCase("c009")) {
            returnMessage = ProgressMessage.PleaseRemoveCard;
        } else if (message.equalsIgnoreCase("c00a")) {
            // Codes run in hex order, so c00a follows c009.
            returnMessage = ProgressMessage.ICCErrorSwipeCard;
        } else if (message.equalsIgnoreCase("c00b")) {
            returnMessage = ProgressMessage.SwipeErrorReswipeMagStripe;
        } else if (message.equalsIgnoreCase("c00c")) {
            returnMessage = ProgressMessage.PleaseInsertCard;
        } else if (message.equalsIgnoreCase("c00d")) {
            returnMessage = ProgressMessage.ContactlessTransactionRevertedToContact;
        } else if (message.equalsIgnoreCase("c00e")) {
            returnMessage = ProgressMessage.MultipleContactlessCardsDetected;
        } else if (message.equalsIgnoreCase("c00f")) {
            returnMessage = ProgressMessage.CardHolderPressedCancelKey;
        } else if (message.equalsIgnoreCase("c010")) {
            returnMessage = ProgressMessage.ErrorReadingContactlessCard;
        } else if (message.equalsIgnoreCase("c011")) {
            returnMessage = ProgressMessage.ContactlessCardStillInField;
        } else if (message.equalsIgnoreCase("c012")) {
            returnMessage = ProgressMessage.FirstEnterNewPINPrompt;
        } else if (message.equalsIgnoreCase("c013")) {
            returnMessage = ProgressMessage.ValidateNewPINPrompt;
        } else if (message.equalsIgnoreCase("c014")) {
            returnMessage = ProgressMessage.RetryEnterNewPINPrompt;
        } else if (message.equalsIgnoreCase("c015")) {
            returnMessage = ProgressMessage.PINChangeFailed;
        } else if (message.equalsIgnoreCase("c016")) {
            returnMessage = ProgressMessage.PINChangeEnded;
        } else if (message.equalsIgnoreCase("c017")) {
            returnMessage = ProgressMessage.ContactlessInterfaceFailedTryContact;
        } else if (message.equalsIgnoreCase("c01a")) {
            returnMessage = ProgressMessage.PleaseSeePhone;
        } else if (message.equalsIgnoreCase("c01b")) {
            returnMessage = ProgressMessage.PresentCardAgain;
        }
        // Each call logs the input and the chosen value, including a fallback to Unknown.
        LogUtils.write("getEnum", "getEnum::message::" + message + "::returnMessage::" + returnMessage.toString());
        return returnMessage;
    }
}
