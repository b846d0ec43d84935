/*
 * Shows a checkbox picker of team members and hands back the chosen ones. loadMembers puts staff
 * into membersById under consecutive keys 0, 1, 2 and so on, adding contractors unless the screen
 * was opened as a time tracking filter, with a matching role label per key in memberLabels. The
 * staff and contractor IDs passed in the intent are mapped to those keys to pre-check the picker,
 * and submitSelection maps the checked keys back to IDs split by type. In filter mode the result
 * goes to preferences and a bottom button toggles select all; otherwise it is returned as the
 * activity result.
 */
package com.evvivel.android.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.model.Contractor;
import com.evvivel.android.model.Staff;
import com.evvivel.android.model.Worker;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.AppUtils;
import com.evvivel.android.util.DbUtils;
import com.evvivel.android.util.IntegerListUtils;
import com.evvivel.android.view.CheckboxPickerFragment;
import com.evvivel.android.view.MessageDialog;

import java.util.ArrayList;

import support.help.links.HelpLinks;

public class TeamMemberActivity extends BaseActivity implements CheckboxPickerFragment.OnItemCheckedListener {
	
	private CheckboxPickerFragment memberFragment;
	/**
	 * Role text per picker key (you, staff or contractor), shown as the item description.
	 */
	private SparseArray<String> memberLabels;
	/**
	 * Every loaded worker keyed by its position in load order, staff first; these keys are the IDs
	 * the picker works with.
	 */
	private SparseArray<Worker> membersById;
	private ArrayList<Integer> selectedStaffIds;
	private ArrayList<Integer> selectedContractorIds;
	/**
	 * Picker keys checked when the screen opened, the baseline for hasUnsavedChanges.
	 */
	private ArrayList<Integer> initialSelectedIds;
	/**
	 * Read from the intent; when true, contractors are not loaded and the selection goes to
	 * preferences.
	 */
	private boolean isTimeTrackingFilter;
	private String selectAllLabel;
	private String deselectAllLabel;
	private Button bottomButton;
	
	// converts a membersById assoc array to a smaller id->label array while preserving keys
	private SparseArray<String> buildMemberLabels() {
		SparseArray<String> result = new SparseArray<String>();
		
		for (int i = 0; i < membersById.size(); i++) {
			membersById.valueAt(i).getOwnerId().intValue();
			String name =  membersById.valueAt(i).getDisplayName();			
			result.put(membersById.keyAt(i), name);
		}
	
		return result;
	}

	// converts the selectedStaffIds/selectedContractorIds memberLists to an assoc array keys for membersById
	private ArrayList<Integer> collectSelectedMemberIds() {
		ArrayList<Integer> result = new ArrayList<Integer>();
		
		// Each ID is matched on both ID and type, since a staff member and a contractor may share
		// an ID; staff 4 and contractor 4 map to different keys. An ID with no loaded worker is
		// dropped.
		for (Integer staffId : selectedStaffIds) {
			for (int i = 0; i < membersById.size(); i++) {
				Worker w = membersById.valueAt(i);
				if (staffId == w.getId() && w.getType() == Worker.WorkerType.STAFF) {
					result.add(membersById.keyAt(i));
					break;
				}
			}
		}
		
		for (Integer contractorId : selectedContractorIds) {
			for (int i = 0; i < membersById.size(); i++) {
				Worker w = membersById.valueAt(i);
				if (contractorId == w.getId() && w.getType() == Worker.WorkerType.CONTRACTOR) {
					result.add(membersById.keyAt(i));
					break;
				}
			}
		}
		
		return result;
	}
	
	private void setupScreen() {		
		setupActionBar();

		// Must be read before loadMembers, which uses it to decide whether to load contractors.
		isTimeTrackingFilter = this.getIntent().getBooleanExtra("time_tracking_filter", false);
		
		setupBottomPanel();
		
		final String helpText = (isTimeTrackingFilter)
				? getString(R.string.choose_the_team_members_to_filter)
				: getString(R.string.select_project_team_members);
		
		TextView helpTextView = (TextView)findViewById(R.id.help_text);
		helpTextView.setText(helpText);
		
		// members selected before the activity started
		selectedStaffIds = this.getIntent().getIntegerArrayListExtra("selected_staff_member_ids");
		// Missing extras become empty lists, so nothing starts checked.
		if (selectedStaffIds == null) {
			selectedStaffIds = new ArrayList<Integer>();
		}

		selectedContractorIds = this.getIntent().getIntegerArrayListExtra("selected_contractor_ids");
		if (selectedContractorIds == null) {
			selectedContractorIds = new ArrayList<Integer>();
		}
		
		// Members must be loaded before the fragment, which is built from membersById and
		// memberLabels.
		this.loadMembers();
		setupFragment();

		if (this.isTimeTrackingFilter) {
			deselectAllLabel = getString(R.string.deselect_all);
			selectAllLabel = getString(R.string.select_all);
			bottomButton = (Button)findViewById(R.id.bottom_button);
		}
	}

