/*
 * Shows one project's details, reloading it by the intent's "id" extra on every resume and
 * finishing if it is gone. After each reload, canEdit is recomputed (admin or manager, and not an
 * inactive external project) and the views are redrawn. They cover the budget header and bar, a
 * shared-status banner, the invoice button, and the client, manager and team lists. Editing opens
 * ProjectEditActivity, from the menu or by tapping a header with no budget set. A "More Actions"
 * dialog offers tracking time, generating an invoice and deleting, each through a listener given
 * this activity. markDeleted flags the row through the content provider.
 */
package com.evvivel.android.activity;

import android.app.ActionBar;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivel.android.R;
import com.evvivel.android.model.Client;
import com.evvivel.android.model.Contractor;
import com.evvivel.android.model.Project;
import com.evvivel.android.model.Staff;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.ActionItem;
import com.evvivel.android.util.DateUtils;
import com.evvivel.android.util.NetworkUtils;
import com.evvivel.android.view.ActionDialog;
import com.evvivel.android.view.ProjectBudgetBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

/**
 * Activity for Project detail page.
 */
public class ProjectDetailActivity extends BaseActivity {
	// =================================================================================================================
	// Members
	// =================================================================================================================
	private int projectId;
	/**
	 * Replaced on every onResume; all update and click methods read it and assume it is non-null.
	 */
	Project project;
	
	private ViewGroup headerPanel;
	private TextView estimatedHours;
	private TextView subtitle;
	private ProjectBudgetBar budgetBar;
	private ViewGroup budgetLegend;
	private TextView billedHours;
	private TextView loggedHours;
    private TextView sharedStatus;
    private View sharedStatusDivider;

	private ViewGroup contactsPanel;
	private TextView clientName;
	private TextView projectManagerHeader;
	private TextView projectManager;
	private TextView projectManagerEmail;
	private TextView projectManagerPhone;
	private TextView teamMembersHeader;
	private TextView teamMembers;
	private View     generateInvoiceButton;

	/**
	 * Set in onResume by updateEditPermission; controls the edit menu and the tap-to-set-budget
	 * header.
	 */
	private boolean canEdit;

	// =================================================================================================================
	// Actions
	// =================================================================================================================
	
	private boolean canGenerateInvoice() {		
		// Requires manager or admin status and the invoice permission; for a non-staff user
		// isCurrentUserManager is already true.
		return (isCurrentUserManager() || getSession().isAdmin()) && getPermissions().canCreateInvoices();
	}

	/**
	 * Marks the row instead of removing it: state_delete becomes 1 and state_change_date gets the
	 * current time in epoch seconds, matching the row by _id.
	 */
	final void markDeleted() {
		// Mark the project as deleted
		ContentValues values = new ContentValues();
		values.put("state_delete", Integer.valueOf(1));
		values.put("state_change_date", Long.valueOf(DateUtils.toEpochSeconds(new Date())));
		ContentResolver resolver = getContentResolver();
		resolver.update(
				EvvivelContract.Project.CONTENT_URI,
				values, 
				"_id = ?", 
				new String[] { Integer.toString(projectId) }
				);
	}

	private void updateEditPermission() {
		boolean isAdmin = getSession().isAdmin();
		// Inactive external projects are never editable, even by admins.
		canEdit = (!project.isInactiveExternal()) 
				&& (isAdmin || isCurrentUserManager());
	}
	
	/**
	 * Only staff users get a response: online opens the invoice screen with client and project
	 * ids, offline shows an error toast. Other users' taps do nothing.
	 */
	final void generateInvoice() {
		if (NetworkUtils.isNetworkAvailable(this) && getSession().isStaffUser()) {
			Intent i = new Intent(this, GenerateInvoiceActivity.class);
			i.putExtra("client_id", project.getClientId());
			i.putExtra("project_id", project.getLocalId());
			startActivity(i);
		} else if (!NetworkUtils.isNetworkAvailable(this) && getSession().isStaffUser()){
			showToastResource(R.string.generate_invoice_offline_error, Toast.LENGTH_LONG);
		}
	}
	
