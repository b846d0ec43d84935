package com.evvivel.services.entities.cardapp;

import c.f.a.a.c_2;

/**
 * Payment source details nested inside a Transaction.
 */
public class FBPayInfo {
    @c_2("credit_card_input_source")
    public String creditCardInputSource;

    @c_2("virtual_terminal_mode")
    public String virtualTerminalMode;

    @c_2("bank_transfer_flow")
    public String bankTransferFlow;
}
