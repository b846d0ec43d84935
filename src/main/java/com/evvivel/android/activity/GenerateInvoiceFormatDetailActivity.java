/*
 * Lets the user pick a time-entry format, adjust description options on a child screen, preview
 * them and start invoice generation. The formatOptions map is loaded from SystemSettings at
 * creation, sent as extras to GenerateInvoiceFormatOptionsActivity, overwritten from that screen's
 * result, and read again when building TimeReportParams. Spinner positions and format strings
 * convert through formatToPosition and positionToFormat (0 detailed, 1 line, 2 single).
 * generateInvoice takes the client, projects, dates and expense flag from the launching intent and
 * runs GenerateInvoiceTask with an InvoiceGenerateCallback. An OK result for the edit-invoice
 * request opens InvoiceDetailActivity and finishes this screen with RESULT_OK.
 */
package com.evvivel.android.activity;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.evvivel.android.R;
import com.evvivel.android.model.Client;
import com.evvivel.android.model.Project;
import com.evvivel.android.model.SystemSettings;
import com.evvivel.android.util.DateUtils;
import com.evvivel.android.util.NetworkUtils;
import com.evvivel.android.view.InvoicePreviewView;
import com.evvivel.client.request.TimeReportParams;
import com.evvivel.android.model.SystemSettings.DescriptionItem;
import app.task.GenerateInvoiceTask;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Generate invoice flow - time entry format.
 * 
 * This screen lets user to change format of the time entries, select
 * format options (entry date, team member, project name, etc.), preview the
 * invoice and generate it.
 */

public class GenerateInvoiceFormatDetailActivity extends BaseActivity {
	private Spinner formatSpinner;
	InvoicePreviewView invoicePreview;
	ProgressDialog progressDialog;
	LinearLayout formatOptionsRow;
	/**
	 * Whether each description item goes on the invoice; ENTRY_DATE and DATE_RANGE both feed the
	 * one entry-date flag, and the spinner position decides which of them is read or written.
	 */
	HashMap<DescriptionItem, Boolean> formatOptions;
	
	/**
	 * Request codes let onActivityResult tell the options result from the edit-invoice result.
	 */
	private static final int INVOICE_OPTIONS_REQUEST = 101;
	private static final int EDIT_INVOICE_REQUEST    = 102;
	
