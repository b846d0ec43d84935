package com.evvivel.services.entities.cardapp;

import c.f.a.a.c_2;

import java.util.List;

/**
 * Payments account profile, also sent as the body of the blocking confirmation email request.
 */
public class Fbpay {
	@c_2("currencies")
	public List<String> currencies = null;
	@c_2("account_id")
	public String accountId;
	@c_2("bank_transfer_enabled")
	public Boolean bankTransferEnabled;
	@c_2("country")
	public String country;
	@c_2("email")
	public String email;
	@c_2("fname")
	public String fname;
	@c_2("id")
	public String id;
	@c_2("lname")
	public String lname;
	@c_2("manage_account_url")
	public String manageAccountUrl;
	@c_2("orgname")
	public String orgname;
	@c_2("pricing")
	public Pricing pricing;
	@c_2("redirect_base_uri")
	public String redirectBaseUri;
	@c_2("state")
	public String state;
	@c_2("tos_accepted")
	public Boolean tosAccepted;
	@c_2("visa_debit_accepted")
	public Boolean visaDebitAccepted;
	/**
	 * Flags here are boxed Boolean, so null can mean the value was not set.
	 */
	@c_2("allow_multiple_provision")
	public Boolean allowMultipleProvision;
}
