/*
 * Describes one gateway connection as listed in GetConnectionsResponse and read by Gson; the
 * constants name the state strings for userState and accountState.
 */
package com.evvivel.services.entities.cardapp;

import com.google.gson.annotations.SerializedName;

public class GatewayConnection {

    public static final String USER_STATE_PENDING = "pending";
    public static final String USER_STATE_REGISTERED = "registered";
    public static final String USER_STATE_DELETED = "deleted";

    /**
     * Both constant groups use the same literals for pending and deleted, so a user constant and
     * an account constant compare equal for those two.
     */
    public static final String ACCOUNT_STATE_PENDING = "pending";
    public static final String ACCOUNT_STATE_ACTIVE = "active";
    public static final String ACCOUNT_STATE_DELETED = "deleted";
    public static final String ACCOUNT_STATE_DISABLED = "disabled";
    public static final String ACCOUNT_STATE_ACTION_REQUIRED = "action_required";

    public String id;

    public String state;

    @SerializedName("user_state")
    public String userState;

    @SerializedName("account_state")
    public String accountState;

    /**
     * These flags and accountId are primitives, so an absent key reads as false or 0, the same as
     * an explicit false or 0.
     */
    @SerializedName("user_access_token_revoked")
    public boolean userAccessTokenRevoked;

    /**
     * The price stays a string, paired with cardReaderCurrency.
     */
    @SerializedName("card_reader_price")
    public String cardReaderPrice;

    @SerializedName("card_reader_currency")
    public String cardReaderCurrency;

    @SerializedName("account_id")
    public long accountId;

    @SerializedName("tos_accepted")
    public boolean termsOfServiceAccepted;

    @SerializedName("visa_debit_accepted")
    public boolean visaDebitAccepted;

    @SerializedName("bank_transfer_tos_accepted")
    public boolean bankTransferTermsOfServiceAccepted;

    @SerializedName("bank_transfer_enabled")
    public boolean bankTransferEnabled;
}
