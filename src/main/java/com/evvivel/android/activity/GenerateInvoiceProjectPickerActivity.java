/*
 * Lists a client's projects as checkboxes and returns the checked project ids as the activity
 * result. The client id comes from the intent, and loadProjects queries the provider by client_id
 * and then loads each row with Project.findById into a SparseArray keyed by local id. The names
 * are passed to a CheckboxPickerFragment under the same keys, so checked ids are project ids. The
 * bottom button toggles the selection, and its label is refreshed from allSelected. Done requires
 * at least one checked project, and the event bus is registered only between onResume and onPause.
 */
package com.evvivel.android.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.evvivel.android.R;
import com.evvivel.android.model.Project;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.DbUtils;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.view.CheckboxPickerFragment;
import com.evvivel.android.view.MessageDialog;

/**
 * Generate invoice flow - project selection.
 * 
 * User select which projects of the client to include in the invoice.
 * Returns the selected project ids as the activity result.
 *
 */
public class GenerateInvoiceProjectPickerActivity extends BaseActivity {
	private static final String TAG = FreshLog.tagFor(GenerateInvoiceProjectPickerActivity.class);
	CheckboxPickerFragment projectPicker;
	/**
	 * This holds every project loaded for the client, keyed by local _id, not only the checked
	 * ones.
	 */
	private SparseArray<Project> selectedProjects;
	private Button bottomButton;
		
	@Override
	public void onBackPressed() {
		finish();
	}	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generate_invoice_project_picker_activity);
		initialize();
	}	
	
	private void initialize() {
		initActionBar();
        int client_id = getIntent().getIntExtra("extra_client_id", -1);
        if (client_id == -1) {
        	FreshLog.logError(TAG, "No client id passed into GenerateInvoiceProjectPickerActivity");
        	finish();
        }

        selectedProjects = loadProjects(client_id);
        
        initBottomButton();
		setupProjectPicker();
		setBottomButtonListener();
	}
	
	private void initBottomButton() {
		bottomButton = (Button)findViewById(R.id.bottom_button);
	}	
	
	private void initActionBar() {
		ActionBar bar = getActionBar();
		bar.setIcon(R.drawable.evvivel_leaf);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setTitle(R.string.select_projects);
	}

	private void setupProjectPicker() {
		projectPicker = new CheckboxPickerFragment();
		projectPicker.setPanelLayout(true);
		// Labels use the project ids as keys, so the picker's checked ids are project ids.
		projectPicker.setItemLabels(toProjectNames(selectedProjects));
		projectPicker.setCheckedListener(new ProjectPickerToggleListener(this));
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.container, projectPicker);
		ft.commit();		
		// Runs the fragment transaction now instead of later, so projectPicker is attached before
		// later calls read its checked ids.
		getSupportFragmentManager().executePendingTransactions();
	}
	
	private void submitSelection() {
		if (validateSelection()) {
			Intent intent = new Intent();
			intent.putExtra("extra_project_ids", projectPicker.getCheckedIds());
			
			setResult(RESULT_OK, intent);
			finish();
		}
	}
		
	private void setBottomButtonListener() {
		bottomButton.setOnClickListener(new ToggleAllProjectsClickListener(this));
	}
	
	/**
	 * Compares the checked count with the loaded count; 3 checked out of 3 gives true, so the
	 * button reads deselect all.
	 */
	final boolean allSelected() {
		return projectPicker.getCheckedIds().size() == selectedProjects.size();
	}
	
	final void updateBottomButtonText() {
		// This guard allows calls before initBottomButton has bound the button.
		if (bottomButton != null) {
			int resText = allSelected() ? R.string.deselect_all : R.string.select_all;
			bottomButton.setText(resText);
		}
	}
	
	private boolean validateSelection() {
		// With no checked project, an error message and a modal dialog are shown, no result is
		// set, and the screen stays open.
		if (projectPicker.getCheckedIds().size() == 0) {
			showErrorMessage(getString(R.string.invalid_selection));
			
			MessageDialog dialog = new MessageDialog(this);
			dialog.setTitle(getString(R.string.invalid_selection));
			dialog.setMessage(getString(R.string.must_select_one_project));
			dialog.setPositiveButton(getString(R.string.OK), new InvalidSelectionOkListener(this));
			dialog.show();
			
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done_menu, menu);

		MenuItem item = menu.findItem(R.id.done);
		View doneView = item.getActionView();
		doneView.setOnClickListener(new GenerateInvoiceProjectPickerMenuClickListener(this, item));
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onMenuItemPrepared(item);
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
				
			case R.id.done:
				submitSelection();
				break;
			
		}
				
		return super.onOptionsItemSelected(item);
	}	
	
	
	@Override
	protected void onPause() {
		// The bus is unregistered in onPause to match registration in onResume, so bus events
		// reach this screen only while it is resumed.
		unregisterOttoBus();
		super.onPause();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// The toggle label is recomputed on every resume, after the picker is in place.
		updateBottomButtonText();
	}

	@Override
	protected void onResume() {
		super.onResume();	
		registerOttoBus();
	}
	
	private SparseArray<String> toProjectNames(SparseArray<Project> projects) {
		SparseArray<String> result = new SparseArray<String>();
        for (int i = 0; i < projects.size(); i++) {
        	// Each project id is copied with the project's name, in the same key order as the
        	// source.
        	result.append(projects.keyAt(i), projects.valueAt(i).getName());
        }
        
        return result;
	}
	
	private SparseArray<Project> loadProjects(int clientId) {
		SparseArray<Project> projects = new SparseArray<Project>();

		Cursor cursor = null;
		String[] clientIdArgs = new String[] {Integer.toString(clientId)};

		try {
			// Selects all columns for the client's rows, but only _id is read, and each project is
			// then loaded again with findById.
			cursor = getContentResolver().query(
					EvvivelContract.Project.CONTENT_URI, null,
					"client_id = ?", clientIdArgs, null);

			while (cursor.moveToNext()) {
				int projectId = DbUtils.getInt(cursor, "_id");
				Project p = Project.findById(getContentResolver(), projectId);
				projects.append(projectId, p);
			}
		} finally {
			// The cursor is closed even when the loop throws.
			if (cursor != null)
				cursor.close();
		}
		return projects;
	}	
	
}
