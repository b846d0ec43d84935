package device;

import app.device.CardStatus;
import com.pos.app.util.Logger2;

 /**
  * Base for reader connections, turning the reader's progress codes into CardStatus values.
  */
 abstract class StatusMapper
{
    // maps a progress code sent by the reader to a card status
    protected CardStatus toStatus(final String message) {
        // Any code not listed below, such as "c018" or "c019", stays Unknown.
        CardStatus returnMessage = CardStatus.Unknown;
        // Matching ignores case, so "C00A" and "c00a" give the same status. The caller passes
        // upper-case hex from bytesToHex. A null message throws here.
        if (message.equalsIgnoreCase("c000")) {
            returnMessage = CardStatus.CardInserted;
        } else if (message.equalsIgnoreCase("c001")) {
            returnMessage = CardStatus.ApplicationSelectionStarted;
        } else if (message.equalsIgnoreCase("c002")) {
            returnMessage = CardStatus.ApplicationSelectionCompleted;
        } else if (message.equalsIgnoreCase("c003")) {
            returnMessage = CardStatus.FirstPinEntryPrompt;
        } else if (message.equalsIgnoreCase("c004")) {
            returnMessage = CardStatus.RetrytPinEntryPrompt;
        } else if (message.equalsIgnoreCase("c005")) {
            returnMessage = CardStatus.LasttPinEntryPrompt;
        } else if (message.equalsIgnoreCase("c006")) {
            returnMessage = CardStatus.PinEntryInProgress;
        } else if (message.equalsIgnoreCase("c007")) {
            returnMessage = CardStatus.PinEntrySuccessful;
        } else if (message.equalsIgnoreCase("c008")) {
            returnMessage = CardStatus.PinEntryFailed;
        } else if (message.equalsIgnoreCase("c009")) {
            returnMessage = CardStatus.PleaseRemoveCard;
        } else if (message.equalsIgnoreCase("c00a")) {
            returnMessage = CardStatus.ICCErrorSwipeCard;
        } else if (message.equalsIgnoreCase("c00b")) {
            returnMessage = CardStatus.SwipeErrorReswipeMagStripe;
        } else if (message.equalsIgnoreCase("c00c")) {
            returnMessage = CardStatus.PleaseInsertCard;
        } else if (message.equalsIgnoreCase("c00d")) {
            returnMessage = CardStatus.ContactlessTransactionRevertedToContact;
        } else if (message.equalsIgnoreCase("c00e")) {
            returnMessage = CardStatus.MultipleContactlessCardsDetected;
        } else if (message.equalsIgnoreCase("c00f")) {
            returnMessage = CardStatus.CardHolderPressedCancelKey;
        } else if (message.equalsIgnoreCase("c010")) {
            returnMessage = CardStatus.ErrorReadingContactlessCard;
        } else if (message.equalsIgnoreCase("c011")) {
            returnMessage = CardStatus.ContactlessCardStillInField;
        } else if (message.equalsIgnoreCase("c012")) {
            returnMessage = CardStatus.FirstEnterNewPINPrompt;
        } else if (message.equalsIgnoreCase("c013")) {
            returnMessage = CardStatus.ValidateNewPINPrompt;
        } else if (message.equalsIgnoreCase("c014")) {
            returnMessage = CardStatus.RetryEnterNewPINPrompt;
        } else if (message.equalsIgnoreCase("c015")) {
            returnMessage = CardStatus.PINChangeFailed;
        } else if (message.equalsIgnoreCase("c016")) {
            returnMessage = CardStatus.PINChangeEnded;
        } else if (message.equalsIgnoreCase("c017")) {
            returnMessage = CardStatus.ContactlessInterfaceFailedTryContact;
        } else if (message.equalsIgnoreCase("c01a")) {
            returnMessage = CardStatus.PleaseSeePhone;
        } else if (message.equalsIgnoreCase("c01b")) {
            returnMessage = CardStatus.PresentCardAgain;
        }
        // Every result, Unknown included, is logged with its raw code, so codes that are not
        // listed can still be traced.
        Logger2.log("getEnum", "getEnum::message::" + message + "::returnMessage::" + returnMessage.toString());
        return returnMessage;
    }
}
