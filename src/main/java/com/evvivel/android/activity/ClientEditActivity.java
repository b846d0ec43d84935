/*
 * Lets the user create a client or edit a stored one, with primary and optional secondary
 * addresses, phones, a currency and extra contact rows. onCreate loads the client by local id or
 * starts a blank one, then fills the form. Each contact row is a view in contactsContainer and is
 * tracked in one of two places: addedContactViews for rows added in this session, or
 * contactViewsById for rows loaded from the model. The save action validates the form, copies
 * every input back onto the model, saves it and returns its id to the caller. hasUnsavedChanges
 * compares the same inputs with the model, using the normalization that saveClient applies.
 */
package com.evvivel.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivel.android.R;
import com.evvivel.android.model.Client;
import com.evvivel.android.model.Contact;
import com.evvivel.android.util.AppUtils;
import com.evvivel.android.util.CurrencyUtils;
import com.evvivel.android.util.FieldValidator;
import com.evvivel.android.util.TextFieldValidator;
import com.evvivel.android.view.AddressView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientEditActivity extends CustomActionBarActivity implements TextWatcher {

    private EditText workPhoneInput;
    private EditText mobilePhoneInput;
    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText emailInput;
    private EditText organizationNameInput;
    private Spinner currencySpinner;
    private AddressView primaryAddressView;
    private AddressView secondaryAddressView;
    private LinearLayout secondaryAddressContainer;
    private LinearLayout contactsContainer;
    private LinearLayout sectionOneContainer;
    /**
     * Rows added with addAnotherContact in this session; saveClient turns each one into a new
     * Contact, and deleteClientContact removes rows from it.
     */
    private ArrayList<View> addedContactViews;
    /**
     * Rows loaded from the model, keyed by contact row id; saveClient writes each one back under
     * its id, and its size is compared with the model's contact count to detect deletions.
     */
    private HashMap<Integer, View> contactViewsById;
    /**
     * Row ids of loaded contacts, collected in the order populateFields displays them.
     */
    private ArrayList<Integer> contactIds;
    private ImageButton moreToggleArrow;
    private TextView moreToggleText;
    private LayoutInflater layoutInflater;
    private View secondaryAddressSection;
    private View contactsHeader;
    private View addSecondaryAddressRow;
    private View moreContainer;
    private View contactInfoSection;

    /**
     * Never null after onCreate, which puts a blank Client here when nothing can be loaded.
     */
    private Client clientModel;
    /**
     * True only when onCreate loaded an existing client; onResume passes it to the action bar menu
     * as edit mode.
     */
    private boolean clientLoaded = false;

    /**
     * Must run before anything else in onCreate, since every later step reads these fields; the
     * three contact collections start empty here.
     */
    private void initViews(){
        sectionOneContainer = (LinearLayout) findViewById(R.id.client_edit_section1);
        layoutInflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        addedContactViews = new ArrayList<View>();
        contactViewsById = new HashMap<Integer, View>();
        contactIds = new ArrayList<Integer>();

        primaryAddressView = (AddressView) findViewById(R.id.primary_address);
        secondaryAddressView = (AddressView) findViewById(R.id.secondary_address);

        contactsHeader = findViewById(R.id.client_contacts_header);
        contactsContainer = (LinearLayout) findViewById(R.id.contacts_container);

        secondaryAddressContainer = (LinearLayout) findViewById(R.id.secondary_address_container);
        addSecondaryAddressRow = findViewById(R.id.add_secondary_address_row);

        organizationNameInput = (EditText) findViewById(R.id.organization_name);
        emailInput = (EditText) findViewById(R.id.email_address);
        firstNameInput = (EditText) findViewById(R.id.firstName);
        lastNameInput = (EditText) findViewById(R.id.lastName);

        contactInfoSection = findViewById(R.id.client_edit_contact_info);
        // The phone inputs are looked up inside the contact info section rather than across the
        // whole layout.
        workPhoneInput = (EditText) contactInfoSection.findViewById(R.id.workPhone);
        mobilePhoneInput = (EditText) contactInfoSection.findViewById(R.id.mobilePhone);

        moreContainer = findViewById(R.id.more_container);
        moreToggleText = (TextView) findViewById(R.id.more_toggle_text);
        moreToggleArrow = (ImageButton) findViewById(R.id.more_toggle_arrow);

    }

    /**
     * Needs clientModel to be set, so onCreate calls it only after loading or creating the model.
     */
    private void setupCurrencySpinner() {
        // currency spinner
        currencySpinner = (Spinner) findViewById(R.id.currencySpinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.currencies,
                R.layout.simple_spinner_item_blue);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        currencySpinner.setAdapter(adapter);

        // default currency preselection for new clients
        if (clientModel.isNew()) {
            clientModel.setCurrencyCode(getAccount().getCurrencyCode());
            // A return of -1 means the code is not in the currency list, and the spinner stays on
            // its default item.
            int selectionIndex = CurrencyUtils.indexOfCurrency(this, clientModel.getCurrencyCode());
            if (selectionIndex != -1) {
                currencySpinner.setSelection(selectionIndex);
            }
        }
    }

    /**
     * Stretches the optional row of the primary address to the full width.
     */
    private void fixPrimaryAddressWidth() {
        // Reaches the optional row inside the primary AddressView; when that row is absent,
        // nothing is changed.
        View optionalRowContainer = findViewById(R.id.primary_address).findViewById(R.id.newSecondaryAddressLayout);
        if (optionalRowContainer != null) {
            ViewGroup.LayoutParams params = optionalRowContainer.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            optionalRowContainer.setLayoutParams(params);
        }
    }

    /**
     * Copies the loaded model into the form and builds one contact row per stored contact; it
     * needs initViews and setupCurrencySpinner to have run first.
     */
    private void populateFields() {
        // main values
        setActionBarTitle(clientModel.getOrganization());
        organizationNameInput.setText(clientModel.getOrganization());
        emailInput.setText(clientModel.getEmail());
        firstNameInput.setText(clientModel.getFirstName());
        lastNameInput.setText(clientModel.getLastName());

        String clientMobilePhone = clientModel.getMobile();
        String clientPhone1 = clientModel.getWorkPhone();

        // Both phone inputs are filled when at least one number is present; with both empty the
        // inputs keep their layout text.
        if (!TextUtils.isEmpty(clientMobilePhone) || !TextUtils.isEmpty(clientPhone1)) {
            mobilePhoneInput.setText(clientMobilePhone);
            workPhoneInput.setText(clientPhone1);
        }

        // The final false is passed the same way for the secondary address below.
        primaryAddressView.setAddress(clientModel.getPCountry(), clientModel.getPState(),
                clientModel.getPCity(), clientModel.getPStreet1(), clientModel.getPCode(), false);

        // ensure the currency spinner is showing the correct saved value
        int selectionIndex = CurrencyUtils.indexOfCurrency(this, clientModel.getCurrencyCode());
        if (selectionIndex != -1) {
            currencySpinner.setSelection(selectionIndex);
        }

        // secondary address information
        String s_street = clientModel.getSStreet1();
        String s_city = clientModel.getSCity();
        String s_code = clientModel.getSCode();
        String s_province = clientModel.getSState();
        String s_country = clientModel.getSCountry();

        // A single non-empty value is enough; for example, a stored secondary city with the other
        // four fields empty still shows the secondary section.
        if (!TextUtils.isEmpty(s_street) ||
                !TextUtils.isEmpty(s_city) ||
                !TextUtils.isEmpty(s_code) ||
                !TextUtils.isEmpty(s_province) ||
                !TextUtils.isEmpty(s_country)) {
            // one of the secondary address fields is not empty, so let's populate the
            // secondary address information
            showSecondaryAddress();
            secondaryAddressView.setAddress(s_country, s_province, s_city, s_street, s_code, false);
        }

        // contact information
        for (Contact clientContact : clientModel.getContacts()) {
            // Each stored contact gets its own inflated row, appended after the rows already in
            // the container.
            View contact = layoutInflater.inflate(R.layout.add_another_contact, null);
            ((EditText)contact.findViewById(R.id.email_address)).setText(clientContact.getEmail());
            ((EditText)contact.findViewById(R.id.firstName)).setText(clientContact.getFirstName());
            ((EditText)contact.findViewById(R.id.lastName)).setText(clientContact.getLastName());
            ((EditText)contact.findViewById(R.id.phone1)).setText(clientContact.getPhone1());
            ((EditText)contact.findViewById(R.id.phone2)).setText(clientContact.getPhone2());

            contactsContainer.addView(contact, contactsContainer.getChildCount());

            // Only contacts with a row id are registered for later update and change checks.
            Integer clientContactId = clientContact.getRowId();
            if (clientContactId != null) {
                contactIds.add(clientContactId);
                contactViewsById.put(clientContactId, contact);
            }
        }
    }

    /**
     * Stops with no change to the model if validation fails; otherwise it writes every input onto
     * the model, saves it, and on success returns the new id and closes.
     */
    private void saveClient() {
        if (!validateForm()) {
            return;
        }

        // set updated name, email and address information on model
        clientModel.setEmail(emailInput.getText().toString().trim());
        clientModel.setOrganization(organizationNameInput.getText().toString());
        clientModel.setFirstName(firstNameInput.getText().toString());
        clientModel.setLastName(lastNameInput.getText().toString());
        clientModel.setPStreet1(primaryAddressView.getStreet());
        clientModel.setPCity(primaryAddressView.getCity());
        clientModel.setPCode(primaryAddressView.getPostalCode());
        // When no country is chosen, neither country nor province is overwritten, so the model
        // keeps its previous values for both.
        String country = primaryAddressView.getCountry();
        if (country != null) {
            clientModel.setPCountry(country);
            clientModel.setPState(primaryAddressView.getProvince());
        }

        // set currency information
        String currencyCode = CurrencyUtils.getCurrencyCode2(currencySpinner
                .getSelectedItem() == null ? "" : (String) currencySpinner.getSelectedItem());
        clientModel.setCurrencyCode(currencyCode);

        // set other info
        String clientMobilePhone = mobilePhoneInput.getText().toString().trim();
        String clientWorkPhone = workPhoneInput.getText().toString().trim();
        // Blank phone inputs are stored as null, matching getTrimmedTextOrNull in
        // hasUnsavedChanges.
        clientMobilePhone = clientMobilePhone.equals("") ? null : clientMobilePhone;
        clientWorkPhone = clientWorkPhone.equals("") ? null : clientWorkPhone;
        clientModel.setMobile(clientMobilePhone);
        clientModel.setWorkPhone(clientWorkPhone);

        // secondary address fields
        if (secondaryAddressView != null) {
            clientModel.setSStreet1(secondaryAddressView.getStreet());
            clientModel.setSCity(secondaryAddressView.getCity());
            clientModel.setSCode(secondaryAddressView.getPostalCode());
            String sCountry = secondaryAddressView.getCountry();
            if (sCountry != null) {
                clientModel.setSCountry(sCountry);
                clientModel.setSState(secondaryAddressView.getProvince());
            }
        } else {
            // Without a visible secondary section, all five secondary address fields are cleared.
            clientModel.setSStreet1(null);
            clientModel.setSCity(null);
            clientModel.setSCode(null);
            clientModel.setSCountry(null);
            clientModel.setSState(null);
        }

        // set contact information
        if (addedContactViews != null && addedContactViews.size() != 0) {
            for (View contactView : addedContactViews) {
                Contact contact = new Contact();
                contact.setEmail(((EditText)contactView.findViewById(R.id.email_address)).getText().toString());
                contact.setFirstName(((EditText)contactView.findViewById(R.id.firstName)).getText().toString());
                contact.setLastName(((EditText)contactView.findViewById(R.id.lastName)).getText().toString());
                contact.setPhone1(((EditText)contactView.findViewById(R.id.phone1)).getText().toString());
                contact.setPhone2(((EditText)contactView.findViewById(R.id.phone2)).getText().toString());
                clientModel.addNewContact(contact);
            }
        }

        // Runs after the new contacts are added and before the existing ones are written back by
        // id.
        clientModel.captureContactIds();

        // update the contacts that still exist
        if (contactViewsById != null) {
            for (Integer contactId : contactViewsById.keySet()) {
                View contactView = contactViewsById.get(contactId);
                Contact contact = new Contact();
                contact.setRowId(contactId);
                contact.setEmail(((EditText) contactView.findViewById(R.id.email_address)).getText().toString());
                contact.setFirstName(((EditText) contactView.findViewById(R.id.firstName)).getText().toString());
                contact.setLastName(((EditText) contactView.findViewById(R.id.lastName)).getText().toString());
                contact.setPhone1(((EditText) contactView.findViewById(R.id.phone1)).getText().toString());
                contact.setPhone2(((EditText) contactView.findViewById(R.id.phone2)).getText().toString());
                clientModel.putContact(contact);
            }
        }

        // save all of the model changes
        int clientId = clientModel.save(getContentResolver());
        // 0 and -1 are both treated as a failed save; the activity then stays open with the form
        // as it was.
        if (clientId == 0 || clientId == -1) {
            showToast(R.string.create_client_error, Toast.LENGTH_SHORT);
        } else {
            // The caller receives the client's local id under the same extra key that onCreate
            // reads.
            Intent result = new Intent();
            result.putExtra("extra_local_id", clientId);
            setResult(RESULT_OK, result);
            Toast.makeText(this, R.string.client_saved, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /** Event Handlers *********************************************************/

    public void addAnotherContact(View v) {
        // The header becomes visible only when the first row of this session is added; the count
        // does not include loaded contacts.
        handleViewClick(v);
        if (addedContactViews.size() == 0) {
            contactsHeader.setVisibility(View.VISIBLE);
        }
        View contact = layoutInflater.inflate(R.layout.add_another_contact, null);
        // make the lastName field navigate to the work phone input
        ((EditText)contact.findViewById(R.id.lastName)).setNextFocusDownId(R.id.workPhone);
        EditText emailInput = (EditText)contact.findViewById(R.id.email_address);
        // Appends at the end of the container and tracks the row as new, so saveClient creates a
        // Contact from it.
        contactsContainer.addView(contact, contactsContainer.getChildCount());
        addedContactViews.add(contact);
        contact.findViewById(R.id.email_address).requestFocus();
    }

    // does nothing beyond the common click handling
    public void addClientFromGallery(View v) {
        handleViewClick(v);
    }

    /**
     * Inflates a fresh secondary section each time, clears its country and province, and moves
     * focus to its street input.
     */
    public void addSecondaryAddress(View v) {
        handleViewClick(v);
        showSecondaryAddress();
        secondaryAddressView.setCountryAndProvince(null, null);
        secondaryAddressView.findViewById(R.id.streetAddress).requestFocus();
    }

    /**
     * Every click gets the common handling; only home and save do more, and true is returned for
     * any id.
     */
    @Override
    public boolean onActionButtonClick(View v) {
        handleViewClick(v);
        switch (v.getId()) {
            case R.id.home:
                handleBackNavigation();
                break;
            case R.id.menu_save:
                saveClient();
        }
        return true;
    }

    /**
     * Looks for the row among both new and loaded rows, since a delete button can belong to
     * either.
     */
    public void deleteClientContact(View v) {
        handleViewClick(v);
        removeContactView(v, addedContactViews);
        removeContactView(v, contactViewsById.values());
        // The header hides only when no new or loaded rows remain.
        if (addedContactViews.size() == 0 && contactViewsById.size() == 0) {
            contactsHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only while the section is attached to its container; afterwards the add row is offered
     * again.
     */
    public void deleteSecondaryAddress(View v) {
        handleViewClick(v);
        if (secondaryAddressSection.getParent() == secondaryAddressContainer) {
            secondaryAddressContainer.removeView(secondaryAddressSection);
            // Clearing this reference makes saveClient null out the secondary fields and makes
            // hasUnsavedChanges compare them with empty strings.
            secondaryAddressView = null;
            secondaryAddressSection = null;
            addSecondaryAddressRow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        handleBackNavigation();
    }

    /**
     * Flips the more section between shown and hidden, updating the label and arrow to match, then
     * hides the keyboard.
     */
    public void onClickMoreToggle(View v) {
        handleViewClick(v);
        if (moreContainer.getVisibility() == View.GONE) {
            moreToggleText.setText(R.string.less);
            moreToggleArrow.setImageResource(R.drawable.caret_white_up);
            moreContainer.setVisibility(View.VISIBLE);
        } else {
            moreToggleText.setText(R.string.more);
            moreToggleArrow.setImageResource(R.drawable.caret_white_down);
            moreContainer.setVisibility(View.GONE);
        }
        AppUtils.hideKeyboard(this, v);
    }

    /** Activity Lifecycle ****************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view must be set before initViews looks up any view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_edit);
        
        // Pairs with onPause, which plays the reverse slide when leaving.
        overridePendingTransition(R.anim.slide_up, R.anim.hold);

        initViews();

        fixPrimaryAddressWidth();
        organizationNameInput.addTextChangedListener(this);
        organizationNameInput.requestFocus();

        // view/edit client or create new client
        int clientId = getIntent().getIntExtra("extra_local_id", -1);
        if (clientId == -1) {
            clientId = getFallbackLocalId();
        }
        // A null result means no stored client matched the id.
        clientModel = Client.loadById(getContentResolver(), clientId);

        // Order matters: the spinner adapter must exist before populateFields selects the saved
        // currency.
        if (clientModel != null) {
            clientLoaded = true;
            setupCurrencySpinner();
            populateFields();
        } else {
            // A new client starts with no country or province selected in either address view.
            clientModel = new Client();
            setActionBarTitle(getString(R.string.new_client));
            primaryAddressView.setCountryAndProvince(null, null);
            if (secondaryAddressView != null) {
                secondaryAddressView.setCountryAndProvince(null, null);
            }
            setupCurrencySpinner();
        }

        // The back button is disabled regardless of whether a client was loaded.
        getActionBarHelper().setBackButtonEnabled(false);

        // show validation errors right away when requested
        if (shouldValidateOnOpen()) {
            // The result is ignored here; validateForm is called only so that errors are shown and
            // focused.
            validateForm();
        }
    }

    /**
     * The transition is set before super.onPause runs.
     */
    @Override
    protected void onPause() {
        overridePendingTransition(R.anim.hold, R.anim.slide_down);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The menu may be absent, in which case no edit mode is set.
        if (getActionBarMenu() != null) {
            getActionBarMenu().setEditMode(clientLoaded);
        }
        super.onResume();
    }

    /** Utility Methods ********************************************************/

    private String getTrimmedTextOrNull(EditText field) {
        // For example, an input holding only spaces gives null, not an empty string.
        String text = field.getText().toString().trim();
        return text.length() == 0 ? null : text;
    }

    /**
     * Builds one validator per contact email row, then the main email and the organization, and
     * reports the ones that fail.
     */
    private boolean validateForm() {
        List<FieldValidator> validators = new ArrayList<FieldValidator>();
        String errorMsg;

        // validate and add contact fields
        EditText field;
        View contact;

        // Covers every row in the container, both loaded and newly added.
        for (int i = 0; i < contactsContainer.getChildCount(); i++) {
            contact = contactsContainer.getChildAt(i);
            field = (EditText) contact.findViewById(R.id.email_address);
            errorMsg = getResources().getString(R.string.email_address_error);
            validators.add(new TextFieldValidator(field, errorIcon, errorMsg));
        }

        // validate and add basic fields
        errorMsg = getResources().getString(R.string.email_address_error);
        validators.add(new TextFieldValidator(emailInput, errorIcon, errorMsg));

        errorMsg = getResources().getString(R.string.organization_name_error);
        validators.add(new FieldValidator(organizationNameInput, errorIcon, errorMsg));

        // Returns false after showing the errors, and true when every validator passes.
        List<FieldValidator> inErrorList = FieldValidator.getInvalid(validators);

        if (!inErrorList.isEmpty()) {
            showValidationErrors(inErrorList);
            // Focus goes to the last failing validator in list order; if both a contact email and
            // the organization fail, the organization gets focus because its validator was added
            // last.
            inErrorList.get(inErrorList.size() - 1).focus();
            return false;
        }
        return true;
    }

    /**
     * From the provided set of contact views, find the one that contains the given deleteContactButton.
     * Remove that contact view from the contactsContainer and remove it from the given collection of
     * contact views.
     * @param deleteContactButton the clicked delete button
     * @param contactViews the contact views to search
     */
    private void removeContactView(View deleteContactButton, Collection<View> contactViews) {
        // Matches the clicked button by reference against each row's delete button, so only the
        // row that owns that button is removed.
        View contactViewToRemove = null;
        for (View contactView : contactViews) {
            Button removeViewButton = (Button) contactView.findViewById(R.id.deleteContactButton);
            if (removeViewButton == deleteContactButton) {
                // view to delete found
                contactViewToRemove = contactView;
                break;
            }
        }

        if (contactViewToRemove != null) {
            // A row is removed from the container and the collection only while it is still
            // attached to contactsContainer.
            if (contactViewToRemove.getParent() == contactsContainer) {
                // view to remove exists in the contacts list.. proceed
                contactsContainer.removeView(contactViewToRemove);
                // For the map's values view this also removes the whole id entry from
                // contactViewsById.
                contactViews.remove(contactViewToRemove);
            }
        }
    }

    /**
     * Treats null and the empty string as equal; for example, a null model email matches an empty
     * input.
     */
    private boolean equalsNullSafe(String first, String second) {
        if (first == null) {
            first = "";
        }
        if (second == null) {
            second = "";
        }

        return TextUtils.equals(first, second);
    }

    /**
     * Replaces any earlier section reference with a freshly inflated one, hides the add row and
     * appends the section at the end of the container.
     */
    private void showSecondaryAddress() {
        secondaryAddressSection = layoutInflater.inflate(
                R.layout.add_secondary_address, null);

        secondaryAddressView = (AddressView) secondaryAddressSection.findViewById(R.id.secondary_address);

        addSecondaryAddressRow.setVisibility(View.GONE);
        secondaryAddressContainer.addView(secondaryAddressSection,
                secondaryAddressContainer.getChildCount());
    }

    /**
     * Answers in stages: currency, contact count, loaded rows, new rows, and finally the main
     * fields; the first difference found returns true.
     */
    @Override
    protected boolean hasUnsavedChanges() {
        // The email and phone inputs are trimmed and emptied to null, matching how saveClient
        // stores them. Organization and names are read as typed, as saveClient stores them.
        String email = getTrimmedTextOrNull(emailInput);
        String organization = organizationNameInput.getText().toString();
        String firstName = firstNameInput.getText().toString();
        String lastName = lastNameInput.getText().toString();
        String pStreet = primaryAddressView.getStreet();
        String pCity = primaryAddressView.getCity();
        String mobilePhone = getTrimmedTextOrNull(mobilePhoneInput);
        String workPhone = getTrimmedTextOrNull(workPhoneInput);

        // Null provinces and countries are compared as empty strings.
        String province = primaryAddressView.getProvince() == null
                ? "" : primaryAddressView.getProvince();
        String country = primaryAddressView.getCountry() == null
                ? "" : primaryAddressView.getCountry();
        String postalCode = primaryAddressView.getPostalCode();

        String sStreet = "";
        String sPostalCode = "";
        String sCountry = "";
        String sProvince = "";
        String sCity = "";

        // Without a secondary section the secondary values stay empty, so any stored secondary
        // value counts as a change.
        if (secondaryAddressView != null) {
            sStreet = secondaryAddressView.getStreet();
            sPostalCode = secondaryAddressView.getPostalCode();
            sCity = secondaryAddressView.getCity();
            sProvince = secondaryAddressView.getProvince() == null ?
                    "" : secondaryAddressView.getProvince();
            sCountry = secondaryAddressView.getCountry() == null ?
                    "" : secondaryAddressView.getCountry();
        }

        // Currencies are compared by list position, so two codes that are both missing from the
        // list (-1 and -1) count as equal.
        String currencyCode = CurrencyUtils.getCurrencyCode2((String) currencySpinner.getSelectedItem());
        int newCurrencyCode = CurrencyUtils.indexOfCurrency(this,currencyCode);
        int savedCurrencyCode = CurrencyUtils.indexOfCurrency(this, clientModel.getCurrencyCode());
        if (savedCurrencyCode != newCurrencyCode) {
            return true;
        }

        // check if contacts changed
        if (contactViewsById.size() != clientModel.getContacts().size()) {
            return true;
        }

        Integer contactId;
        View contactView;
        String contactEmail, contactFirstName, contactLastName, contactPhone1, contactPhone2;
        // Each loaded row is compared field by field with the stored contact of the same id; an id
        // with no stored contact is skipped.
        for (Map.Entry<Integer, View> entrySet : contactViewsById.entrySet()) {
            contactId = entrySet.getKey();
            contactView = entrySet.getValue();
            Contact originalContact = clientModel.getContactById(contactId);
            // Rows are compared as trimmed text: a non-empty value must equal the stored one, and
            // an empty value counts as unchanged only when the stored one is also null or empty.
            contactEmail = ((EditText)contactView.findViewById(R.id.email_address)).getText().toString().trim();
            contactFirstName = ((EditText)contactView.findViewById(R.id.firstName)).getText().toString().trim();
            contactLastName = ((EditText)contactView.findViewById(R.id.lastName)).getText().toString().trim();
            contactPhone1 = ((EditText)contactView.findViewById(R.id.phone1)).getText().toString().trim();
            contactPhone2 = ((EditText)contactView.findViewById(R.id.phone2)).getText().toString().trim();

            // check for contact changes
            if (originalContact != null && ((!TextUtils.isEmpty(contactEmail) ? !(contactEmail.equals(originalContact.getEmail())) : !TextUtils.isEmpty(originalContact.getEmail())) ||
                            (!TextUtils.isEmpty(contactFirstName) ? !(contactFirstName.equals(originalContact.getFirstName())) : !TextUtils.isEmpty(originalContact.getFirstName())) ||
                            (!TextUtils.isEmpty(contactLastName) ? !(contactLastName.equals(originalContact.getLastName())) : !TextUtils.isEmpty(originalContact.getLastName())) ||
                            (!TextUtils.isEmpty(contactPhone1) ? !(contactPhone1.equals(originalContact.getPhone1())) : !TextUtils.isEmpty(originalContact.getPhone1())) ||
                            (!TextUtils.isEmpty(contactPhone2) ? !(contactPhone2.equals(originalContact.getPhone2())) : !TextUtils.isEmpty(originalContact.getPhone2())))) {
                return true;
            }
        }

        // check for new contacts
        for (View contact : addedContactViews) {
            // A new row counts as a change only if one of its fields has non-blank text; fully
            // empty new rows are ignored.
            contactEmail = ((EditText)contact.findViewById(R.id.email_address)).getText().toString().trim();
            contactFirstName = ((EditText)contact.findViewById(R.id.firstName)).getText().toString().trim();
            contactLastName = ((EditText)contact.findViewById(R.id.lastName)).getText().toString().trim();
            contactPhone1 = ((EditText)contact.findViewById(R.id.phone1)).getText().toString().trim();
            contactPhone2 = ((EditText)contact.findViewById(R.id.phone2)).getText().toString().trim();
            if (!contactEmail.equals("") || !contactFirstName.equals("") || !contactLastName.equals("") ||
                        !contactPhone1.equals("") || !contactPhone2.equals("")) {
                return true;
            }
        }

        // The main fields are compared with the same trimming and null handling that saveClient
        // uses when storing them.
        return !(equalsNullSafe(clientModel.getEmail(), email) &&
                equalsNullSafe(clientModel.getOrganization(), organization) &&
                equalsNullSafe(clientModel.getFirstName(), firstName) &&
                equalsNullSafe(clientModel.getLastName(), lastName) &&
                equalsNullSafe(clientModel.getPStreet1(), pStreet) &&
                equalsNullSafe(clientModel.getPCity(), pCity) &&
                equalsNullSafe(clientModel.getPState(), province) &&
                equalsNullSafe(clientModel.getPCode(), postalCode) &&
                equalsNullSafe(clientModel.getPCountry(), country) &&
                equalsNullSafe(clientModel.getMobile(), mobilePhone) &&
                equalsNullSafe(clientModel.getWorkPhone(), workPhone) &&
                equalsNullSafe(clientModel.getSStreet1(), sStreet) &&
                equalsNullSafe(clientModel.getSCity(), sCity) &&
                equalsNullSafe(clientModel.getSCode(), sPostalCode) &&
                equalsNullSafe(clientModel.getSState(), sProvince) &&
                equalsNullSafe(clientModel.getSCountry(), sCountry));
    }

    /**
     * The TextWatcher callbacks are registered on the organization input in onCreate but do
     * nothing.
     */
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}
