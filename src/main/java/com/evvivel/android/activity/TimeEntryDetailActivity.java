/*
 * Displays one stored time entry, loaded in onResume from the "id" extra together with its project
 * and task. updateViews then fills the texts, billed ribbon, invoice button and more-actions list
 * from that state. When opened right after an entry was created, a first-run action dialog appears
 * once. When the entry has no local project and sync is on for a logged-in user, a TimeEntryTask
 * is run for it.
 */
package com.evvivel.android.activity;

import android.app.ActionBar;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivel.android.R;
import com.evvivel.android.model.Project;
import com.evvivel.android.model.Task;
import com.evvivel.android.model.TimeEntry;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.Confirmation;
import com.evvivel.android.util.DateUtils;
import com.evvivel.android.util.NetworkUtils;
import com.evvivel.android.view.ActionDialog;
import com.evvivel.android.view.ActionDialog.ActionItem;
import com.evvivel.android.view.CenteredIconButton;

import app.task.TimeEntryTask;

import java.util.ArrayList;

public class TimeEntryDetailActivity extends BaseActivity {

	/**
	 * Set from the intent when this screen follows creation of an entry; with firstRunShown it
	 * limits the first-run dialog to one showing per activity instance.
	 */
	private boolean createdTimeEntry;
	private boolean firstRunShown = false;
	TimeEntry timeEntry;
	Project project;
	private Task task;
	private ActionBar actionBar;
	/**
	 * True when the entry's project was not found locally; it is recomputed on each onResume
	 * before updateViews reads it.
	 */
	private boolean noProject = false;
	private TextView timeText;
	private TextView titleText;
	private TextView dateText;
	private TextView descriptionText;
	private ImageView statusRibbon;
	private CenteredIconButton generateInvoiceButton;
	private View moreActionsView;
	private ArrayList<ActionItem> moreActions;

	final void deleteEntry() {
		ContentValues values = new ContentValues();
		// Flags the row by setting state_delete to 1 instead of issuing a delete, matching on the
		// local id.
		values.put("state_delete", 1);
		getContentResolver().update(EvvivelContract.TimeEntry.CONTENT_URI,
				values,
				"_id = ?",
				new String[] { Integer.toString(timeEntry.getId()) });
	}

	private void openEditor() {
		Intent intent = new Intent(this, TimeEntryEditActivity.class);
		intent.putExtra("id", timeEntry.getId());
		startActivity(intent);
	}

	/**
	 * Builds two lines, project then task, putting the unavailable text in place of whichever is
	 * missing.
	 */
	private String buildProjectAndTaskText() {
		StringBuilder builder = new StringBuilder();

		if (project != null) {
			builder.append(getString(R.string.time_entry_project,
					project.getName()));
		} else {
			builder.append(getString(R.string.time_entry_project,
					getString(R.string.unavailable)));
		}

		builder.append("\n");

		if (task != null) {
			builder.append(getString(R.string.time_entry_task,
					task.getName()));
		} else {
			builder.append(getString(R.string.time_entry_task,
					getString(R.string.unavailable)));
		}
		return builder.toString();
	}

	private void setupActionBar() {
		actionBar = getActionBar();
		actionBar.setIcon(R.drawable.evvivel_leaf);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}

	private void bindViews() {
		timeText = (TextView) findViewById(R.id.time_text);
		titleText = (TextView) findViewById(R.id.title_text);
		dateText = (TextView) findViewById(R.id.date_text);
		descriptionText = (TextView) findViewById(R.id.description_text);
		statusRibbon = (ImageView) findViewById(R.id.status_ribbon);
		generateInvoiceButton = (CenteredIconButton) findViewById(R.id.generate_invoice_button);
		moreActionsView = findViewById(R.id.more_actions);
	}

	private void showMoreActionsDialog() {
		ArrayList<ActionItem> actions = new ArrayList<ActionItem>();
		actions.add(new ActionItem(R.string.time_entry_more_actions_log_time,
				R.drawable.ic_clock_blue, new TimeEntryNewEditorListener(this)));

		// Logging time is always offered, while the project item needs an admin and invoicing
		// needs permission, so the dialog holds one to three items.
		if (getSession().isAdmin()) {
			actions.add(new ActionItem(
					R.string.time_entry_more_actions_project,
					R.drawable.ic_folder_blue, new TimeEntryProjectListener(this)));
		}

		if (getPermissions().canCreateInvoices()) {
			actions.add(new ActionItem(R.string.generate_invoice,
					R.drawable.ic_invoice, new GenerateInvoiceMenuListener(this)));
		}

		ActionDialog actionDialog = new ActionDialog(this, actions);
		actionDialog.setTitle(R.string.time_entry_first_run_title);
		actionDialog.addDefaultCancelButton();
		actionDialog.show();
	}

	final void confirmDelete() {
		DeleteEntryRunnable confirmListener = new DeleteEntryRunnable(this);
		Confirmation deleteConfirm = new Confirmation(
				R.string.time_entry_delete_confirm_title,
				R.string.time_entry_delete_confirm_text, confirmListener);
		showConfirmation(getString(R.string.time_entry_delete_denied), deleteConfirm);
	}

	final void openNewEditor() {
		// Request code 101 is the one onActivityResult handles.
		startActivityForResult(
				new Intent(this, TimeEntryEditActivity.class),
				101);
	}

	final void openProjectEditor() {
		Intent intent = new Intent(this, ProjectEditActivity.class);
		intent.putExtra("extra_local_id", timeEntry.getProjectId());
		startActivity(intent);
	}

