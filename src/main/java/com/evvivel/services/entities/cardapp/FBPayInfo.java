/*
 * Gson maps three snake_case keys to plain strings describing how a payment was entered.
 */
package com.evvivel.services.entities.cardapp;

import com.google.gson.annotations.SerializedName;

/**
 * Payment source details nested inside a Transaction.
 */
public class FBPayInfo {
    @SerializedName("credit_card_input_source")
    public String creditCardInputSource;

    /**
     * Left as a raw string; no allowed values are checked here.
     */
    @SerializedName("virtual_terminal_mode")
    public String virtualTerminalMode;

    @SerializedName("bank_transfer_flow")
    public String bankTransferFlow;
}
