/*
 * Gson fills these public fields from a transaction JSON object, using SerializedName to map
 * snake_case keys and nesting FBPayInfo under the fbpay key.
 */
package com.evvivel.services.entities.cardapp;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One payment attempt, returned inside PaymentResponse after a dip or swipe payment.
 */
public class Transaction {
    public long id;

    public String status;
    /**
     * BigDecimal keeps the decimal amount exact instead of rounding it as a double would.
     */
    public BigDecimal amount;
    public String currency;

    public String error;

    /**
     * Primitive long, so a missing invoice id reads as 0, not null.
     */
    @SerializedName("invoice_id")
    public long invoiceId;

    @SerializedName("created_at")
    public Date createdAt;

    @SerializedName("updated_at")
    public Date updatedAt;

    @SerializedName("system_id")
    public long systemId;

    /**
     * Primitive int, so an absent value reads as 0.
     */
    @SerializedName("user_level")
    public int userLevel;

    @SerializedName("user_id")
    public int userId;

    @SerializedName("credit_card_type")
    public String creditCardType;

    @SerializedName("cc_statement")
    public String creditCardStatement;

    @SerializedName("reference_number")
    public String referenceNumber;

    @SerializedName("fbpay")
    public FBPayInfo fbPayInfo;

    /**
     * Primitive, so an unset value reads as false.
     */
    @SerializedName("is_bank_transfer")
    public boolean isBankTransfer;
}
