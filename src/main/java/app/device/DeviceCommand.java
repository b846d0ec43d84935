/*
 * Enumerates the commands the card reader accepts. They cover key and version reads, magnetic
 * swipe waits, AID and public key list management, DOL configuration, and the EMV transaction
 * steps from start through completion or stop. They also cover display and keypad control,
 * firmware update, power and energy-saver timing, and the Rki mode commands. The constants carry
 * no codes of their own, so each is identified only by its name.
 */
package app.device;

/*List of commands supported by card reader*/
public enum DeviceCommand {
    RetrieveKSN, ResetDevice, ReadVersion, ReadCapabilities,
    WaitForMagneticCardSwipe, StopWaitingForMagneticCardSwipe,
    GenerateBeep, CancelWait, EncryptedDataStatus,
    SubmitAIDsList, SubmitContactlessAIDsList, ClearAIDsList,
    SubmitPublicKey, RevokePulicKey, ClearPublicKeys,
    ConfigureUserInterfaceOptions, ConfigureAmountDOLData, ConfigureOnlineDOLData,
    ConfigureResponseDOLData, EMVStartTransaction, EMVFinalApplicationSelection,
    EMVTransactionData, EMVCompleteTransaction, EMVTransactionStop,
    RawCommand, DisplayControl, DisplayText, KeyPadControl,
    ReadKeypad, LoadSessionKey, ConfigureContactlessOnlineDOLData,
    ConfigureContactlessResponseDOLData, UpdateFirmware,
    EnableFirmwareUpdateMode, ConfigureContactlessTransaction,
    BatteryInfo, DeviceStatistics, EnableContactless,
    DisableContactless, EnergySaverModeTime, CollectKeyedCardData, ShutDownModeTime,
    WaitForCardRemoval, ReadKeyMappingInfo, ReadCertificateFilesVersion,
    EnableRkiMode, TriggerRki
}