	/** Called when the activity is first created. */  
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.generate_invoice_format_detail);
        initViews();		
    }
    
    private void initViews() {
    	initActionBar();
    	initFormatSpinner();        
    	invoicePreview = (InvoicePreviewView)findViewById(R.id.invoice_preview);
    	formatOptionsRow = (LinearLayout)findViewById(R.id.format_options_row);
    	loadFormatOptions();
    }
        
    private void initActionBar() {
		ActionBar bar = getActionBar();
		bar.setIcon(R.drawable.evvivel_leaf);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setTitle(R.string.generate_invoice);		
	}
    
    private void initFormatSpinner() {
    	formatSpinner = (Spinner)findViewById(R.id.time_entry_format_spinner);		
		ArrayAdapter<CharSequence> aa = ArrayAdapter.createFromResource(
				this, R.array.time_entry_format, R.layout.simple_spinner_item_blue);
		aa.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		formatSpinner.setAdapter(aa);
		
		// set spinner to last saved value
		String format = SystemSettings.queryTimeEntryFormat(getContentResolver());
		// formatToPosition gives -1 for a null or unknown saved format, and in that case the
		// spinner keeps its default selection.
		int index = formatToPosition(format);
		if (index != -1)
			formatSpinner.setSelection(index);		
		formatSpinner.setOnItemSelectedListener(new FormatSpinnerListener(this));
    }
            
	private void generateInvoice() {
		// The offline check returns before any dialog or task is created.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToastResource(R.string.generate_invoice_offline_error, Toast.LENGTH_LONG);
			return;
		}

		// When canCreate is false, only a toast is shown and no task runs.
		if (getAppComponent().canCreate()) {
			// The dialog cannot be cancelled by back or outside touch, so the user stays on it
			// while the task runs.
			progressDialog = new ProgressDialog(GenerateInvoiceFormatDetailActivity.this);
			progressDialog.setMessage(getString(R.string.generating));
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

			Intent intent = getIntent();

			// The start and end dates use -1 for absent, and that skips the matching date bound
			// below.
			int clientId = intent.getIntExtra("client_id", -1);
			List<Integer> projectIds = intent.getIntegerArrayListExtra("project_ids");
			long startDate = intent.getLongExtra("start_date", -1);
			long endDate = intent.getLongExtra("end_date", -1);

			Client client = Client.loadById(getContentResolver(), clientId);
			// The client's owner id, not the local client id, is sent as the client id, and it is
			// -1 when the client is not found.
			int ownerId = client != null ? client.getOwnerId() : -1;
			
			// convert to remote ids
			int[] remoteProjectIds = new int[projectIds.size()];
			for (int i = 0; i < projectIds.size(); i++) {
				Project project = Project.findById(getContentResolver(), projectIds.get(i));
				if (project != null)
					remoteProjectIds[i] = project.getRemoteId();
			}

			TimeReportParams params = new TimeReportParams();
			params.setClientId(ownerId);
			params.setIds(remoteProjectIds);
			if (startDate != -1)
				params.setDateFrom(DateUtils.formatDateTime(new Date(startDate)));
			
			if (endDate != -1)
				params.setDateTo(DateUtils.formatDateTime(new Date(endDate)));
			
			// The format string sent to the server comes from the current spinner position, not
			// from the saved setting.
			params.setTimeEntryFormat(positionToFormat(formatSpinner.getSelectedItemPosition()));
			params.setIncludeExpenses(intent.getBooleanExtra("include_unbilled_expenses", false));
			
			for (DescriptionItem item: formatOptions.keySet()) {
				boolean value = formatOptions.get(item);

				switch (item) {
					case PROJECT: params.setProjectName(value); break;
					case TASK_NAME: params.setTaskName(value); break;
					case TEAM_MEMBER: params.setTeamMember(value); break;
					// Both stand for the one entry_date flag: the format's own item decides it.
					case ENTRY_DATE: if (formatSpinner.getSelectedItemPosition() == 0) params.setEntryDate(value); break;
					case DATE_RANGE: if (formatSpinner.getSelectedItemPosition() != 0) params.setEntryDate(value); break;
					case NOTES: params.setNotes(value); break;
				}
			}

			// The task gets the content resolver, the session API and a callback that wraps this
			// activity.
			GenerateInvoiceTask generateInvoiceTask =
					new GenerateInvoiceTask(getContentResolver(),
							getSession().getApi(),
							new InvoiceGenerateCallback(this));
			generateInvoiceTask.execute(params);
		} else {
			Toast.makeText(this, "Show CreateWall", Toast.LENGTH_LONG).show();
		}

	}
	
	public void loadFormatOptions() {
		// When nothing is saved (null), all six items default to false, so every key exists for
		// the loops that read the map.
		formatOptions = SystemSettings.queryDescriptionInfo(getContentResolver());
		if (formatOptions == null) {
			formatOptions = new HashMap<DescriptionItem, Boolean>();
			formatOptions.put(DescriptionItem.PROJECT, false);
			formatOptions.put(DescriptionItem.TASK_NAME, false);
			formatOptions.put(DescriptionItem.TEAM_MEMBER, false);
			formatOptions.put(DescriptionItem.ENTRY_DATE, false);
			formatOptions.put(DescriptionItem.DATE_RANGE, false);
			formatOptions.put(DescriptionItem.NOTES, false);
		}		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Results other than RESULT_OK are ignored, so backing out of the options screen leaves
		// formatOptions unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == INVOICE_OPTIONS_REQUEST) {
				applyFormatOptions(intent);
			} else if (requestCode == EDIT_INVOICE_REQUEST) {
				// Opens the returned invoice marked as new, then reports RESULT_OK to this
				// screen's caller and closes it.
				Intent showIntent = new Intent(this, InvoiceDetailActivity.class);
				int invoiceId = intent.getIntExtra("id", -1);
				showIntent.putExtra("id", invoiceId);
				showIntent.putExtra("extra_is_new_invoice", true);
				startActivity(showIntent);
				setResult(RESULT_OK);
				finish();
			}
		}
	}
	
	public void onClickFormatOptions(View v) {
		onViewClicked(v);
		Intent intent = new Intent(this, GenerateInvoiceFormatOptionsActivity.class);
		intent.putExtra("format", positionToFormat(formatSpinner.getSelectedItemPosition()));
		HashMap<DescriptionItem, Boolean> formatOptions = this.formatOptions;
		
		// Each item goes into its own extra, and both date keys are sent; the options screen
		// checks its single date box if either is true.
		for (DescriptionItem item: formatOptions.keySet()) {
			switch (item) {
				case PROJECT:
					intent.putExtra("format_project", formatOptions.get(item));
					break;
				case TASK_NAME:
					intent.putExtra("format_task_name", formatOptions.get(item));
					break;
				case TEAM_MEMBER:
					intent.putExtra("format_team_member", formatOptions.get(item));
					break;
				case DATE_RANGE:
					intent.putExtra("format_date_range", formatOptions.get(item));
					break;
				case ENTRY_DATE:
					intent.putExtra("format_entry_date", formatOptions.get(item));
					break;
				case NOTES:
					intent.putExtra("format_notes", formatOptions.get(item));
					break;
			}
		}
		
		// The options come back through onActivityResult under INVOICE_OPTIONS_REQUEST and go to
		// applyFormatOptions.
		startActivityForResult(intent, INVOICE_OPTIONS_REQUEST);		
	}		
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.create_menu, menu);

		MenuItem item = menu.findItem(R.id.create);
		View createView = item.getActionView();
		// The create item uses a custom action view, so its clicks go to this listener, which is
		// given the item.
		createView.setOnClickListener(new GenerateInvoiceFormatDetailMenuClickListener(this, item));
		return true;
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onMenuItemPrepared(item);
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
				
			case R.id.create:
				generateInvoice();
				break;
			
		}
				
		// Super is called even after the item has been handled here.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * This is the inverse of positionToFormat; a null or unrecognised format gives -1.
	 */
	private int formatToPosition(String format) {
		if ("detailed".equals(format))
			return 0;
		if ("line".equals(format))
			return 1;
		if ("single".equals(format))
			return 2;
		return -1;
	}
	

	/**
	 * The options screen returns one date flag, which is stored under ENTRY_DATE at position 0 and
	 * under DATE_RANGE otherwise; the other date key keeps its earlier value. The preview is then
	 * redrawn for the current format.
	 */
	private void applyFormatOptions(Intent intent) {
		boolean formatProject = intent.getBooleanExtra("format_project", false);
		boolean formatTaskName = intent.getBooleanExtra("format_task_name", false);
		boolean formatTeamMember = intent.getBooleanExtra("format_team_member", false);
		boolean formatEntryDate = intent.getBooleanExtra("format_entry_date", false);
		boolean formatNotes = intent.getBooleanExtra("format_notes", false);
		
		int position = formatSpinner.getSelectedItemPosition();
		formatOptions.put(DescriptionItem.PROJECT, formatProject);
		formatOptions.put(DescriptionItem.TASK_NAME, formatTaskName);
		formatOptions.put(DescriptionItem.TEAM_MEMBER, formatTeamMember);
		formatOptions.put((position == 0)? DescriptionItem.ENTRY_DATE : DescriptionItem.DATE_RANGE, formatEntryDate);
		formatOptions.put(DescriptionItem.NOTES, formatNotes);
		
		invoicePreview.applyPreviewMode(positionToFormat(position), formatOptions);
	}
	
	/**
	 * Positions outside 0 to 2, such as -1 when nothing is selected, give null.
	 */
	String positionToFormat(int position) {
		switch (position) {
			case 0: return "detailed";
			case 1: return "line";
			case 2: return "single";
		}
		
		return null;
	}
	
}
