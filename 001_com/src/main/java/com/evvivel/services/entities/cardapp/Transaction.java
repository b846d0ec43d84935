package com.evvivel.services.entities.cardapp;

import c.f.a.a.c_2;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One payment attempt, returned inside PaymentResponse after a dip or swipe payment.
 */
public class Transaction {
    public long id;

    public String status;
    public BigDecimal amount;
    public String currency;

    public String error;

    @c_2("invoice_id")
    public long invoiceId;

    @c_2("created_at")
    public Date createdAt;

    @c_2("updated_at")
    public Date updatedAt;

    @c_2("system_id")
    public long systemId;

    @c_2("user_level")
    public int userLevel;

    @c_2("user_id")
    public int userId;

    @c_2("credit_card_type")
    public String creditCardType;

    @c_2("cc_statement")
    public String creditCardStatement;

    @c_2("reference_number")
    public String referenceNumber;

    @c_2("fbpay")
    public FBPayInfo fbPayInfo;

    /**
     * Primitive, so an unset value reads as false.
     */
    @c_2("is_bank_transfer")
    public boolean isBankTransfer;
}