	/**
	 * Sets up the Action Bar.
	 */
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();

		actionBar.setIcon(R.drawable.evvivel_leaf);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(R.string.team_members);
	}
	
	private void setupFragment() {
		// Computed before the fragment is built, so the same keys are pre-checked and later
		// compared.
		initialSelectedIds = collectSelectedMemberIds();
		
		memberFragment = new CheckboxPickerFragment();

		memberFragment.setPanelLayout(true);
		memberFragment.setItemLabels(this.buildMemberLabels());
		memberFragment.setCheckedListener(this);
		memberFragment.checkItems(initialSelectedIds);
		memberFragment.setItemDescriptions(this.memberLabels); 

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.container, memberFragment);
		transaction.commit();
		// Runs the commit at once, so the fragment is attached before this method returns.
		fm.executePendingTransactions();
	}
	
	private void setupBottomPanel() {
		ViewGroup bottomPanel = (ViewGroup)findViewById(R.id.bottom_panel);
		bottomButton = (Button)findViewById(R.id.bottom_button);
		ScrollView scrollView = (ScrollView)findViewById(R.id.scroll_view);

		isTimeTrackingFilter = this.getIntent().getBooleanExtra("time_tracking_filter", false);
	    // New MATCH_PARENT params replace the layout's own; their only rule places the scroll view
	    // above whichever bottom view is shown.
	    RelativeLayout.LayoutParams scrollViewLayoutParams = new RelativeLayout.LayoutParams(
	    		RelativeLayout.LayoutParams.MATCH_PARENT, 
	    		RelativeLayout.LayoutParams.MATCH_PARENT);

	    // is this a time tracking filter operation?
		if (isTimeTrackingFilter) {
			bottomButton.setVisibility(View.VISIBLE);
			bottomPanel.setVisibility(View.GONE);
			
			scrollViewLayoutParams.addRule(RelativeLayout.ABOVE, R.id.bottom_button);
		}
		else {
			bottomButton.setVisibility(View.GONE);
			bottomPanel.setVisibility(View.VISIBLE);
			scrollViewLayoutParams.addRule(RelativeLayout.ABOVE, R.id.bottom_panel);
		}
		
		scrollView.setLayoutParams(scrollViewLayoutParams);
	}
	
	public void onClickTeamMembersLearnMore(View learnMore) {
		onViewClicked(learnMore);
		AppUtils.openHelpLink(HelpLinks.TEAM_MEMBERS_LEARN_MORE, this);
	}
	
	private void submitSelection() {
		ArrayList<Integer> checkedIds = memberFragment.getCheckedIds();
		
		// needs at least one selection
		if (checkedIds.size() > 0) {
			ArrayList<Integer> selectedStaffMemberIds = new ArrayList<Integer>();
			ArrayList<Integer> selectedContractorIds = new ArrayList<Integer>();
			for (int id : checkedIds) {
				// Checked IDs are membersById keys; each worker's own ID goes into the list for
				// its type.
				Worker w = membersById.get(id);
				if (w.getType() == Worker.WorkerType.STAFF) {
					selectedStaffMemberIds.add(w.getId());
				}
				else if (w.getType() == Worker.WorkerType.CONTRACTOR) {
					selectedContractorIds.add(w.getId());
				}
			}
			
			if (isTimeTrackingFilter) {
				// if this screen is started from time tracking filter, save the selection to preferences
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = prefs.edit();
				
				// Both lists are stored as strings under fixed keys, and commit writes them
				// synchronously before the activity finishes.
				String selectedStaffIdsJoined = IntegerListUtils.joinIntegers(selectedStaffMemberIds);
				editor.putString("timeTrackingFilterStaff", selectedStaffIdsJoined);

				String selectedContractorIdsJoined = IntegerListUtils.joinIntegers(selectedContractorIds);
				editor.putString("timeTrackingFilterContractors", selectedContractorIdsJoined);

				editor.commit();
			} else {
				// otherwise return the selected-IDs as result
				Intent resultData = new Intent();
				// Uses the same extra names this screen reads at start, so a caller can pass the
				// result straight back in.
				resultData.putIntegerArrayListExtra("selected_staff_member_ids", selectedStaffMemberIds);
				resultData.putIntegerArrayListExtra("selected_contractor_ids", selectedContractorIds);
				setResult(Activity.RESULT_OK, resultData);
			}
			
			// end activity
			finish();
		} 
		// nothing was selected
		else {
			showErrorMessage(getString(R.string.must_select_one_team_member));

			MessageDialog dialog = new MessageDialog(this);
			dialog.setTitle(getString(R.string.invalid_selection));
			dialog.setMessage(getString(R.string.must_select_one_team_member));
			dialog.setPositiveButton(getString(R.string.OK), new TeamMemberDismissListener(this));

			dialog.show();
		}
	}
	
	// loads members for both staff and contractor
	private void loadMembers() {
		ContentResolver cr = getContentResolver();

		membersById = new SparseArray<Worker>();
		memberLabels = new SparseArray<String>();
		// Used only to give the signed-in staff member the "you" label.
		int currentUserId = this.getAppComponent().getCurrentStaffId();

		Cursor staffCP = cr.query(EvvivelContract.Staff.CONTENT_URI, null, null, null, null);

		try {
			while (staffCP.moveToNext()) {
				int userId = DbUtils.getInt(staffCP, "staff_id");
				// The key is the current size, which gives consecutive keys with staff first; 3
				// staff take keys 0 to 2, and the first contractor gets key 3.
				int id = membersById.size();
				membersById.append(id, Staff.fromCursor(staffCP));

				// Denote the current user
				if (userId == currentUserId) {
					memberLabels.append(id, getString(R.string.parenthetic_you));
				} else {
					memberLabels.append(id, getString(R.string.staff));
				}
			}
		} finally {
			if (staffCP != null) {
				staffCP.close();
			}
		}

		// if this screen is used to choose team members for the project
		// the contractors should be included in the list, otherwise they are excluded
		if (!isTimeTrackingFilter) {
			Cursor conCP = cr.query(EvvivelContract.Contractor.CONTENT_URI, null, null, null, null);
	
			try {
				while (conCP.moveToNext()) {
					int id = membersById.size();
					membersById.append(id, Contractor.fromCursor(conCP));
					memberLabels.append(id, getString(R.string.contractor));
				}
			} finally {
				if (conCP != null) {
					conCP.close();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.team_member);
		
		setupScreen();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done_menu, menu);
		MenuItem menuItem = menu.findItem(R.id.done);

		// Taps on the done item's action view go to this listener, which is also given the item.
		menuItem.getActionView().setOnClickListener(new TeamMemberMenuClickListener(this, menuItem));

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		this.onMenuItemPrepared(item);

		switch (item.getItemId()) {
		case R.id.done:
			submitSelection();
			break;
		case android.R.id.home:
			confirmDiscardOrFinish();
			break;
		}

		// Returns true for any item, including ones neither case handles.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with registerOttoBus in onResume, so the bus registration lasts only while the
		// screen is resumed.
		unregisterOttoBus();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		// Sets the toggle label from the checks in place after resume.
		updateBottomButtonText();
	}

	@Override
	protected void onResume() {
		super.onResume();

		registerOttoBus();
	}

	@Override
	protected boolean hasUnsavedChanges() {
		ArrayList<Integer> checkedIds = memberFragment.getCheckedIds();
		// The same count, with every checked key in the initial list, means no change regardless
		// of order; initial [0, 2] and checked [2, 0] is unchanged.
		if (initialSelectedIds.size() != checkedIds.size()) {
			return true;
		}

		for (int checkedId : checkedIds) {
			if (!initialSelectedIds.contains(checkedId)) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Updates the text of the "Select All" / "Deselect All" button according to the currently checked membersById
	 */
	private void updateBottomButtonText() {
		// Shows the deselect label only when every member is checked; with 3 members, 3 checked
		// gives deselect and 2 checked gives select.
		if (this.memberFragment.getCheckedIds().size() == membersById.size()) {
			bottomButton.setText(this.deselectAllLabel);
		} else {
			bottomButton.setText(this.selectAllLabel);
		}
	}

	@Override
	public void onItemChecked(int id, boolean checked) {
		updateBottomButtonText();
	}

	/**
	 * Handles bottom button click
	 * 
	 * @param bottomButton
	 *            the view which sends the onClick event
	 */
	public void onClickBottomButton(View bottomButton) {
		onViewClicked(bottomButton);
		
		Button bottomButton2 = this.bottomButton;

		// Acts only when the click came from the stored bottom button.
		if (bottomButton == bottomButton2) {
			String bottomButtonText = bottomButton2.getText().toString();
			// The current label decides the action: the deselect label unchecks everything, and
			// any other label checks everything.
			boolean setAllChecked = (this.deselectAllLabel.equals(bottomButtonText)) ? false : true;
			this.memberFragment.setAllChecked(setAllChecked);
		}
	}
}
