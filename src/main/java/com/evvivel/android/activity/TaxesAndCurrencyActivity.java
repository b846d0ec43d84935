/*
 * Lets the user pick the business currency and edit a list of taxes, each shown as an inflated row
 * in one container. loadData reads the system row and the non-deleted taxes from the content
 * provider, keeps the loaded taxes in taxesById keyed by ID, and builds one row per tax; rows the
 * user adds carry the newTaxId marker instead. hasUnsavedChanges compares the rows with the loaded
 * values. saveChanges validates names, writes the currency, updates, inserts and soft-deletes
 * taxes, then finishes. Deleting a row first asks for confirmation, then moves a loaded tax from
 * taxesById to deletedTaxes.
 */
package com.evvivel.android.activity;

import android.app.ActionBar;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.evvivel.android.R;
import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.model.Tax;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.AppUtils;
import com.evvivel.android.util.CurrencyUtils;
import com.evvivel.android.util.FieldValidator;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.util.NetworkUtils;
import com.evvivel.android.util.UniqueFieldValidator;
import com.evvivel.android.view.MessageDialog;
import com.evvivel.android.view.PrefixSuffixEditText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class TaxesAndCurrencyActivity extends BaseActivity {

	private Spinner currencySpinner;
	private LayoutInflater inflater;
	private LinearLayout taxContainer;
	/**
	 * One inflated row per tax now on screen, in the order shown; rows removed by delete are taken
	 * out of this list too.
	 */
	private ArrayList<View> taxViews;
	/**
	 * Loaded taxes the user removed; they are no longer in taxesById and are written back with
	 * state_delete set to 1 on save.
	 */
	private ArrayList<Tax> deletedTaxes;
	/**
	 * Loaded, non-deleted taxes keyed by database ID, which is also the ID of the matching row
	 * view.
	 */
	private HashMap<Integer, Tax> taxesById;
	
	// the index of the saved currency
	private int currencyIndex;
	
	// the province taken from the system table
	private String province;
	// true when there was no system table row and a new one should be inserted when saving
	private boolean needsSystemInsert;
	
	// indicates an existing tax is already compound
	private boolean hasCompoundTaxRow;
	
	// lazily computed by canUseCompoundTax()
	private Boolean compoundTaxAllowed;
	
	/**
	 * Cleared and refilled on each save with the required-name and unique-name checks for the
	 * rows.
	 */
	private ArrayList<UniqueFieldValidator> validationErrors;
	/**
	 * Names of all loaded taxes; a new or renamed tax may not use one of them, matched exactly and
	 * case-sensitively.
	 */
	private HashSet<String> existingTaxNames;

	// New tax rows get this ID; rows for loaded taxes get the tax's ID instead.
	private final int newTaxId = Integer.MAX_VALUE;

	/**
	 * Read by setupCurrencySpinner to choose the item layout, so onCreate must set it before
	 * loadData runs.
	 */
	private boolean spinnerDisabled = false;

	/**
	 * Adds a new empty tax row to the layout.
	 */
	private View addTaxRow() {
		View taxView = inflater.inflate(R.layout.add_tax, null);

		taxContainer.addView(taxView);
		taxViews.add(taxView);
		// Every row starts with the new-row ID, and loadData replaces it with the tax ID for
		// loaded taxes.
		taxView.setId(newTaxId);
		
		// if we don't allow a compound tax, then don't display the row
		if (!canUseCompoundTax()) {
			removeCompoundTaxRow(taxView);
		}
		
		return taxView;
	}

	/**
	 * Loads currencies and taxes data from the database and displays it converting rows to GUI elements.
	 */
	private void loadData() {
		// init resources
		setupActionBar();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// init data
		taxContainer = (LinearLayout) findViewById(R.id.taxesAndCurencyContainer);

		taxViews = new ArrayList<View>();
		taxesById = new HashMap<Integer, Tax>(100);
		existingTaxNames = new HashSet<String>();
		deletedTaxes = new ArrayList<Tax>();

		errorIcon = getResources().getDrawable(R.drawable.ic_exclamation_red);
		errorIcon.setBounds(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getMinimumHeight());
		
		// Init spinner and select current
		setupCurrencySpinner();

		Cursor currencyCursor = getContentResolver().query(EvvivelContract.System.CONTENT_URI, null, null, null, null);
		// A null cursor is handled like an empty table. In that case province stays null, so only
		// hasCompoundTaxRow can enable compound taxes.
		if (currencyCursor != null && currencyCursor.getCount() != 0) {
			currencyCursor.moveToFirst();
			int index = CurrencyUtils.indexOfCurrency(this, currencyCursor.getString(currencyCursor.getColumnIndex("currency_code")));
			// A stored code that isn't in the currency list gives index -1 and falls back to the
			// default currency index.
			currencyIndex = index == -1 ? CurrencyUtils.getCurrencyIndex(TaxesAndCurrencyActivity.this) : index;
			province = currencyCursor.getString(currencyCursor.getColumnIndex("province"));
		}
		else {
			// no system row, so use the default currency
			currencyIndex = CurrencyUtils.getCurrencyIndex(TaxesAndCurrencyActivity.this);
			needsSystemInsert = true;
		}

		if (currencyCursor != null) {
			currencyCursor.close();
		}

		Cursor taxCursor = getContentResolver().query(EvvivelContract.Tax.CONTENT_URI, null, null, null, null);
		if (taxCursor != null && taxCursor.getCount() != 0) {
			taxCursor.moveToFirst();
			do {
				// check for deleted values
				if (taxCursor.getInt(taxCursor.getColumnIndex("state_delete")) != 1) {
					// Soft-deleted taxes are left out entirely: they are not shown and are not
					// counted in existingTaxNames or hasCompoundTaxRow. A row that fromCursor
					// turns into null is skipped too.
					Tax tax = Tax.fromCursor(taxCursor);
					
					if (tax != null) {
						// This must be known before the first canUseCompoundTax call, which caches
						// its answer; the rows are built only after this loop.
						if (tax.getCompound()) {
							hasCompoundTaxRow = true;
						}
						
						taxesById.put(tax.getId(), tax);
						existingTaxNames.add(tax.getName());
					}
				}
			} while (taxCursor.moveToNext());
		}
		if (taxCursor != null) {
			taxCursor.close();
		}

		// This saved index is the baseline hasUnsavedChanges compares the spinner against.
		currencySpinner.setSelection(currencyIndex);

		// Rows are built in HashMap iteration order of the IDs, not in cursor order.
		for (Tax tax : taxesById.values()) {
			View taxView = addTaxRow();
			// Replaces the new-row ID set by addTaxRow, so saveChanges, hasUnsavedChanges and
			// deleteTaxRow can map the row back to its tax.
			taxView.setId(tax.getId());
			EditText taxName = (EditText) taxView.findViewById(R.id.taxName);
			EditText taxRate = (EditText) taxView.findViewById(R.id.tax_rate);
			EditText taxNumberOrID = (EditText) taxView.findViewById(R.id.taxNumberOrId);

			taxName.setText(tax.getName());
			// toPlainString avoids exponent notation, so a rate stored as 1E+1 shows as 10.
			taxRate.setText(tax.getRate().toPlainString());
			taxNumberOrID.setText(tax.getNumber());
			
			// Only rows that kept their checkbox row get it set; otherwise addTaxRow already
			// removed it.
			if (canUseCompoundTax()) {
				CheckBox compoundTaxCheckBox = (CheckBox) taxView.findViewById(R.id.compoundTaxCheckBox);
				compoundTaxCheckBox.setChecked(tax.getCompound());
			}
		}

		if (taxCursor != null) {
			taxCursor.close();
		}
		
		validationErrors = new ArrayList<UniqueFieldValidator>();
	}

	/**
	 * Sets up the Action Bar.
	 */
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();

		actionBar.setIcon(R.drawable.evvivel_leaf);
		actionBar.setTitle(R.string.taxes_and_currency);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	private void setupCurrencySpinner() {
		currencySpinner = (Spinner) findViewById(R.id.currencySpinner);
		// The disabled item layout is used when the user may not change the currency; onCreate
		// also disables the spinner itself.
		ArrayAdapter<CharSequence> currencyAdapter = ArrayAdapter.createFromResource(this, R.array.currencies,
				spinnerDisabled ? R.layout.disabled_simple_spinner_item : R.layout.simple_spinner_item);
		currencyAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		currencySpinner.setAdapter(currencyAdapter);
	}

	/**
	 * Commits all currencies and taxes updates into the database and finishes the activity
	 * if possible.
	 */
	private void saveChanges() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// When nothing changed, the screen closes without touching the database.
		if (!hasUnsavedChanges()) {
			finish();
			return;
		}

		ArrayList<Tax> newTaxes = new ArrayList<Tax>();
		// each save checks the rows shown now, not those of an earlier save
		validationErrors.clear();
		for (View taxView : taxViews) {
			int id = taxView.getId();
			EditText taxNameText = (EditText) taxView.findViewById(R.id.taxName);
			PrefixSuffixEditText taxRateText = (PrefixSuffixEditText) taxView.findViewById(R.id.tax_rate);
			EditText taxNumberOrIDText = (EditText) taxView.findViewById(R.id.taxNumberOrId);
			CheckBox compoundTaxCheckBox = (CheckBox) taxView.findViewById(R.id.compoundTaxCheckBox);
			
			String name = taxNameText.getText().toString().trim();
			String number = taxNumberOrIDText.getText().toString().trim();
			BigDecimal rate = taxRateText.getAmount();
			// A name is required on every loaded row, and on a new row once it has a non-zero rate
			// or a number. For example, a new row with a blank name, rate 0 and no number passes,
			// but the same row with rate 5 fails.
			if ("".equals(name) && (id != newTaxId || rate.compareTo(BigDecimal.ZERO) != 0 || !"".equals(number))) {
				validationErrors.add(new UniqueFieldValidator(taxNameText, errorIcon, getResources().getString(R.string.tax_name_is_required)));
			}
			
			// new tax
			if (id == newTaxId) {
				// A new row with a blank name is not saved; one with a rate or number has already
				// failed the required-name check above.
				if (("".equals(name) && rate.compareTo(BigDecimal.ZERO) == 0 && "".equals(number)) || "".equals(name)) {
					continue;
				} 
				// A new tax's name must not match any loaded tax name.
				validationErrors.add(new UniqueFieldValidator(taxNameText, errorIcon, getResources().getString(R.string.tax_name_is_in_use, name), existingTaxNames));

				// The checkbox is null when its row was removed for lack of compound tax support,
				// and the new tax is then saved as not compound.
				if (compoundTaxCheckBox != null) {
					newTaxes.add(new Tax(null, null, name, rate, number, compoundTaxCheckBox.isChecked()));
				} else {
					newTaxes.add(new Tax(null, null, name, rate, number, false));
				}
			} else {
				Tax tax = null;
				if (taxesById.containsKey(id)) {
					tax = taxesById.get(id);
				}

				if (tax != null) {

					// Copies the loaded names minus this tax's own, so keeping the current name is
					// not reported as a clash. For example, renaming GST to PST fails when PST is
					// loaded, while leaving it as GST passes.
					HashSet<String> taxNameSet = new HashSet<String>(existingTaxNames);
					taxNameSet.remove(tax.getName());
					boolean isTaken = isNameTaken(taxNameSet, name);

					// A blank or taken name leaves the stored name unchanged; the blank case is
					// already reported by the required-name check.
					if (!isTaken && "".equals(name) == false) {
						tax.setName(name);
					}
					tax.setRate(taxRateText.getAmount());
					tax.setNumber(number);
					
					// Without the checkbox, the loaded compound flag is kept.
					if (compoundTaxCheckBox != null) {
						tax.setCompound(compoundTaxCheckBox.isChecked());
					}
					
					if ("".equals(name) == false && isTaken) {
						UniqueFieldValidator error = new UniqueFieldValidator(taxNameText, errorIcon, getResources().getString(R.string.tax_name_is_in_use, name), taxNameSet);
						validationErrors.add(error);
					}
				}
			}
		}

		// Any validator returned here blocks the save: the errors are shown, focus goes to the
		// last one, and nothing is written.
		List<UniqueFieldValidator> errors = FieldValidator.getInvalid(validationErrors);

		if (errors.isEmpty() == false) {
			showValidationErrors(errors);

			UniqueFieldValidator lastError = errors.get(errors.size() - 1);
			lastError.focus();

			return;
		}

		// set currency
		ContentValues cv = new ContentValues();
		String currencyIso = CurrencyUtils.getCurrencyCode2((String) currencySpinner.getSelectedItem());
		cv.put("currency_code", currencyIso);
		cv.put("state_update", 1);
		
		// Inserts when loadData found no system row; otherwise it updates the row with _id 1.
		if (needsSystemInsert) {
			getContentResolver().insert(EvvivelContract.System.CONTENT_URI, cv);
		}
		else {
			getContentResolver().update(EvvivelContract.System.CONTENT_URI, cv , "_id = ?", new String[] { "1" });
		}
		
		Uri taxUri = EvvivelContract.Tax.CONTENT_URI;

		// update existing taxes
		for (Map.Entry<Integer, Tax> entry : taxesById.entrySet()) {
			Tax tax = entry.getValue();
			if (tax.save(getContentResolver()) == -1) {
				FreshLog.logError("Failed to update tax with _id " + tax.getId());
			}
		}

		// insert new taxes
		for (Tax newTax : newTaxes) {
			if (newTax.save(getContentResolver()) == -1) {
				FreshLog.logError("Failed to add a new tax named '" + newTax.getName() + "'");
			}
		}

		// delete taxes
		for (Tax tax : deletedTaxes) {
			ContentValues taxValues = tax.toContentValues();
			taxValues.put("state_delete", 1);
			getContentResolver().update(
					taxUri, 
					taxValues,
					"_id=?", 
					new String[] { Integer.toString(tax.getId()) });
		}
		finish();
	}
	
	private boolean canUseCompoundTax() {
		// Computed once and cached, so later changes to province or hasCompoundTaxRow have no
		// effect. It stays false whenever the session does not allow compound tax, and a null
		// province matches neither name.
		if (compoundTaxAllowed == null) {
			compoundTaxAllowed = Boolean.FALSE;
			
			if (EvviVelApplication.getInstance().getSession().allowsCompoundTax()) {
				// compound tax is only allowed in Quebec and PEI or if there is already
				// a tax row with compound tax checked (won't include soft-deleted taxes)
				if (getResources().getString(R.string.quebec).equals(this.province)
					|| getResources().getString(R.string.pei).equals(this.province)
					|| this.hasCompoundTaxRow) {
					compoundTaxAllowed = Boolean.TRUE;	
				} 
				else {
					compoundTaxAllowed = Boolean.FALSE;
				}
			}
		}

		return compoundTaxAllowed;
	}

	// lets the delete confirmation listener remove a tax row
	static void confirmTaxDeletion(TaxesAndCurrencyActivity activity, View deleteButtonView) {
		activity.deleteTaxRow(deleteButtonView);
	}
	
	private void removeCompoundTaxRow(View rootView) {
		LinearLayout taxLayout = (LinearLayout)rootView.findViewById(R.id.newTax);
		View compoundTaxRow = taxLayout.findViewById(R.id.compoundTaxRow);
		
		// The checkbox row is removed from the view tree, not hidden, so looking up
		// compoundTaxCheckBox on this row afterwards returns null.
		taxLayout.removeView(compoundTaxRow);
	}

	/**
	 * Handles a tax deletion from the interface.
	 */
	void deleteTaxRow(View deleteButtonView) {
		onViewClicked(deleteButtonView);

		// search for the structure associated with the deleteButton who's onClick event was caught
		View associatedTaxRow = null;
		// The row is found by comparing each row's delete button with the clicked view by
		// reference.
		for (View taxView : taxViews) {
			Button deleteTaxButton = (Button) taxView.findViewById(R.id.deleteTaxButton);
			if (deleteTaxButton == deleteButtonView) {
				associatedTaxRow = taxView;
				break;
			}
		}

		// The parent check ignores a row that is no longer in the container.
		if (associatedTaxRow != null && associatedTaxRow.getParent() == taxContainer) {
			final int id = associatedTaxRow.getId();

			// Deleting a saved tax is refused while offline and logged in, with an error message
			// and a dialog; new rows can always be removed.
			if (id != newTaxId && NetworkUtils.isNetworkAvailable(this) == false && isLoggedIn()) {
				showErrorMessage(getString(R.string.reject_delete_tax_msg));
				
				MessageDialog dialog = new MessageDialog(this);
				dialog.setTitle(getString(R.string.no_internet_title));
				dialog.setMessage(getString(R.string.reject_delete_tax_msg));
				dialog.setPositiveButton(getString(R.string.OK), new TaxesAndCurrencyDismissListener(this));

				dialog.show();
				
				return;
			}

			// remove the GUI element
			taxContainer.removeView(associatedTaxRow);

			taxViews.remove(associatedTaxRow);

			// get the old copy of the tax
			if (id != newTaxId && taxesById.containsKey(id)) {
				deletedTaxes.add(taxesById.remove(id));
			}
		}
	}

	public void addTax(View addButton) {
		onViewClicked(addButton);

		View newView = addTaxRow();
		// give newly added tax created focus to tax name
		newView.findViewById(R.id.taxName).requestFocus();
		AppUtils.showKeyboard(TaxesAndCurrencyActivity.this, newView.findViewById(R.id.taxName));
	}

	/**
	 * Shows delete tax confirmation dialog.
	 */
	public void deleteTax(View view) {
		MessageDialog dialog = new MessageDialog(TaxesAndCurrencyActivity.this);
		dialog.setTitle(getString(R.string.delete_tax_dialog_title));
		dialog.setMessage(getString(R.string.delete_tax_dialog_msg));
		// The clicked delete button goes to the positive listener, which needs it to find the row;
		// the negative button only closes the dialog.
		dialog.setPositiveButton(getString(R.string.positive), new TaxesDismissListener(this, view));
		dialog.setNegativeButton(getString(R.string.negative), new DismissClickListener(this));

		dialog.show();
	}

	/**
	 * Tells whether there are any unsaved changes to be committed to the database on currencies and/or taxes and currency.
	 */
	@Override
	protected boolean hasUnsavedChanges() {
		// The selected label is turned into a code and back into an index, so it can be compared
		// with the index loaded from the system row.
		int actualIndex = CurrencyUtils.indexOfCurrency(this, CurrencyUtils.getCurrencyCode2((String) currencySpinner.getSelectedItem()));

		if (this.currencyIndex != actualIndex) {
			return true;
		}

		for (View containedView : taxViews) {
			int id = containedView.getId();
			EditText taxNameText = (EditText) containedView.findViewById(R.id.taxName);
			PrefixSuffixEditText taxRateText = (PrefixSuffixEditText) containedView.findViewById(R.id.tax_rate);
			EditText taxNumberOrIDText = (EditText) containedView.findViewById(R.id.taxNumberOrId);
			CheckBox compoundTaxCheckBox = (CheckBox) containedView.findViewById(R.id.compoundTaxCheckBox);
			
			String name = taxNameText.getText().toString().trim();
			// Rates are compared as plain strings, so the same value with a different scale, such
			// as 5.0 and 5.00, counts as a change.
			String rate = taxRateText.getAmount().toPlainString();
			String number = taxNumberOrIDText.getText().toString().trim();
			// A row without the checkbox counts as not compound.
			boolean compound = compoundTaxCheckBox != null ? compoundTaxCheckBox.isChecked() : false;

			// this is an unsaved new row
			if (id == newTaxId && (!name.equals("") || taxRateText.getAmount().compareTo(BigDecimal.ZERO) != 0 || !number.equals(""))) {
				return true;
			}

			if (id != newTaxId) {
				Tax tax = null;
				if (taxesById.containsKey(id)) {
					tax = taxesById.get(id);
				}

				if (tax != null) {
					String originalRate = tax.getRate().toPlainString();
					// A null stored number or name compares as an empty string, since the
					// on-screen values are trimmed text.
					String originalNumber = tax.getNumber() != null ? tax.getNumber() : "";
					String originalName = tax.getName() != null ? tax.getName() : "";
					Boolean originalCompound = tax.getCompound();
					
					if (!name.equals(originalName)) { 
						return true; 
					}
					if (!rate.equals(originalRate)) { 
						return true; 
					}
					if (!number.equals(originalNumber)) { 
						return true; 
					}
					if (compound != originalCompound) {
						return true; 
					}
				}
			}
		}

		// Removed rows count as a change even when every remaining row is untouched.
		if (deletedTaxes.size() != 0) {
			return true;
		}

		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.edit_menu, menu);
		final MenuItem menuItem = menu.findItem(R.id.menu_save);

		// Taps on the save item's action view go to this listener, which is also given the item.
		menuItem.getActionView().setOnClickListener(new TaxesAndCurrencyMenuClickListener(this, menuItem));

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		onMenuItemPrepared(menuItem);

		switch (menuItem.getItemId()) {
		case android.R.id.home:
			// Home and back both go through confirmDiscardOrFinish.
			confirmDiscardOrFinish();
			break;
		case R.id.menu_save:
			saveChanges();
			break;
		default:
			return super.onOptionsItemSelected(menuItem);
		}

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taxes_and_currency);

		// the currency can't be changed when logged in without the right to change it
		spinnerDisabled = isLoggedIn() && !getAppComponent().canEditCurrency();

		// load data and prepare screen
		loadData();

		if (spinnerDisabled) {
			// The spinner is disabled only after loadData has created it.
			currencySpinner.setEnabled(false);
		}
	}
	
	@Override
	public void onBackPressed() {
		confirmDiscardOrFinish();
	}

	private boolean isNameTaken(HashSet<String> nameList, String currentName) {
		// Exact, case-sensitive lookup; callers trim the name first.
		return nameList.contains(currentName);
	}
}
