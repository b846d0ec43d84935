/*
 * Edits an invoice and lets the user attach online payment gateways to it. createEntity takes an
 * invoice passed in the intent or builds a new one for the current staff member and currency, and
 * loadEntity reads a saved one by id. The gateways the invoice may use are read from the content
 * resolver, filtered by currency and cached in lineItems. refreshGatewayRow draws either a single
 * checkbox row or a summary row that opens a picker. Picker results come back through
 * onActivityResult under the same request code that onClickGatewayRow sends.
 */
package com.evvivel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.task.GenerateInvoiceTask;

import com.evvivel.android.R;
import com.evvivel.android.model.Client;
import com.evvivel.android.model.DefaultTerm;
import com.evvivel.android.model.Gateway;
import com.evvivel.android.model.Invoice;
import com.evvivel.android.model.SystemSettings;
import com.evvivel.android.util.NetworkUtils;
import com.evvivel.android.util.PaymentChecks;
import com.evvivel.client.request.TimeReportParams;

import java.util.ArrayList;
import java.util.List;

public class InvoiceEditActivity extends InvoiceEstimateEditActivity {

	private CheckBox gatewayCheckbox;
	private TextView gatewayLabel, gatewayValue;
	private ViewGroup gatewayRow, gatewaySection, creditCardImages;
	private ImageView americanExpressImage;
	/**
	 * Cache of the gateways usable for this invoice's currency; null means getGatewayItems
	 * rebuilds it on its next call, so code that changes currency or selection sets it to null
	 * first.
	 */
	private List<Gateway> lineItems;
	
	@Override
	protected Invoice createEntity() {
		// An invoice handed over in the intent is used as is; only when there is none is a blank
		// invoice built, with the client preselected if a client id other than -1 was passed.
		Invoice i = (Invoice) getIntent().getParcelableExtra("generate_invoice");
		if (i == null) {
			Integer accountId = getSession().getCurrentStaffId();
			String currencyCode = getSession().getCurrencyCode();
			i = new Invoice(getContentResolver(), accountId, currencyCode);

			int clientId = getIntent().getIntExtra("extra_client_id", -1);
			if (clientId != -1) {
				i.setClient(Client.loadById(getContentResolver(), clientId));
			}
		}
		// The new-invoice title is set on both paths, including for an invoice passed in the
		// intent.
		setActionBarTitle(getString(R.string.new_invoice));
		return i;
	}
	
	@Override
	protected Invoice loadEntity(int id) {
		Invoice i = Invoice.findById(getContentResolver(), id);
		if (i == null) {
			showToast(String.format(getString(R.string.loading_error), getString(R.string.invoice)), Toast.LENGTH_SHORT);
			// When no invoice has that id, the activity finishes and null is still returned to the
			// caller.
			finish();
		} else {
			setActionBarTitle(i.getNumber() == null ? "" : "#" + i.getNumber());
		}
		return i;
	}
	
	@Override
	protected void initNewEntity() {
		// Gateways are fetched from the server only when the network is up and sync is on;
		// otherwise the invoice's lines come from the local store and its number is copied into
		// the number field.
		if (NetworkUtils.isNetworkAvailable(this) && getSession().isSyncEnabled()) {
			loadGateways();
		} else {
			getInvoice().loadLines(getContentResolver());
			numberEdit.setText(entity.getNumber());
		}
	}

	/*
	 * Accessors
	 */

	final Invoice getInvoice() {
		return (Invoice) entity;
	}

	/*
	 * Layout
	 */

	@Override
	protected void bindViews() {
		super.bindViews();
		gatewaySection = (ViewGroup) findViewById(R.id.gateway_section);
		gatewayRow = (ViewGroup) findViewById(R.id.gateway_row);
		gatewayLabel = (TextView) findViewById(R.id.gateway_label);
		gatewayValue = (TextView) findViewById(R.id.gateway_value);
		gatewayCheckbox = (CheckBox) findViewById(R.id.gateway_checkbox);
		creditCardImages = (ViewGroup) findViewById(R.id.credit_card_images);
		americanExpressImage = (ImageView) findViewById(R.id.american_express_image);

		// The row is only shown when at least one gateway survives the currency filter.
		if (getGatewayItems().size() != 0) {
			gatewayRow.setVisibility(View.VISIBLE);
			refreshGatewayRow();
		}

	}
	