	final void updateViews() {
		timeText.setText(DateUtils.formatDuration(timeEntry.getHours()));
		titleText.setText(buildProjectAndTaskText());
		dateText.setText(DateUtils.formatSlashDate(timeEntry.getDate()));
		descriptionText.setText(timeEntry.getNotes());

		if (task != null) {
			actionBar.setTitle(task.getName());
		} else {
			actionBar.setTitle("");
		}

		// Rebuilt on every call, since onResume calls this each time the screen returns and the
		// entry may have changed.
		moreActions = new ArrayList<ActionItem>();

		if (!timeEntry.isBilled()) {
			statusRibbon.setImageResource(R.drawable.status_ribbon_unbilled);
			// Invoicing goes into the sheet only for an unbilled entry with a local project and
			// invoice permission.
			if (!noProject && getPermissions().canCreateInvoices()) {
				moreActions.add(new ActionItem(R.string.generate_invoice,
						R.drawable.ic_invoice, new GenerateInvoiceSheetListener(this)));
			}
		} else {
			statusRibbon.setImageResource(R.drawable.status_ribbon_billed);
			generateInvoiceButton.setVisibility(View.GONE);
		}

		// Delete is offered unless the project exists and is an inactive external one, so a
		// missing project still allows it.
		if (project == null || !project.isInactiveExternal()) {
			moreActions.add(new ActionItem(R.string.time_entry_more_actions_delete, R.drawable.ic_trash, new DeleteListener(this)));
		}

		// With invoice permission the button shows when there is a local project or when sync is
		// off; for example, no project with sync on hides it.
		if (getPermissions().canCreateInvoices() && (!noProject || !getSession().isSyncEnabled())) {
			generateInvoiceButton.setVisibility(View.VISIBLE);
		} else {
			generateInvoiceButton.setVisibility(View.GONE);
		}

		moreActionsView.setVisibility(moreActions.size() == 0 ? View.GONE
				: View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only successful results are handled, so a cancelled editor leaves this screen as it is.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case 101:
			Intent intent = new Intent(this, TimeEntryDetailActivity.class);
			intent.putExtra("created_time_entry",
					true);
			// The editor's returned id, or -1 if none, opens a new detail screen whose created
			// flag triggers the first-run dialog, and this screen is finished so the new one
			// replaces it.
			intent.putExtra("id", data.getIntExtra("id", -1));
			startActivity(intent);
			finish();
			break;
		}
	}

	public void onClickGenerateInvoice(View view) {
		trackClick(view);
		// Does nothing without a local project; otherwise an online account that can invoice opens
		// the generator for the project and its client, and offline it only shows a toast when
		// invoicing is allowed.
		if (project != null) {
			boolean networkAvailable = NetworkUtils
					.isNetworkAvailable(TimeEntryDetailActivity.this);

			if (networkAvailable && getAccount().canCreateInvoices()) {
				Intent intent = new Intent(TimeEntryDetailActivity.this,
						GenerateInvoiceActivity.class);
				intent.putExtra("project_id",
						timeEntry.getProjectId());
				intent.putExtra("client_id",
						project.getClientId());
				startActivity(intent);
			} else if (!networkAvailable && getAccount().canCreateInvoices()) {
				showToast(R.string.generate_invoice_offline_error, Toast.LENGTH_LONG);
			}
		}
	}

	public void onClickMoreActions(View view) {
		trackClick(view);
		// Uses the list from the last updateViews, so it reflects the state read at the latest
		// onResume.
		ActionDialog actionDialog = new ActionDialog(this, moreActions);
		actionDialog.setTitle(R.string.more_actions_menu_item);
		actionDialog.addDefaultCancelButton();
		actionDialog.show();
	}

	@Override
	protected void onCreate(Bundle instance) {
		super.onCreate(instance);
		setContentView(R.layout.time_entry_detail);
		setupActionBar();
		bindViews();
		createdTimeEntry = getIntent()
				.getBooleanExtra(
						"created_time_entry", false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.detail_menu, menu);

		// Edit is hidden for an inactive external project, the same case in which delete is left
		// out.
		if (project != null && project.isInactiveExternal()) {
			menu.removeItem(R.id.edit);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		trackMenuItem(item);
		switch (item.getItemId()) {
		case R.id.edit:
			openEditor();
			break;
		case android.R.id.home:
			finish();
			break;
		}

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The entry is re-read on every resume so that edits appear on return; if findById returns
		// null, the error toast is shown and the screen finishes.
		int id = getIntent().getIntExtra("id", -1);

		timeEntry = TimeEntry.findById(getContentResolver(), id);

		if (timeEntry != null) {
			project = Project.findById(getContentResolver(),
					timeEntry.getProjectId());
			noProject = project == null;
			task = Task.queryById(getContentResolver(), timeEntry.getTaskId());
			updateViews();

			if (createdTimeEntry && !firstRunShown) {
				showMoreActionsDialog();
				firstRunShown = true;
			}

			// The entry's remote id is handed to the task, and the result goes to
			// ProjectLoadCallback.
			if (noProject && getSession().isSyncEnabled() && isLoggedIn()) {
				TimeEntryTask updateEntryTask = new TimeEntryTask(
						getContentResolver(), getAccount().getApiClient(),
						new ProjectLoadCallback(this));
				updateEntryTask.execute(timeEntry.getTimeEntryId());
			}
		} else {
			showToast(getString(R.string.loading_error, getString(R.string.time_entry)),
					Toast.LENGTH_SHORT);
			finish();
		}
	}
}
