/*
 * Edits the signed-in user's details and, when the app component allows company editing, the
 * company name and address. initViews loads the stored company settings and staff row, fills the
 * fields and builds the ordered validator list. On save, every validator must pass, then changed
 * values are written back. The province validator is added to or removed from that list whenever
 * the province rule is applied for a country. On success the activity records the time in shared
 * preferences and returns RESULT_OK.
 */
package com.evvivel.android.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.model.Staff;
import com.evvivel.android.model.SystemSettings;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.FieldValidator;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.util.ProvinceValidator;
import com.evvivel.android.util.TextFieldValidator;
import com.evvivel.android.view.AddressView;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class CompanyInfoActivity extends BaseActivity {

	private EditText companyNameField;
	AddressView addressView;
	private TextView defaultCountryView;
	private ProvinceValidator provinceValidator;
	/**
	 * Checked in this order on save; it holds the country validator, at most one email or
	 * organization validator, and the province validator only while the chosen country needs a
	 * province.
	 */
	private Vector<FieldValidator> validators;
	private String entityType;
	private EditText firstNameField;
	private EditText lastNameField;
	private EditText emailField;
	private Staff staff;
	private SystemSettings company;
	/**
	 * Read once from the intent; it decides whether the email and organization fields are shown
	 * and validated.
	 */
	private Boolean showEmailAndOrg;

	// Countries for which a province is required
    private static final List<String> supportedCountries = Arrays.asList("Canada", "United States", "Australia");

	@Override
	protected boolean hasUnsavedChanges() {

        // When company info is not editable this always reports no changes, so Save skips every
        // write and goes straight to recording the shown time.
        if (getAppComponent().canEditCompanyInfo()) {

            // Null stored values become empty strings so they compare equal to empty inputs. For
            // example, a stored city of null against an empty city field counts as unchanged.
            String company_name = company.getCompanyName() == null ?
                    "" : company.getCompanyName();
            String street1 = company.getStreet1() == null ?
                    "" : company.getStreet1();
            String city = company.getCity() == null ?
                    "" : company.getCity();
            String postalCode = company.getPostalCode() == null ?
                    "" : company.getPostalCode();
            String country = company.getCountry() == null ?
                    "" : company.getCountry();
            String province = company.getProvince() == null ?
                    "" : company.getProvince();
            String firstName = staff.getFirstName() == null ?
                    "" : staff.getFirstName();
            String lastName = staff.getLastName() == null ?
                    "" : staff.getLastName();
            String email = staff.getEmail() == null ?
                    "" : staff.getEmail();

            // Text fields are trimmed before comparing; the address view's getters are compared
            // exactly as they return. The staff name and email count even when they are read-only.
            return !companyNameField.getText().toString().trim().equals(company_name)
                    || !addressView.getStreet().equals(street1)
                    || !emailField.getText().toString().trim().equals(email)
                    || !firstNameField.getText().toString().trim().equals(firstName)
                    || !lastNameField.getText().toString().trim().equals(lastName)
                    || !addressView.getCity().equals(city)
                    || !addressView.getPostalCode().equals(postalCode)
                    || !addressView.getCountry().equals(country)
                    || !addressView.getProvince().equals(province);
        } else {
            return false;
        }
    }

	private void initViews() {

		// A non-empty entity type switches the action bar to the "add your info" title, through
		// isAddingInfo.
		entityType = getIntent().getStringExtra("extra_entity_type");
		boolean doShow = getIntent().getBooleanExtra("extra_show_email_and_org", false);

		showEmailAndOrg = Boolean.valueOf(doShow);

		companyNameField = (EditText)findViewById(R.id.companyInfoCompanyName);
		addressView = (AddressView)findViewById(R.id.companyInfoAddress);
		// This must follow the addressView lookup, because it searches inside that view.
		resizeSecondaryAddress();
		errorIcon = getResources().getDrawable(R.drawable.ic_exclamation_red);
		// Bounds are set once here because every validator below receives this same drawable.
		errorIcon.setBounds(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getMinimumHeight());
		firstNameField = (EditText)findViewById(R.id.firstName);
		lastNameField = (EditText)findViewById(R.id.lastName);
		emailField = (EditText)findViewById(R.id.email_address);
		// The loaded settings object is both the baseline for hasUnsavedChanges and the object
		// that saveCompanyInfo mutates and saves.
		company = SystemSettings.load(getContentResolver());

		if (showEmailAndOrg) {
			// set title text to "Your Info"
			TextView companyDetailsHeader = (TextView)findViewById(R.id.company_details_header);
			companyDetailsHeader.setText(R.string.your_info);

			View companyInfoEmailAddress = findViewById(R.id.companyInfoEmailAddress);
			companyInfoEmailAddress.setVisibility(View.VISIBLE);
			companyNameField.setVisibility(View.VISIBLE); // this is the organization name field
		}

		boolean isClient = EvviVelApplication.getInstance().getAppComponent().isClient();

		// Non-clients get editable name fields. Clients see the name and email fields grayed and
		// disabled, and the company name gets the required background instead.
		if (!isClient) {
			// not a client
			// make fields editable as is
			this.firstNameField.setFocusable(true);
			this.firstNameField.setBackgroundResource(R.drawable.field_bg_states);
			this.lastNameField.setFocusable(true);
			this.lastNameField.setBackgroundResource(R.drawable.field_bg_states);
			this.companyNameField.setBackgroundResource(R.drawable.field_bg_states);

		} else {
			// Show the staff name and email fields grayed out and read-only
			int hintColor = getResources().getColor(R.color.hint_text_color);
			this.firstNameField.setTextColor(hintColor);
			this.firstNameField.setFocusable(false);
			this.firstNameField.setEnabled(false);
			this.firstNameField.setBackgroundResource(R.drawable.field_bg_states);
			this.lastNameField.setTextColor(hintColor);
			this.lastNameField.setFocusable(false);
			this.lastNameField.setEnabled(false);
			this.lastNameField.setBackgroundResource(R.drawable.field_bg_states);
			this.companyNameField.setBackgroundResource(R.drawable.field_required_bg_states);
			this.emailField.setTextColor(hintColor);
			this.emailField.setFocusable(false);
			this.emailField.setEnabled(false);
		}
		this.emailField.setBackgroundResource(R.drawable.field_bg_states);

		final int staff_id = getAppComponent().getStaffId();
       	// Fetches the staff row for the signed-in staff id and builds the Staff from the first
       	// row. The cursor is closed in every case.
       	Cursor cursor = this.getContentResolver().query(EvvivelContract.Staff.CONTENT_URI, null, "staff_id = ?", new String[] {Integer.toString(staff_id)}, null);
       	try {
           	cursor.moveToFirst();

           	Staff theStaff = Staff.fromCursor(cursor);

           	staff = theStaff;
       	} finally {
       		if (cursor != null) {
       			cursor.close();
       		}
       	}

        this.firstNameField.setText(staff.getFirstName());
        this.lastNameField.setText(staff.getLastName());
		emailField.setText(staff.getEmail());

        TextView companyAddressHeader = (TextView)findViewById(R.id.company_address_header);

		// Only in the editable branch is defaultCountryView assigned; otherwise it stays null and
		// the name, address and header are hidden.
		if (getAppComponent().canEditCompanyInfo()) {

            companyNameField.setText(company.getCompanyName());

            // make company header visible
            companyAddressHeader.setVisibility(View.VISIBLE);

			String default_address_country = "United States";
			String default_address_province = "Alaska";

			// Missing stored values fall back to defaults. A company with no country and no
			// province opens as United States and Alaska, while city, street and postal code are
			// passed as stored.
			String country;
			if (company.getCountry() == null) {
				// assign default value
				country = default_address_country;
			} else {
				country = company.getCountry();
			}

			String province;
			if (company.getProvince() == null) {
				province = default_address_province;
			} else {
				province = company.getProvince();
			}
			this.addressView.setAddress(country, province, company.getCity(), company.getStreet1(), company.getPostalCode(), true);
			this.defaultCountryView = (TextView) this.addressView.getDefaultCountryView();
		} else {

            companyNameField.setVisibility(View.GONE);
            addressView.setVisibility(View.GONE);
            companyAddressHeader.setVisibility(View.GONE);
		}

		// Set this so we can later on remove it from the validation, if applicable
		this.provinceValidator = new ProvinceValidator(this.addressView, errorIcon, getResources()
                .getString(R.string.province_text_error));

		this.validators = new Vector<FieldValidator>();
		validators.add(new CountryRequiredValidator(this, this.defaultCountryView, errorIcon, getResources()
                .getString(R.string.country_text_error)));
		// The email is validated only for non-clients, whose email field stays enabled; clients
		// must supply an organization name instead.
		if (showEmailAndOrg) {

			if (!getAppComponent().isClient()) {

				// validate email address
				validators.add(new TextFieldValidator(emailField, errorIcon, getResources().getString(
                        R.string.email_address_error), Boolean.TRUE));
			} else {

				// validate required organization name
				validators.add(new FieldValidator(companyNameField, errorIcon, getResources().getString(
                        R.string.organization_name_error)));
            }
         }

        // Applies the province rule for the stored country, so the required styling is right
        // before the country listener is attached.
        updateProvinceRequirement(company.getCountry());

        addressView.setCountrySelectedListener(new CompanyInfoAddressListener(this));
        setupActionBar();
	}

	private void setupActionBar() {
		final ActionBar actionBar = getActionBar();
		actionBar.setIcon(R.drawable.evvivel_leaf);
		if (this.isAddingInfo()) {
			actionBar.setTitle(R.string.add_your_info);
		} else {
			// When not adding info, the title follows canEditCompanyInfo: company_info if editing
			// is allowed, otherwise your_account.
			final boolean isError = getAppComponent().canEditCompanyInfo();
			actionBar.setTitle(isError ? R.string.company_info : R.string.your_account);
		}
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	private void resizeSecondaryAddress() {

		// Force this layout to be full-width

		View secondaryLayout = addressView.findViewById(R.id.newSecondaryAddressLayout);
		// The secondary address layout may be absent from the address view, so the resize is
		// skipped when the lookup returns null.
		if (secondaryLayout != null) {
			ViewGroup.LayoutParams params = secondaryLayout.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			secondaryLayout.setLayoutParams(params);
		}
	}

	private boolean isAddingInfo() {
		// Both null and "" count as not adding.
		return this.entityType != null && !this.entityType.isEmpty();
	}

	@Override
	public void onBackPressed() {
		// Back takes the same path as the home item.
		this.confirmDiscardOrFinish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_info);

		this.initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Without edit rights no save item is inflated, so saveCompanyInfo cannot be reached from
        // the menu.
        if (getAppComponent().canEditCompanyInfo()) {
            this.getMenuInflater().inflate(R.menu.edit_menu, menu);
            MenuItem item = menu.findItem(R.id.menu_save);
            View view = item.getActionView();
            // The save item shows an action view, so its clicks are routed back into
            // onOptionsItemSelected by hand.
            view.setOnClickListener(new CompanyInfoMenuClickListener(this, item));
        }
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// onMenuItemPrepared runs before every dispatch, including ids passed on to super.
		this.onMenuItemPrepared(item);

		switch(item.getItemId()) {
		case android.R.id.home:
			this.confirmDiscardOrFinish();
			break;
		case R.id.menu_save:
			this.saveCompanyInfo();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void saveCompanyInfo() {
		// Remove all valid fields and notify about the invalid
		final List<FieldValidator> invalidFields = FieldValidator.getInvalid(this.validators);

		if (!invalidFields.isEmpty()) {
			this.showValidationErrors(invalidFields);

			// Focus on the last invalid field
			final int invalidCount = invalidFields.size();
			// Focus goes to the last entry of the list returned by getInvalid.
			invalidFields.get(invalidCount - 1).focus();
		} else {
			// With valid input but nothing changed, nothing is written, yet the shown time is
			// still saved and the screen finishes.
			if (this.hasUnsavedChanges()) {
				company.setCompanyName(companyNameField.getText().toString().trim());
				company.setStreet1(addressView.getStreet());
				company.setPostalCode(addressView.getPostalCode());
				company.setCity(addressView.getCity());
				company.setProvince(addressView.getProvince());
				company.setCountry(addressView.getCountry());

				// A result of -1 is logged, the stored record is reloaded and the screen stays open.
				int saved = company.save(this.getContentResolver());
				if (saved == -1) {
					FreshLog.logError("Error updating or creating system for Company Information");
					company = SystemSettings.load(this.getContentResolver());
					return;
				}

				// Staff details are written only after the company save succeeds, and only for
				// non-clients.
				boolean isClient = getAppComponent().isClient();
				if (!isClient) {
					// update the staff details only when the user is not a client
					staff.setFirstName(firstNameField.getText().toString().trim());
					staff.setLastName(lastNameField.getText().toString().trim());
					staff.setEmail(emailField.getText().toString().trim());
					staff.save(this.getContentResolver());
				}
			}
			this.saveShownTimeAndFinish();
		}
	}

	private void saveShownTimeAndFinish() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		Date now = new Date();
		// The current time in epoch milliseconds is stored with commit, which writes synchronously
		// before the result is set and the activity finishes.
		edit.putLong("COMPANY_INFO_LAST_SHOWN_KEY", now.getTime()).commit();
		Intent data = new Intent();
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	/**
	 * For example, "Canada" adds the province validator and required backgrounds, while "France"
	 * or null removes it and restores the plain backgrounds.
	 */
	final void updateProvinceRequirement(String country) {

		// Only add the Province validator if the chosen Country is in the appropriate list
		if (CompanyInfoActivity.supportedCountries.contains(country)) {
			// This guard keeps repeated calls for supported countries from adding the validator
			// twice.
			if (!this.validators.contains(this.provinceValidator)) {
				this.validators.add(this.provinceValidator);
			}
			this.addressView.getProvinceSpinner().setBackgroundResource(R.drawable.spinner_required_bg_states);
			this.addressView.getProvinceEditText().setBackgroundResource(R.drawable.field_required_bg_states);
		} else {
			// Removing a validator that is not in the list changes nothing, so unsupported
			// countries can repeat this safely.
			this.validators.remove(this.provinceValidator);
			this.addressView.getProvinceSpinner().setBackgroundResource(R.drawable.spinner_bg_states);
			this.addressView.getProvinceEditText().setBackgroundResource(R.drawable.field_bg_states);
		}
	}
}