	private void refreshGatewayRow() {
		// Resets the cache so the filter is run again against the invoice's current currency.
		lineItems = null;
		if (getGatewayItems().size() == 0) {
			if (gatewaySection.getVisibility() == View.VISIBLE) {
				gatewaySection.setVisibility(View.GONE);
			}
		} else {
			gatewaySection.setVisibility(View.VISIBLE);
			// Checkbox mode: exactly one usable gateway, which is toggled on or off directly.
			if (hasSingleGateway()) {
				gatewayCheckbox.setVisibility(View.INVISIBLE);

				boolean isChecked = false;

				String gatewayName = getGatewayItems().get(0).getName();
				// Only the two card gateway names show the card images, and the American Express
				// image additionally needs card payment to be available.
				if (gatewayName.equals("EvviVel Credit Cards") || 
						gatewayName.equals("Accept Credit Cards")) {
					creditCardImages.setVisibility(View.VISIBLE);
					if (PaymentChecks.isCardPaymentAvailable(getSession(), getContentResolver())) {
						americanExpressImage.setVisibility(View.VISIBLE);
					}
				} else {
					creditCardImages.setVisibility(View.GONE);	
				}

				gatewayLabel.setText(gatewayName);
				gatewaySection.setVisibility(View.VISIBLE);
				gatewayCheckbox.setVisibility(View.VISIBLE);
				gatewayValue.setVisibility(View.INVISIBLE);
				gatewayRow.setVisibility(View.VISIBLE);

				List<Gateway> selectedGateways = getInvoice().getGateways(getContentResolver());
				// The box starts ticked when the invoice already has any gateway attached.
				isChecked = selectedGateways.size() > 0;
				gatewayCheckbox.setChecked(isChecked);
			} else {
				List<Gateway> selectedGateways = getInvoice().getGateways(getContentResolver());
				// Picker mode: the value shows the gateway's name for one selection, a count
				// string for several (e.g. 3 selected gives the several_gateways_selected text
				// with 3), and nothing for none.
				if (selectedGateways.size() == 1) {
					gatewayValue.setText(selectedGateways.get(0).getName());
				} else if (selectedGateways.size() > 1) {
					gatewayValue.setText(getString(R.string.several_gateways_selected, selectedGateways.size()));
				} else {
					gatewayValue.setText("");
				}
				gatewayLabel.setText(getResources().getString(R.string.online_payment));
				creditCardImages.setVisibility(View.GONE);

				gatewayCheckbox.setVisibility(View.GONE);
				gatewayValue.setVisibility(View.VISIBLE);
				gatewayRow.setVisibility(View.VISIBLE);
			}
		}
	}

	/*
	 * Payment gateways
	 */
	private void updateSelectedGateways() {
		// Keeps only those saved gateway ids that are still in the freshly filtered list; e.g.
		// saved ids 3 and 7 with only 3 still available stores just 3.
		ArrayList<Integer> gatewayIds = getInvoice().getGatewayIds(getContentResolver());
		ArrayList<Integer> validGatewayIds = new ArrayList<Integer>();
		//Clear out the cache
		lineItems = null;
		//Iterate over the new set of available gateways confirming existing gateway ids are still valid
		for (Gateway g: getGatewayItems()) {
			if (gatewayIds.contains(g.getId())) {
				validGatewayIds.add(g.getId());
			}
		}
	
		getInvoice().setGatewayIds(getContentResolver(), validGatewayIds);
	}

	private void loadGateways() {
		InvoiceEditCallback listener = new InvoiceEditCallback(this);
		// Runs GenerateInvoiceTask in the background; InvoiceEditCallback receives its result.
		new GenerateInvoiceTask(getContentResolver(), getSession().getApi(), listener).execute(new TimeReportParams());
	}

	private List<Gateway> getGatewayItems() {
		if (lineItems == null) {
			List<Gateway> allGateways = Gateway.loadAll(getContentResolver());
			lineItems = new ArrayList<Gateway>(allGateways);

			for (Gateway gateway: allGateways){
				// A gateway is dropped when the invoice is in another currency than the session
				// and the gateway is not an online one, or when the invoice is not in USD or CAD
				// and the gateway fails isNotCreditCardOption. A USD invoice in a USD session
				// keeps every gateway.
				boolean shouldExcludeGateway = (isForeignCurrency() && !PaymentChecks.isOnlineGateway(gateway.getName())) ||
						(!isNorthAmericanCurrency() && !PaymentChecks.isNotCreditCardOption(gateway.getName()));
				if (shouldExcludeGateway) {
					// Removes from the copy while looping over the original list, so the loop
					// itself is not disturbed.
					lineItems.remove(gateway);
				}
			}
		}
		return lineItems;
	}

	private boolean isForeignCurrency() {
		return !getSession().getCurrencyCode().equals(entity.getCurrencyCode());
	}

	private boolean isNorthAmericanCurrency() {
		return "USD".equals(entity.getCurrencyCode())
		|| "CAD".equals(entity.getCurrencyCode());
	}

	private boolean hasSingleGateway() {
		// Even a single gateway goes through the picker when PayPal business is on offer, because
		// the picker is what returns that choice.
		return getGatewayItems().size() == 1 && !isPaypalBusinessEligible();
	}

