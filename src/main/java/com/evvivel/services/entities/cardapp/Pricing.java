/*
 * Holds a pricing tier read by Gson; fees and percentages stay strings exactly as sent, and only
 * the tier id is numeric.
 */
package com.evvivel.services.entities.cardapp;

import com.google.gson.annotations.SerializedName;

public class Pricing {
	/**
	 * Long rather than long, so a missing tier_id stays null.
	 */
	@SerializedName("tier_id")
	public Long tierId;
	@SerializedName("per_transaction_fee")
	public String perTransactionFee;
	@SerializedName("percent_amex")
	public String percentAmex;
	@SerializedName("percent_amex_with_card")
	public String percentAmexWithCard;
	@SerializedName("percent_non_amex_with_card")
	public String percentNonAmexWithCard;
	@SerializedName("percent_non_amex")
	public String percentNonAmex;
	@SerializedName("percent_virtual_terminal")
	public String percentVirtualTerminal;
	@SerializedName("ach_tier_1")
	public String achTier1;
	@SerializedName("ach_tier_2")
	public String achTier2;
	@SerializedName("ach_tier_3")
	public String achTier3;
}
