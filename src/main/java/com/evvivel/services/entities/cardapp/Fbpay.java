/*
 * Carries a gateway account record to and from JSON through Gson, with every key bound explicitly
 * by @SerializedName; CardAppHttp sends it as the body of the blocking confirmation-email request.
 */
package com.evvivel.services.entities.cardapp;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Fbpay {
	@SerializedName("currencies")
	public List<String> currencies = null;
	@SerializedName("account_id")
	public String accountId;
	/**
	 * The flags are Boolean wrappers, so a key missing from the JSON leaves them null rather than
	 * false, and callers must check for null before unboxing.
	 */
	@SerializedName("bank_transfer_enabled")
	public Boolean bankTransferEnabled;
	@SerializedName("country")
	public String country;
	@SerializedName("email")
	public String email;
	@SerializedName("fname")
	public String fname;
	@SerializedName("id")
	public String id;
	@SerializedName("lname")
	public String lname;
	@SerializedName("manage_account_url")
	public String manageAccountUrl;
	@SerializedName("orgname")
	public String orgname;
	@SerializedName("pricing")
	public Pricing pricing;
	@SerializedName("redirect_base_uri")
	public String redirectBaseUri;
	@SerializedName("state")
	public String state;
	@SerializedName("tos_accepted")
	public Boolean tosAccepted;
	@SerializedName("visa_debit_accepted")
	public Boolean visaDebitAccepted;
	@SerializedName("allow_multiple_provision")
	public Boolean allowMultipleProvision;
}
