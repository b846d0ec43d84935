/*
 * Describes every value a card reader exchange can carry. Keys declared without arguments are the
 * library's own values and get tag 0, zero lengths, BINARY format and both flags true. The others
 * carry a tag, a byte length range, a format, a variable-length flag and whether the value stays
 * out of the EMV tag list. The getters only read these fields, which are fixed at construction,
 * and getTagHex turns the tag into the hex text used to build tag-length-value strings.
 */
package app.device;

/*Keys of the values sent to and read from a card reader; EMV data objects carry their tag, lengths in bytes and format*/
public enum ResponseKey {
    // values of the library itself, never sent as a tag
    Command, ResponseCode, ErrorCode, ErrorDetails, ResponseType, CardType, FormatID, P2Field,
    ListOfApplicationIdentifiers, PackedEncryptedTrack, RawResponse, RawResponseWithResponseCode,
    Track1Data, Track2Data, Track3Data, VirtualTrackData, VirtualTrack5Data, Track1Status, Track2Status,
    PartialTrackData, Last4PANDigits, CardExpDate, EMVTLVData, MACData, EncryptedIsoPinBlock,
    ReaderVersion, ReaderVersionInfo, KeyMappingInfo, CertificateFilesVersionInfo, BatteryLevel,
    SystemCountPowerON, SystemCountKeyHit, SystemCountTotalSwipes, SystemCountAudioJackInsertions,
    SystemCountUSBEvent, SystemCountBadSwipes, SystemCountFallbackSwipes, SystemCountChipInsertions,
    SystemCountPowerOnFailForChipCards, SystemCountAPDUFailForChipCards, SystemCountRFWupa,
    SystemCountClessActivateFail, SystemCountClessAPDUFail, SystemCountCharges,
    SystemCountBluetoothConnectionsLost, SystemCountOutOfBattery, SystemCountCompleteCharge, SystemCountCommands,

    // data objects of the reader, outside the EMV tag list
    KSN(0xDF8225, 10, 41, FieldFormat.ALPHANUMERIC, true, true),
    EncryptedTrack(0xDF8226, 1, 255, FieldFormat.BINARY, true, true),
    RoamEncryptedEMVdata(0xDF8227, 1, 255, FieldFormat.BINARY, true, true),
    ManuallyEnteredPAN(0xDF8228, 1, 19, FieldFormat.ALPHANUMERIC, true, true),
    /**
     * Where minLength equals the maximum, as here with 4 and 4, variableLength is false; every
     * tagged key keeps this pairing, so a changed range should change the flag with it.
     */
    ManuallyEnteredExpiryDate(0xDF8229, 4, 4, FieldFormat.ALPHANUMERIC, false, true),
    ResultofOnlineProcess(0xDF8230, 1, 1, FieldFormat.BINARY, false, true),

