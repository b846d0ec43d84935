/*
 * Shows checkbox rows for the invoice description items, seeds them from the caller's extras, and
 * returns the checked states as the activity result. The format extra sets the date row's label
 * (entry date for detailed, date range for line) and whether the notes row shows. Each checkbox
 * change is mapped to a DescriptionItem by optionForCheckBox, and the InvoicePreviewView is
 * updated to match. Done returns the states with RESULT_OK, while home finishes without setting a
 * result.
 */
package com.evvivel.android.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.model.SystemSettings.DescriptionItem;
import com.evvivel.android.view.FormatOptionsRowView;
import com.evvivel.android.view.InvoicePreviewView;

/**
 * Generate invoice flow - format options.
 * 
 * Opened from GenerateInvoiceFormatDetailActivity
 * Options to disable or enable various fields that can appear in the generated
 * invoice (project name, notes, etc.).
 */
public class GenerateInvoiceFormatOptionsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	private CheckBox projectCheckBox;
	private CheckBox taskNameCheckBox;
	private CheckBox teamMemberCheckBox;
	private CheckBox dateCheckBox;
	private CheckBox notesCheckBox;
	
	private InvoicePreviewView invoicePreview;
	/**
	 * The caller sends "detailed", "line" or "single", taken from its positionToFormat.
	 */
	private String format;
	private FormatOptionsRowView dateRow;
	private FormatOptionsRowView notesRow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generate_invoice_format_options);
		initViews();
	}
	
	private void initViews() {
		initActionBar();
		invoicePreview = (InvoicePreviewView)findViewById(R.id.invoice_preview);
		dateRow = (FormatOptionsRowView)findViewById(R.id.date);
		TextView dateDescription = (TextView)dateRow.findViewById(R.id.name);

		notesRow = (FormatOptionsRowView)findViewById(R.id.notes);

		Intent intent = getIntent();
		format = intent.getStringExtra("format");
		
		// "single" matches neither branch, so it keeps the layout's default label and notes
		// visibility.
		if ("detailed".equals(format)) {
			dateDescription.setText(getString(R.string.entry_date));
			notesRow.setVisibility(View.VISIBLE);
		} else if ("line".equals(format)) {
			dateDescription.setText(getString(R.string.date_range));
			notesRow.setVisibility(View.GONE);
		}
		
		// Runs after format is set, because the change listeners it attaches read format through
		// optionForCheckBox.
		bindCheckBoxes();		
	}
		
	private void initActionBar() {
		ActionBar bar = getActionBar();
		bar.setIcon(R.drawable.evvivel_leaf);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setTitle(R.string.format_options);		
	}
	
	private void bindCheckBoxes() {
		// Each row view holds a child with id checkbox, which is looked up inside that row.
		projectCheckBox = (CheckBox)findViewById(R.id.project).findViewById(R.id.checkbox);
		taskNameCheckBox = (CheckBox)findViewById(R.id.task_name).findViewById(R.id.checkbox);
		teamMemberCheckBox = (CheckBox)findViewById(R.id.team_member).findViewById(R.id.checkbox);
		dateCheckBox = (CheckBox)findViewById(R.id.date).findViewById(R.id.checkbox);
		notesCheckBox = (CheckBox)findViewById(R.id.notes).findViewById(R.id.checkbox);			
		// Listeners are attached before setChecked below, so seeding a box to a new state also
		// updates the preview through onCheckedChanged.
		projectCheckBox.setOnCheckedChangeListener(this);
		taskNameCheckBox.setOnCheckedChangeListener(this);
		teamMemberCheckBox.setOnCheckedChangeListener(this);
		dateCheckBox.setOnCheckedChangeListener(this);
		notesCheckBox.setOnCheckedChangeListener(this);
		
		Intent intent = getIntent();
		
		boolean formatProject = intent.getBooleanExtra("format_project", false);
		boolean formatTaskName = intent.getBooleanExtra("format_task_name", false);
		boolean formatTeamMember = intent.getBooleanExtra("format_team_member", false);
		boolean entryDate = intent.getBooleanExtra("format_entry_date", false);
		boolean dateRange = intent.getBooleanExtra("format_date_range", false);
		boolean formatNotes = intent.getBooleanExtra("format_notes", false);			
				
		projectCheckBox.setChecked(formatProject);
		taskNameCheckBox.setChecked(formatTaskName);
		teamMemberCheckBox.setChecked(formatTeamMember);
		// One date box stands for both date flags; entry date true with date range false gives a
		// checked box.
		dateCheckBox.setChecked(entryDate || dateRange);
		notesCheckBox.setChecked(formatNotes);			
	}
	
	private void saveAndFinish() {
		Intent intent = new Intent();
		
		intent.putExtra("format_project", projectCheckBox.isChecked());
		intent.putExtra("format_task_name", taskNameCheckBox.isChecked());
		intent.putExtra("format_team_member", teamMemberCheckBox.isChecked());
		intent.putExtra("format_entry_date", dateCheckBox.isChecked());
		// Notes are reported as true only in the detailed format, so in line or single they always
		// come back false.
		intent.putExtra("format_notes", "detailed".equals(format) && notesCheckBox.isChecked());
		
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * The date box maps to ENTRY_DATE in the detailed format and to DATE_RANGE in any other, and a
	 * box not bound here gives null.
	 */
	private DescriptionItem optionForCheckBox(CheckBox checkBox) {
		return checkBox == projectCheckBox ? DescriptionItem.PROJECT :
			checkBox == taskNameCheckBox ? DescriptionItem.TASK_NAME : 
				checkBox == teamMemberCheckBox ? DescriptionItem.TEAM_MEMBER : 
					checkBox == dateCheckBox ? ("detailed".equals(format)? DescriptionItem.ENTRY_DATE : DescriptionItem.DATE_RANGE) : 
						checkBox == notesCheckBox ? DescriptionItem.NOTES : null;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		CheckBox checkBox = (CheckBox)buttonView;
		DescriptionItem option = optionForCheckBox(checkBox);
		// The preview shows or hides the matching item for the current format.
		invoicePreview.setItemVisible(format, option, checkBox.isChecked());
	}	
	
	/**
	 * A tap on a row toggles the row's checkbox, and the preview follows the new state.
	 */
	public void onClickRow(View v) {
		onViewClicked(v);
		CheckBox check = (CheckBox)v.findViewById(R.id.checkbox);

		check.toggle();
		DescriptionItem option = optionForCheckBox(check);
		invoicePreview.setItemVisible(format, option, check.isChecked());
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done_menu, menu);

		MenuItem item = menu.findItem(R.id.done);
		View doneView = item.getActionView();
		// The done item's action view handles clicks through this listener, which is given the
		// item.
		doneView.setOnClickListener(new DoneMenuClickListener(this, item));
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onMenuItemPrepared(item);
		switch (item.getItemId())
		{
			case android.R.id.home:
				// Finishing here sets no result, and the caller ignores anything other than
				// RESULT_OK.
				finish();
				break;
				
			case R.id.done:
				saveAndFinish();
				break;
		}
		
		return super.onOptionsItemSelected(item);
	}

}