	// =================================================================================================================
	// Implementation
	// =================================================================================================================

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();		
		actionBar.setIcon(R.drawable.evvivel_leaf);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}

	private void bindViews() {
		headerPanel = (ViewGroup) findViewById(R.id.panel_header);
		estimatedHours = (TextView) findViewById(R.id.estimated_hours);
		subtitle = (TextView) findViewById(R.id.subtitle);
		budgetBar = (ProjectBudgetBar) findViewById(R.id.budget_bar);
		budgetLegend = (ViewGroup) findViewById(R.id.budget_bar_legend);
		billedHours = (TextView) findViewById(R.id.billed_hours);
		loggedHours = (TextView) findViewById(R.id.logged_hours);
        sharedStatus = (TextView) findViewById(R.id.shared_status);
        sharedStatusDivider = findViewById(R.id.shared_status_divider);

		contactsPanel = (ViewGroup) findViewById(R.id.project_contacts);
		clientName = (TextView) findViewById(R.id.client);
		projectManagerHeader = (TextView) findViewById(R.id.project_manager_header);
		projectManager = (TextView) findViewById(R.id.project_manager);
		projectManagerEmail = (TextView) findViewById(R.id.project_manager_email);
		projectManagerPhone = (TextView) findViewById(R.id.project_manager_phone);
		teamMembersHeader = (TextView) findViewById(R.id.team_members_header);
		teamMembers = (TextView) findViewById(R.id.team_members);
		generateInvoiceButton = findViewById(R.id.generate_invoice_button);
	}

	/**
	 * Non-staff users are always treated as managers. Staff users never manage external projects,
	 * and otherwise must match the project manager id; a null manager id gives false.
	 */
	private boolean isCurrentUserManager() {
		if (getSession().isStaffUser()) {
			if (project.isExternal()) {
				return false;
			}

			return project.getProjectManagerId() != null 
					&& project.getProjectManagerId().equals(getSession().getCurrentStaff().getId());
		} else {
			return true;
		}
	}

	private boolean isCurrentUserOnTeam() {
		Staff currentUser = getSession().getCurrentStaff();
		// Depends on Staff equality to find the current user among the project's staff.
		return project.getStaff(getContentResolver()).contains(currentUser);
	}

	final void confirmDelete() {
        // The runnable gets this activity so the delete confirmation can act on it.
        ProjectDetailFinishRunnable finishRunnable = new ProjectDetailFinishRunnable(this);
        ActionItem item = new ActionItem(R.string.delete_project_dialog_title, R.string.delete_project_dialog_msg, finishRunnable);
        confirmAction(getString(R.string.delete_project_denied), item);
	}

	private void updateBudget() {
		BigDecimal budget = project.getHourBudget();
		// Two-decimal display, e.g. 12.5 becomes "12.50".
		estimatedHours.setText(String.format("%.2f", budget));
		
		final boolean budgetNotSet = budget.compareTo(BigDecimal.ZERO) == 0;
		// Holds isInactiveExternal() despite its name.
		final boolean isUserPresent = project.isInactiveExternal();
		
		// Preserve the padding across the background changes below.
		int bottom = headerPanel.getPaddingBottom();
		int top = headerPanel.getPaddingTop();
		int right = headerPanel.getPaddingRight();
		int left = headerPanel.getPaddingLeft();

		if (budgetNotSet) {
			// An inactive external project is never editable, so the "tap to set" prompt and
			// arrows are not shown for it.
			if (isUserPresent) {
				headerPanel.setBackgroundResource(R.drawable.panel_blue_top);
				subtitle.setText(getString(R.string.estimated_hours_for_project));
			} else {
				headerPanel.setBackgroundResource(R.drawable.panel_grey_top);
				headerPanel.findViewById(R.id.arrow_up).setVisibility(View.VISIBLE);
				headerPanel.findViewById(R.id.anti_arrow).setVisibility(View.VISIBLE);
				subtitle.setText(getString(R.string.tap_to_set_estimated_hours));
			}

			budgetBar.setVisibility(View.GONE);
			budgetLegend.setVisibility(View.GONE);
		} else {
			headerPanel.setBackgroundResource(R.drawable.panel_blue_top);
			headerPanel.findViewById(R.id.arrow_up).setVisibility(View.GONE);
			headerPanel.findViewById(R.id.anti_arrow).setVisibility(View.GONE);
			subtitle.setText(getString(R.string.estimated_hours_for_project));

			budgetBar.setVisibility(View.VISIBLE);
			// Order is billed hours, total logged hours, then budget.
			budgetBar.setAmounts(project.getBilledHours(), project.getTotalHours(), project.getHourBudget());

			budgetLegend.setVisibility(View.VISIBLE);
			billedHours.setText(String.format(getString(R.string.billed_hours), project.getBilledHours()));
			loggedHours.setText(String.format(getString(R.string.logged_hours), project.getTotalHours()));

			// Change logged-hours marker if over budget.
			if (project.isOverBudget()) {
				loggedHours.setCompoundDrawablesWithIntrinsicBounds(R.drawable.project_legend_red, 0, 0, 0);
			} else {
				loggedHours.setCompoundDrawablesWithIntrinsicBounds(R.drawable.project_legend_blue, 0, 0, 0);
			}
		}

		// setBackgroundResource can replace the view's padding with the new drawable's own
		// padding, so the saved values are put back after each branch.
		headerPanel.setPadding(left, top, right, bottom);
	}

	private void updateContacts() {
		Integer clientId = project.getClientId();

		// A null or non-positive client id shows "internal"; a positive id whose client no longer
		// loads shows "-".
		if (clientId != null && clientId > 0) {
			Client client = Client.loadById(getContentResolver(), clientId);

			if (client != null) {
				clientName.setText(client.getOrganization());
			} else {
				clientName.setText("-");
			}
		} else {
			clientName.setText(getString(R.string.internal));
		}

		Staff manager = null;
		// -1 is treated like null, meaning no manager.
		if (project.getProjectManagerId() != null && ! project.getProjectManagerId().equals(-1)) {
			manager = Staff.findByRowId(getContentResolver(), project.getProjectManagerId().intValue());
		}
		
		if (manager == null) {
			// Manager-section
			projectManagerHeader.setVisibility(View.GONE);
			projectManager.setVisibility(View.GONE);
			projectManagerEmail.setVisibility(View.GONE);
			projectManagerPhone.setVisibility(View.GONE);
		} else {
			// Manager-section
			projectManagerHeader.setVisibility(View.VISIBLE);
			
			String managerName = manager.getDisplayName(); 
			if (getSession().isStaffUser() && isCurrentUserManager()) {
				// For a manager viewing their own project, an empty display name becomes the
				// "(you)" string.
				managerName = (TextUtils.isEmpty(managerName) ? getString(R.string.parenthetic_you) : managerName); 
			}
			projectManager.setText(managerName);
			projectManager.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(manager.getEmail())) {
				projectManagerEmail.setText(manager.getEmail());
				projectManagerEmail.setVisibility(View.VISIBLE);
			} else {
				projectManagerEmail.setVisibility(View.GONE);
			}

			String mobileNumber = manager.getPrimaryPhone();
			// Only null hides the phone; an empty string still shows the row.
			if (mobileNumber != null) {
				projectManagerPhone.setVisibility(View.VISIBLE);
				projectManagerPhone.setText(mobileNumber);
			} else {
				projectManagerPhone.setVisibility(View.GONE);
			}
		}

		// Team-members-section
		ArrayList<Staff> assignedStaff = project.getStaff(getContentResolver());
		ArrayList<Contractor> assignedContractors = project.getContractors(getContentResolver());

		Integer currUserId = getSession().getCurrentStaffId();
		// Builds one comma-separated list, staff first and contractors after. Example: staff [A,
		// B] and contractors [C] give "A, B, C"; no staff and [C] gives "C". The separator after
		// the last staff member is added only when contractors follow.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < assignedStaff.size(); i++) {
			Staff member = assignedStaff.get(i);

			// For the current user, fall back to "(you)" when there is no display name.
			String displayName = member.getStaffId().equals(currUserId)
					? (TextUtils.isEmpty(member.getDisplayName()) ? getString(R.string.parenthetic_you)
                                                                  : member.getDisplayName())
                    : member.getDisplayName();

			sb.append(displayName);
			if (i < assignedStaff.size() - 1) {
				sb.append(", ");
			} else if (assignedContractors.size() != 0) {
                sb.append(", ");
            }
		}
        for (int i = 0; i < assignedContractors.size(); i++) {
            Contractor contractor = assignedContractors.get(i);
            sb.append(contractor.getDisplayName());
            if (i < assignedContractors.size() - 1) {
                sb.append(", ");
            }
        }

		// The header is hidden when there are no members at all.
		teamMembersHeader.setVisibility(TextUtils.isEmpty(sb) ? View.GONE : View.VISIBLE);
		teamMembers.setText(sb);
	}

	/**
	 * Refreshes everything that depends on the reloaded project; called from onResume after
	 * canEdit is set.
	 */
	private void updateViews() {
		getActionBar().setTitle(project.getName());
		updateBudget();

		generateInvoiceButton.setVisibility(canGenerateInvoice() ? View.VISIBLE : View.GONE);

		// Projects that are neither active nor inactive external leave the banner as the layout
		// set it.
		if (project.isActiveExternal()) {
			showSharedStatus(R.drawable.ic_team_members_blue, R.string.shared_project_info, 1f);
		} else if (project.isInactiveExternal()) {
			showSharedStatus(R.drawable.ic_exclamation_red, R.string.unshared_project_info, 0.3f);
		}

		if (!getPermissions().canCreateInvoices()) {
			generateInvoiceButton.setVisibility(View.GONE);
		}

		updateContacts();
	}

	// =================================================================================================================
	// Event handlers
	// =================================================================================================================

	/* Click event for the generate invoice button */
	public void onClickGenerateInvoice(final View v) {
		logViewClick(v);

		generateInvoice();
	}

	/* Click event for budget header section */
	public void onClickHeader(final View v) {
		logViewClick(v);

		// The header opens the editor only when editing is allowed and the budget is zero, asking
		// it to focus the budget field.
		if (canEdit && project.getHourBudget().compareTo(BigDecimal.ZERO) == 0) {
			openEditor(true);
		}
	}

	/* Click event for 'More Actions' button */
	public void onClickMoreActions(final View v) {
		logViewClick(v);

		ArrayList<ActionDialog.ActionItem> actionItems = new ArrayList<ActionDialog.ActionItem>();

		// Track Time is offered only on projects still shared with this user and only to team
		// members; Delete is always added.
		if ((! project.isInactiveExternal()) && (isCurrentUserOnTeam())) {
			/* Adds 'Track Time' */
            actionItems.add(new ActionDialog.ActionItem(R.string.track_time, R.drawable.ic_clock_blue, new ProjectDetailStartEntryListener(this)));
		}

		if (canGenerateInvoice()) {
			/* Adds 'Generate Invoice' */
            actionItems.add(new ActionDialog.ActionItem(R.string.generate_invoice, R.drawable.ic_invoice, new ProjectDetailClickListener(this)));
		}

		/* Add 'Delete Project' */
        actionItems.add(new ActionDialog.ActionItem(R.string.delete_project, R.drawable.ic_trash, new ProjectDetailArchiveListener(this)));

		/* Create ActionDialog instance */
		ActionDialog dialog = new ActionDialog(this, actionItems);
		dialog.setTitle(R.string.more_actions_menu_item);
		dialog.addDefaultCancelButton();

		dialog.show();
	}


    // =================================================================================================================
	// Overriding BaseActivity
	// =================================================================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupActionBar();
		setContentView(R.layout.project_detail_activity);

		bindViews();

		// -1 when the extra is missing; onResume then finishes if no project is found for the id.
		projectId = getIntent().getIntExtra("id", -1);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Without edit rights no menu is inflated, so the edit item never appears.
		if (canEdit) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.detail_menu, menu);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		logMenuItemClick(item);

	    switch (item.getItemId()) {
	    case android.R.id.home:
	    	// Up simply finishes, returning to whichever screen started this one.
	    	this.finish(); 
	        break;
	    case R.id.edit:
	    	openEditor(false);
	        break;
	    }

	    return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// get projects to update
		project = Project.findById(getContentResolver(), Integer.valueOf(projectId));

		if (project != null) {
			updateEditPermission();
			updateViews();
		} else {
			// for some reason the project no longer exists
			finish();
		}
	}

    // =================================================================================================================
	// Activity-specific methods
	// =================================================================================================================

    private void showSharedStatus(int drawableId, int textId, float alpha) {
        sharedStatus.setVisibility(View.VISIBLE);
        sharedStatus.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
        sharedStatus.setText(getString(textId));
        sharedStatusDivider.setVisibility(View.VISIBLE);

        // A zero-length animation with fillAfter keeps both panels at the given opacity after it
        // ends; 0.3 dims an unshared project, 1 leaves it fully opaque.
        AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
        alphaAnimation.setDuration(0);
        alphaAnimation.setFillAfter(true);

        headerPanel.startAnimation(alphaAnimation);
        contactsPanel.startAnimation(alphaAnimation);
    }

    /**
     * focusBudget tells the editor whether to start on the budget field; the id goes under
     * "extra_local_id".
     */
    private void openEditor(boolean focusBudget) {
        Intent intent = new Intent(this, ProjectEditActivity.class);
        intent.putExtra("extra_local_id", projectId);
        intent.putExtra("focus_budget", focusBudget);
        startActivity(intent);
    }

}