	private boolean isPaypalBusinessEligible() {
		// An invoice without a client is never eligible.
		if (entity.getClientId() == null) {
			return false;
		}

		boolean paypalBusinessEnabled = false;

		// Session and invoice must both be in USD, and card payment must be available.
		boolean isPaypalBusinessAllowed = "USD".equals(getSession().getCurrencyCode()) && "USD".equals(entity.getCurrencyCode()) && PaymentChecks.isCardPaymentAvailable(getSession(), getContentResolver());
		for (Gateway g : getGatewayItems()) {
			if ("PayPal".equals(g.getName())) {
				paypalBusinessEnabled = true;
				break;
			}
		}

		return paypalBusinessEnabled
				&& entity.supportsPaypalBusiness()
				&& isPaypalBusinessAllowed;
	}

	@Override
	protected boolean validateEntity() {
		// An invoice without a number takes entityLabel as its number before the base checks run.
		if (entityLabel != null && entity.getNumber() == null) {
			entity.setNumber(entityLabel);
		}
		return super.validateEntity();
	}

	@Override
	protected void selectEntity(int returnCode) {
		super.selectEntity(returnCode);
		// After the base class has applied the selection, the gateway ids are checked again
		// against the new filter and the row is redrawn to match.
		updateSelectedGateways();
		refreshGatewayRow();
	}
	/*
	 * Listeners
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 201 is the request code the picker is started with in onClickGatewayRow; the
			// returned PayPal business flag and the ids replace the invoice's current choice.
			case 201:
				ArrayList<Integer> selectedGatewayIds = data.getIntegerArrayListExtra("selected_gateway_ids");
				boolean isPayPalIncBusinessSelected = data.getBooleanExtra("is_paypal_business_selected", false);
				getInvoice().setPaypalBusinessSelected(isPayPalIncBusinessSelected);
				getInvoice().setGatewayIds(getContentResolver(), selectedGatewayIds);
				refreshGatewayRow();
				break;
			default:
				break;
			}
		}
		// Called for every result, so codes not handled above, such as the terms request, still
		// reach the base class.
		super.onActivityResult(requestCode, resultCode, data);
	}

	//Button click handlers
	public void onClickGatewayRow(View v) {
		onViewClicked(v);
		if (hasSingleGateway()) {
			boolean isChecked;
			// Tapping the box itself has already flipped it, so its state is only read; tapping
			// elsewhere on the row flips it here.
			if (v == gatewayCheckbox) {
				isChecked = gatewayCheckbox.isChecked();
			} else {
				isChecked = !gatewayCheckbox.isChecked();
				gatewayCheckbox.setChecked(isChecked);
			}
			if (isChecked) {
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
				// Ticking a card gateway opens the payment terms screen until the
				// paymentTermsShown preference is true; the gateway is added either way.
				if (("EvviVel Credit Cards".equals(getGatewayItems().get(0).getName()) || 
						"Accept Credit Cards".equals(getGatewayItems().get(0).getName())) && 
						!sharedPreferences.getBoolean("paymentTermsShown", false)) {
					Intent intent = new Intent(this, FBPayTermsActivity.class);
					startActivity(intent);
				}

				getInvoice().addGateway(getContentResolver(), getGatewayItems().get(0));
			} else {
				getInvoice().removeGateway(getContentResolver(), getGatewayItems().get(0));
			}
		} else {
			// The picker gets the current selection plus the currency and eligibility flags it
			// needs in order to filter and preselect.
			Intent intent = new Intent(this, GatewayPickerActivity.class);
			ArrayList<Integer> gatewayIds = getInvoice().getGatewayIds(getContentResolver());
			intent.putExtra("selected_gateway_ids", gatewayIds);
			intent.putExtra("is_foreign_currency", isForeignCurrency());
			intent.putExtra("is_na_currency", isNorthAmericanCurrency());
			intent.putExtra("paypal_business_eligible", isPaypalBusinessEligible());
			intent.putExtra("is_paypal_business_selected", getInvoice().isPaypalBusinessSelected());
			startActivityForResult(intent, 201);
		}
	}

	@Override
	public void onClickTerms(View v) {
		onViewClicked(v);
		Intent intent = new Intent(this, TermsTextEntryActivity.class);
		intent.putExtra("text", getInvoice().getTerms());
		intent.putExtra("title", getString(R.string.terms));
		intent.putExtra("type", DefaultTerm.TermType.INVOICE.toString());
		// Request code 1 is not matched in this class's switch, so its result is passed on to the
		// base class.
		startActivityForResult(intent, 1);
	}

	protected boolean isPayPalSelected() {
		return this.getInvoice().isPaypalBusinessSelected();
	}
}
