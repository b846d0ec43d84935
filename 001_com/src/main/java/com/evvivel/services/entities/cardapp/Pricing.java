package com.evvivel.services.entities.cardapp;

import c.f.a.a.c_2;

/**
 * Fee rates are held as strings, so parse them before doing any arithmetic.
 */
public class Pricing {
	/**
	 * Boxed Long, so the tier can be null when none is set.
	 */
	@c_2("tier_id")
	public Long tierId;
	@c_2("per_transaction_fee")
	public String perTransactionFee;
	@c_2("percent_amex")
	public String percentAmex;
	@c_2("percent_amex_with_card")
	public String percentAmexWithCard;
	@c_2("percent_non_amex_with_card")
	public String percentNonAmexWithCard;
	@c_2("percent_non_amex")
	public String percentNonAmex;
	@c_2("percent_virtual_terminal")
	public String percentVirtualTerminal;
	@c_2("ach_tier_1")
	public String achTier1;
	@c_2("ach_tier_2")
	public String achTier2;
	@c_2("ach_tier_3")
	public String achTier3;
}
