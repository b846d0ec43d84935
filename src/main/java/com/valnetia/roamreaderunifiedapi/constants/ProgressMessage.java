/*
 * Lists the progress states a card reader session can report, covering card insertion, swipe and
 * tap detection, application selection, PIN entry and PIN change prompts, and device and firmware
 * status, with Unknown declared last.
 */
package com.valnetia.roamreaderunifiedapi.constants;

public enum ProgressMessage
{
    /**
     * Declaration order sets each constant's ordinal, so inserting a constant shifts the ordinal
     * of every later one.
     */
    ApplicationSelectionCompleted, 
    ApplicationSelectionStarted, 
    CardHolderPressedCancelKey, 
    CardInserted,
    ContactlessTransactionRevertedToContact, 
    CommandSent, 
    DeviceBusy, 
    DecodingStarted, 
    FirstPinEntryPrompt, 
    ErrorReadingContactlessCard, 
    ICCErrorSwipeCard, 
    LasttPinEntryPrompt, 
    MultipleContactlessCardsDetected, 
    PinEntryFailed, 
    PinEntryInProgress, 
    PinEntrySuccessful, 
    PleaseInsertCard, 
    PleaseRemoveCard, 
    RetrytPinEntryPrompt, 
    SwipeDetected, 
    SwipeErrorReswipeMagStripe, 
    TapDetected, 
    WaitingforCardSwipe, 
    WaitingforDevice, 
    UpdatingFirmware, 
    ContactlessCardStillInField, 
    PleaseSeePhone, 
    FirstEnterNewPINPrompt,
    ValidateNewPINPrompt,
    RetryEnterNewPINPrompt,
    PINChangeFailed,
    PINChangeEnded,
    PresentCardAgain,
    ContactlessInterfaceFailedTryContact,
    Unknown
}
