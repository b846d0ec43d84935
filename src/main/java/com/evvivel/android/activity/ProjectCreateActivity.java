/*
 * Collects a new project's details from a form and saves them. onCreate binds the views, creates a
 * blank Project and a FieldValidator on the name field, then draws the billing row. The client,
 * billing and team rows each start a picker with request code 100, 101 or 102. onActivityResult
 * writes each picker's answer onto the shared project (and client) fields. saveProject validates
 * the name, copies name and hour budget from the form, saves through the ContentResolver, returns
 * a new project's id as "_id", then finishes. Back and home go through confirmExit.
 * hasUnsavedChanges syncs the form into the project before asking whether it is modified.
 */
package com.evvivel.android.activity;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivel.android.R;
import com.evvivel.android.model.Client;
import com.evvivel.android.model.Contractor;
import com.evvivel.android.model.Project;
import com.evvivel.android.model.Staff;
import com.evvivel.android.util.CurrencyUtils;
import com.evvivel.android.util.FieldValidator;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.util.IntegerListUtils;
import com.evvivel.android.util.MoneyFormatter;
import com.evvivel.android.view.PrefixSuffixEditText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Activity for creating a new project and saving it.
 */
public class ProjectCreateActivity extends CustomActionBarActivity {

	// -------------------------------------------------------------
	// Member Variables
	// -------------------------------------------------------------

	private static final String TAG = FreshLog.tagFor(ProjectCreateActivity.class);

	/**
	 * May be null when the layout has no R.id.expandable view; setupLayoutTransition and
	 * onClickExpand both skip their work in that case.
	 */
	protected LinearLayout expandableSection;
	protected EditText nameEditText;
	protected PrefixSuffixEditText hoursText;
	protected TextView clientText;
	protected TextView billingText;
	protected TextView billingRateText;
    protected LinearLayout editSection;
    protected View caret;
	
	/**
	 * Created blank in onCreate and shared by every handler; picker results and form fields are
	 * written onto it until saveProject persists it.
	 */
	protected Project project;
    /**
     * The picked client, or null for none; kept non-null whenever project.getClientId() is
     * nonzero, because onClickBillingRow reads its currency code in that case.
     */
    protected Client client;
	protected FieldValidator validator;

