package app.model;

import app.device.ResponseKey;
import app.terminal.config.KeyBlock;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The terminal configuration a reader is given before its first transaction: the card
 * applications it accepts and the data it returns at each EMV step. No certificate authority keys
 * are loaded: every chip transaction is authorized online. Each getter returns a fresh list, since
 * the reader keeps and changes the lists it is given.
 */
public class ReaderConfig {

    /** Nothing to prepare: the lists are built afresh by each getter. */
    public void initialize() {
    }

    /** Nothing to clear, for the same reason. */
    public void reset() {
    }

    public Set<ApplicationIdentifier> getAids() {
        return new LinkedHashSet<ApplicationIdentifier>(Arrays.asList(
                new ApplicationIdentifier("A000000003", "1010", "0096", "0096", "01", "01"),
                new ApplicationIdentifier("A000000004", "1010", "0002", "0002", "02", "01"),
                new ApplicationIdentifier("A000000025", "01", "0001", "0001", "03", "01"),
                new ApplicationIdentifier("A000000152", "3010", "0001", "0001", "04", "01")));
    }

    public List<KeyBlock> getPublicKeys() {
        return new ArrayList<KeyBlock>();
    }

    /** What the reader returns once it has chosen the card's application. */
    public List<ResponseKey> getAmountDol() {
        return keys(ResponseKey.ApplicationIdentifier, ResponseKey.ApplicationLabel, ResponseKey.ApplicationPriorityIndicator,
                ResponseKey.PAN, ResponseKey.CardHolderName, ResponseKey.ApplicationExpirationDate);
    }

    /** The card's request for online authorization (ARQC), for the gateway. */
    public List<ResponseKey> getOnlineDol() {
        return keys(ResponseKey.AmountAuthorizedNumeric, ResponseKey.TransactionCurrencyCode, ResponseKey.TransactionDate,
                ResponseKey.TransactionType, ResponseKey.ApplicationCryptogram, ResponseKey.CryptogramInformationData,
                ResponseKey.ApplicationTransactionCounter, ResponseKey.UnpredictableNumber,
                ResponseKey.TerminalVerificationResults, ResponseKey.ApplicationInterchangeProfile,
                ResponseKey.IssuerApplicationData, ResponseKey.PAN, ResponseKey.PANSequenceNumber,
                ResponseKey.CardHolderName, ResponseKey.ApplicationExpirationDate);
    }

    /** The card's final answer (TC or AAC). */
    public List<ResponseKey> getResponseDol() {
        return keys(ResponseKey.CryptogramInformationData, ResponseKey.ApplicationCryptogram,
                ResponseKey.ApplicationTransactionCounter, ResponseKey.AuthorizationResponseCode,
                ResponseKey.TransactionStatusInformation);
    }

    private static List<ResponseKey> keys(ResponseKey... keys) {
        return new ArrayList<ResponseKey>(Arrays.asList(keys));
    }
}