    // EMV data objects
    ApplicationIdentifier(0x4F, 5, 16, FieldFormat.BINARY, true, false),
    ApplicationLabel(0x50, 1, 16, FieldFormat.ALPHANUMERIC_SPECIALCHARACTERS, true, false),
    Track2EquivalentData(0x57, 1, 19, FieldFormat.BINARY, true, false),
    PAN(0x5A, 1, 10, FieldFormat.COMPRESSED_NUMERIC, true, false),
    IssuerScriptTemplate1(0x71, 1, 128, FieldFormat.BINARY, true, false),
    IssuerScriptTemplate2(0x72, 1, 128, FieldFormat.BINARY, true, false),
    ApplicationInterchangeProfile(0x82, 2, 2, FieldFormat.BINARY, false, false),
    ApplicationPriorityIndicator(0x87, 1, 1, FieldFormat.BINARY, false, false),
    AuthorizationCode(0x89, 6, 6, FieldFormat.ALPHANUMERIC, false, false),
    AuthorizationResponseCode(0x8A, 2, 2, FieldFormat.ALPHANUMERIC, false, false),
    IssuerAuthenticationData(0x91, 8, 16, FieldFormat.BINARY, true, false),
    TerminalVerificationResults(0x95, 5, 5, FieldFormat.BINARY, false, false),
    TransactionDate(0x9A, 3, 3, FieldFormat.NUMERIC, false, false),
    TransactionStatusInformation(0x9B, 2, 2, FieldFormat.BINARY, false, false),
    TransactionType(0x9C, 1, 1, FieldFormat.NUMERIC, false, false),
    CardHolderName(0x5F20, 2, 26, FieldFormat.ALPHANUMERIC_SPECIALCHARACTERS, true, false),
    ApplicationExpirationDate(0x5F24, 3, 3, FieldFormat.NUMERIC, false, false),
    TransactionCurrencyCode(0x5F2A, 2, 2, FieldFormat.NUMERIC, false, false),
    ServiceCode(0x5F30, 2, 2, FieldFormat.NUMERIC, false, false),
    PANSequenceNumber(0x5F34, 1, 1, FieldFormat.NUMERIC, false, false),
    TransactionCurrencyExponent(0x5F36, 1, 1, FieldFormat.NUMERIC, false, false),
    AmountAuthorizedNumeric(0x9F02, 6, 6, FieldFormat.NUMERIC, false, false),
    AmountOtherNumeric(0x9F03, 6, 6, FieldFormat.NUMERIC, false, false),
    IssuerApplicationData(0x9F10, 1, 32, FieldFormat.BINARY, true, false),
    TerminalCountryCode(0x9F1A, 2, 2, FieldFormat.NUMERIC, false, false),
    InterfaceDeviceSerialNumber(0x9F1E, 8, 8, FieldFormat.ALPHANUMERIC, false, false),
    TransactionTime(0x9F21, 3, 3, FieldFormat.NUMERIC, false, false),
    ApplicationCryptogram(0x9F26, 8, 8, FieldFormat.BINARY, false, false),
    CryptogramInformationData(0x9F27, 1, 1, FieldFormat.BINARY, false, false),
    TerminalCapabilities(0x9F33, 3, 3, FieldFormat.BINARY, false, false),
    CardholderVerificationMethodResults(0x9F34, 3, 3, FieldFormat.BINARY, false, false),
    TerminalType(0x9F35, 1, 1, FieldFormat.NUMERIC, false, false),
    ApplicationTransactionCounter(0x9F36, 2, 2, FieldFormat.BINARY, false, false),
    UnpredictableNumber(0x9F37, 4, 4, FieldFormat.BINARY, false, false);

    /**
     * Tag number; it is 0 for every key declared without arguments, so those keys cannot be told
     * apart by tag.
     */
    private final int id;
    private final int minLength;
    /**
     * Maximum length in bytes, with minLength as the lower bound; both are 0 for library values.
     */
    private final int length;
    private final FieldFormat format;
    private final boolean variableLength;
    private final boolean excludedFromTlv;

    /**
     * Library values carry no tag, so they report tag 0 and a zero length range, and are excluded
     * from the tag-length-value list.
     */
    ResponseKey() {
        this(0, 0, 0, FieldFormat.BINARY, true, true);
    }

    ResponseKey(int id, int minLength, int length, FieldFormat format, boolean variableLength, boolean excludedFromTlv) {
        this.id = id;
        this.minLength = minLength;
        this.length = length;
        this.format = format;
        this.variableLength = variableLength;
        this.excludedFromTlv = excludedFromTlv;
    }

    /*The tag as a number, 0x9F02 for AmountAuthorizedNumeric; 0 for values of the library*/
    public int getId() {
        return id;
    }

    /*The tag in hex, "9F02"*/
    public String getTagHex() {
        // Integer.toHexString adds no padding, so the text has only as many digits as the tag
        // needs: 0x4F gives "4F", 0x9F02 gives "9F02" and a library value gives "0"; toUpperCase
        // matches the notation of the tags above.
        return Integer.toHexString(id).toUpperCase();
    }

    /*Maximum length in bytes*/
    public int getLength() {
        return length;
    }

    public int getMinLength() {
        return minLength;
    }

    public FieldFormat getFormat() {
        return format;
    }

    public boolean isVariableLength() {
        return variableLength;
    }

    /*True for values that are not EMV data objects; the reader sends them with a two-byte length*/
    public boolean isExcludedFromTlv() {
        // Every key declared without arguments returns true here as well, through the default
        // constructor.
        return excludedFromTlv;
    }
}