	// -------------------------------------------------------------
	// Helper Methods
	// -------------------------------------------------------------

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupLayoutTransition() {
        // Enable LayoutTransition API on Android 3.x+ devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && expandableSection != null) {
            // 200 ms transitions with every start delay zeroed, so rows that appear, disappear or
            // shift in editSection all animate at once instead of staggered.
            final LayoutTransition transitioner = new LayoutTransition();
            transitioner.setDuration(200);
            transitioner.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
            transitioner.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
            transitioner.setStartDelay(LayoutTransition.APPEARING, 0);
            transitioner.setStartDelay(LayoutTransition.DISAPPEARING, 0);
            editSection.setLayoutTransition(transitioner);
        }
    }

    /**
     * Reconciles the project's staff with the picker's selection as a set difference. Example:
     * project {A, B}, selected {B, C} adds C and removes A, leaving B untouched. Matching relies
     * on Staff equality in removeAll.
     */
    private void updateStaffMembers(ArrayList<Integer> selectedStaffIds) {
        ContentResolver resolver = getContentResolver();
        List<Staff> projectStaff = new ArrayList<Staff>(project.getStaff(resolver));
        List<Staff> selectedStaff = Arrays.asList(Staff.findByIds(resolver, IntegerListUtils.toIntArray(selectedStaffIds)));

        // Copied because the Arrays.asList list is fixed-size and removeAll on it would throw
        // UnsupportedOperationException.
        List<Staff> toAddSubset = new ArrayList<Staff>(selectedStaff);
        toAddSubset.removeAll(projectStaff);
        for (Staff staff : toAddSubset) {
            project.addStaff(resolver, staff);
        }

        List<Staff> toRemoveSubset = new ArrayList<Staff>(projectStaff);
        toRemoveSubset.removeAll(selectedStaff);
        for (Staff staff : toRemoveSubset) {
            project.removeStaff(resolver, staff);
        }
    }

    /**
     * Same add/remove difference as updateStaffMembers, applied to contractors.
     */
    private void updateContractors(ArrayList<Integer> selectedContractorIds) {
        ContentResolver resolver = getContentResolver();
        List<Contractor> projectContractors = new ArrayList<Contractor>(project.getContractors(resolver));
        List<Contractor> selectedContractors = Arrays.asList(Contractor.fetchByIds(resolver, IntegerListUtils.toIntArray(selectedContractorIds)));

        // A copy, since removeAll cannot run on the fixed-size Arrays.asList view.
        List<Contractor> toAddSubset = new ArrayList<Contractor>(selectedContractors);
        toAddSubset.removeAll(projectContractors);
        for (Contractor contractor : toAddSubset) {
            project.addContractor(resolver, contractor);
        }

        List<Contractor> toRemoveSubset = new ArrayList<Contractor>(projectContractors);
        toRemoveSubset.removeAll(selectedContractors);
        for (Contractor contractor : toRemoveSubset) {
            project.removeContractor(resolver, contractor);
        }
    }

    /**
     * Null or empty clears the rate label; otherwise the text is wrapped in parentheses, e.g.
     * "50.00/hr" becomes "(50.00/hr)".
     */
    private void setBillingRateText(String currencyRateDecorator) {
        if (!TextUtils.isEmpty(currencyRateDecorator)) {
            String billingRate = "(" + currencyRateDecorator + ")";
            billingRateText.setText(billingRate);
        }
        else {
            billingRateText.setText("");
        }
    }

    /**
     * Overridable layout, read once by onCreate.
     */
    protected int getLayoutId() {
        return R.layout.project_create_activity;
    }

    /**
     * Client id 0 means no client; nulling client makes updateBillingRow use a null currency code
     * and onClickBillingRow fall back to the session currency.
     */
    protected void clearClient() {
        project.setClientId(0);
        client = null;
        clientText.setText(R.string.internal_no_client);
    }

	public void saveProject() {
		if(false == validateInput()) {
			return;
		}

		// Captured before save() so it reflects whether the project had a local id on entry.
		final boolean isNewProject = (project.getLocalId() == null);

		project.setName(nameEditText.getText().toString());
		project.setHourBudget(hoursText.getAmount());
		
		try {
			int localId = project.save(getContentResolver());
			
			if (isNewProject) {
				// Pass the ID of the newly created project back to the
				// activity that started this one and close this activity.
				Intent intent = new Intent();
				// Only new projects return a result, so the caller can select the project just
				// created.
				intent.putExtra("_id", localId);
				intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				setResult(RESULT_OK, intent);
			}

			Toast.makeText(this, R.string.project_saved, Toast.LENGTH_SHORT).show();
			finish();

		} catch (RemoteException e) {
			FreshLog.logError(TAG, "RemoteException occurred while saving Project: ", e);
			
			showToast("Could not save project.", Toast.LENGTH_LONG);
		} catch (OperationApplicationException e) {
			FreshLog.logError(TAG, "OperationApplicationException occurred while saving Project: ", e);
			
			showToast("Could not save project.", Toast.LENGTH_LONG);
		}
	}

	/**
	 * Maps the bill method to a label and rate text; an unrecognised or null method leaves both
	 * views unchanged. Currency is null without a client.
	 */
	protected void updateBillingRow() {
		String billMethod = project.getBillMethod();
		String currencyCode = (client != null) ? client.getCurrencyCode() : null;
		
		if ("staff-rate".equals(billMethod)) {
			billingText.setText(getString(R.string.billing_hourly_staff_rate));
			setBillingRateText(null);
		} else if ("task-rate".equals(billMethod)) {
			billingText.setText(getString(R.string.billing_hourly_task_rate));
			setBillingRateText(null);
		} else if ("flat-rate".equals(billMethod)) {
			billingText.setText(getString(R.string.billing_flat_project_amount));
			// Flat rate shows the whole amount in currency form, with no per-hour suffix.
			setBillingRateText(CurrencyUtils.formatCurrency(project.getRate(), currencyCode));
		} else if ("project-rate".equals(billMethod)) {
			billingText.setText(getString(R.string.billing_hourly_project_rate));
			CharSequence pricePerHour = getString(R.string.symbol_per_hour, CurrencyUtils.getCurrencySymbol(currencyCode));
			// Project rate shows the plain amount followed by the per-hour symbol string, which
			// getString fills with the currency symbol.
			setBillingRateText(MoneyFormatter.formatAmount(project.getRate()) + pricePerHour);
		}
	}

    protected boolean validateInput() {
		if (validator.validate() == false) {
			// Show generic error message on top and focus onto the input that didn't validate correctly
			showError(validator.getErrorMessage());
			validator.focus();
			
			return false;
		}
		
		return true;
	}

	// -------------------------------------------------------------
	// Overridden Methods
	// -------------------------------------------------------------

	@Override
	public void setupActionBar(int whichList) {
		// whichList is ignored; this screen always shows the "new project" title with an up arrow.
		actionBar = getActionBar();
		actionBar.setIcon(R.drawable.evvivel_leaf);
		actionBar.setTitle(R.string.new_project);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers change nothing; with RESULT_OK the data intent is read without a null
		// check.
		if (resultCode == RESULT_OK) {
			switch(requestCode) {
			// Client picker: -1 means no id came back and is ignored, 0 means the internal "no
			// client" entry, any other id is loaded. If that load returns null, the current client
			// stays.
			case 100: {
				final int clientId = data.getIntExtra("extra_local_id", -1);

				if (clientId > -1) {
                    if (clientId == 0) {
                        clearClient();
                    } else {
                        Client c = Client.loadById(getContentResolver(), Integer.valueOf(clientId));
                        if (c != null) {
                            String organization = c.getOrganization();
                            clientText.setText(organization);
                            project.setClientId(clientId);
                            client = c;
                        }
                    }
				}
				break;
			} case 101: {
				// Billing picker: the method is always taken, but the rate only replaces the old
				// one when non-empty. A non-numeric rate would throw NumberFormatException in the
				// BigDecimal constructor.
				String billMethod = data.getStringExtra("billing_method");
				project.setBillMethod(getContentResolver(), billMethod);

				String rate = data.getStringExtra("billing_method_rate");
				if (!TextUtils.isEmpty(rate)) {
			        project.setRate(new BigDecimal(rate));
				}

				updateBillingRow();
				break;
			} case 102: {
                // Team picker returns the full selection for both lists, which are diffed against
                // the project's current members.
                ArrayList<Integer> selectedStaffIds = data.getIntegerArrayListExtra("selected_staff_member_ids");
                updateStaffMembers(selectedStaffIds);

                ArrayList<Integer> selectedContractorIds = data.getIntegerArrayListExtra("selected_contractor_ids");
                updateContractors(selectedContractorIds);

                break;
            }
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same exit confirmation as the home arrow, instead of closing at
		// once.
		confirmExit(); 
	}

	// -------------------------------------------------------------
	// Public Methods - OnClick
	// -------------------------------------------------------------

	public void onClickBillingRow(View view) {
		logViewClick(view);

		Intent i = new Intent(this, BillingMethodActivity.class);

		String billingMethod = project.getBillMethod();
		String billingRate = null;
		BigDecimal rate = project.getRate();
		if (rate != null) {
			// toPlainString avoids exponent form, e.g. 1E+2 is sent as "100".
			billingRate = rate.toPlainString();
		}
		i.putExtra("billing_method", billingMethod);
		i.putExtra("billing_method_rate", billingRate);
        // A nonzero client id implies client was set in case 100; otherwise the session's currency
        // is offered.
        if (project.getClientId() != 0) {
		    i.putExtra("billing_method_currency", client.getCurrencyCode());
        } else {
            i.putExtra("billing_method_currency", getSession().getCurrencyCode());
        }

		startActivityForResult(i, 101);
	}

    public void onClickClientRow(View view) {
        logViewClick(view);

        Intent i = new Intent(this, ClientPickerActivity.class);
        // Allows the internal choice, which comes back as id 0 and is handled by clearClient.
        i.putExtra("extra_enable_internal_client_selection", true);
        i.putExtra("extra_title_res_id", R.string.choose_client);

        startActivityForResult(i, 100);
    }

    public void onClickExpand(View view) {
        logViewClick(view);

        if (expandableSection != null) {
            // Toggles the section and flips the caret to match, up while expanded and down while
            // collapsed.
            if (expandableSection.getVisibility() == View.GONE) {
                expandableSection.setVisibility(View.VISIBLE);
                caret.setBackgroundResource(R.drawable.caret_up);
            } else {
                expandableSection.setVisibility(View.GONE);
                caret.setBackgroundResource(R.drawable.caret_down);
            }
        }
    }

    public void onClickTeamRow(View v) {
        logViewClick(v);

        Intent i = new Intent(this, TeamMemberActivity.class);

        // Current member ids are sent as the preselection; the edited lists come back to case 102.
        ArrayList<Integer> staffMemberIds = new ArrayList<Integer>();
        ArrayList<Integer> contractorIds = new ArrayList<Integer>();
        List<Staff> projectStaff = project.getStaff(getContentResolver());
        for (Staff staffMember : projectStaff) {
            staffMemberIds.add(staffMember.getId());
        }
        List<Contractor> projectContractors = project.getContractors(getContentResolver());
        for (Contractor contractor : projectContractors) {
            contractorIds.add(contractor.getId());
        }

        i.putIntegerArrayListExtra("selected_staff_member_ids", staffMemberIds);
        i.putIntegerArrayListExtra("selected_contractor_ids", contractorIds);

        startActivityForResult(i, 102);
    }

	// -------------------------------------------------------------
	// Lifecycle Methods
	// -------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());

		nameEditText = (EditText)findViewById(R.id.project_name);
        hoursText = (PrefixSuffixEditText)findViewById(R.id.hours_text);
		clientText = (TextView)findViewById(R.id.client_text);
		billingText = (TextView)findViewById(R.id.selected_billing_text);
		billingRateText = (TextView)findViewById(R.id.selected_billing_rate_text);
        expandableSection = (LinearLayout)findViewById(R.id.expandable);
        editSection = (LinearLayout)findViewById(R.id.project_edit_section_1);
        caret = findViewById(R.id.caret);
		
		// Only the name field is validated; errorIcon is inherited from the base activity.
		validator = new FieldValidator(nameEditText, errorIcon, getResources().getString(R.string.project_name_error));

        ContentResolver resolver = getContentResolver();
        project = new Project(resolver);
		
		// Draws the billing row for a blank project; before a client is picked, no currency is
		// passed.
		updateBillingRow();

        // Runs after the views are bound, since it reads expandableSection and editSection.
        setupLayoutTransition();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Logging click
		logMenuItemClick(item);

	    switch (item.getItemId()) {
	    case android.R.id.home:
	    	confirmExit(); /* Handle clicking on arrow */
	        break;
	    case R.id.menu_save:
	    	saveProject();
	        break;
	    }

	    // Reports every item as handled, including ones not matched above.
	    return true;
	}
	
	@Override
	protected void onResume() {
		// Dismiss keyboard on return
		if (getKeyboardHelper() != null) {			
			// Hides the keyboard before the base onResume runs, so returning from a picker does
			// not leave it open.
			getKeyboardHelper().setKeyboardVisible(false);
		}
		
		super.onResume();
	}

	// -------------------------------------------------------------
	// Overridden Methods - Save Handling
	// -------------------------------------------------------------
	
	@Override
	protected boolean hasUnsavedChanges() {
		// Has a side effect: the form's name and hours are written into the project first, so
		// isModified also counts edits only typed into the form.
		project.setName(nameEditText.getText().toString());
		project.setHourBudget(hoursText.getAmount());
		return project.isModified();
	}
	
	@Override
	public boolean onActionViewClick(View view) {
		logViewClick(view);
		
	    // Custom action views use the app's R.id.home, unlike android.R.id.home in
	    // onOptionsItemSelected.
	    switch (view.getId()) {
	    case R.id.home:
	    	confirmExit(); /* Handle clicking on arrow */
	        break;
	    case R.id.menu_save:
	    	saveProject();
	        break;
	    }
	    
		return super.onActionViewClick(view);
	}
}
