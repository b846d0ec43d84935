package com.evvivel.services.entities.cardapp;

import c.f.a.a.c_2;

public class GatewayConnection {

    /**
     * User and account states share the strings "pending" and "deleted", so check each field only
     * against its own set.
     */
    public static final String USER_STATE_PENDING = "pending";
    public static final String USER_STATE_REGISTERED = "registered";
    public static final String USER_STATE_DELETED = "deleted";

    public static final String ACCOUNT_STATE_PENDING = "pending";
    public static final String ACCOUNT_STATE_ACTIVE = "active";
    public static final String ACCOUNT_STATE_DELETED = "deleted";
    public static final String ACCOUNT_STATE_DISABLED = "disabled";
    public static final String ACCOUNT_STATE_ACTION_REQUIRED = "action_required";

    public String id;

    public String state;

    @c_2("user_state")
    public String userState;

    @c_2("account_state")
    public String accountState;

    /**
     * Primitive booleans default to false, so an unset value and false look the same.
     */
    @c_2("user_access_token_revoked")
    public boolean userAccessTokenRevoked;

    @c_2("card_reader_price")
    public String cardReaderPrice;

    @c_2("card_reader_currency")
    public String cardReaderCurrency;

    /**
     * This class holds the account id as a long, while Fbpay and Role hold account ids as strings.
     */
    @c_2("account_id")
    public long accountId;

    @c_2("tos_accepted")
    public boolean termsOfServiceAccepted;

    @c_2("visa_debit_accepted")
    public boolean visaDebitAccepted;

    @c_2("bank_transfer_tos_accepted")
    public boolean bankTransferTermsOfServiceAccepted;

    @c_2("bank_transfer_enabled")
    public boolean bankTransferEnabled;
}
