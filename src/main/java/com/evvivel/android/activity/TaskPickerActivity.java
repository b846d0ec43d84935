/*
 * Task picker for one project, started with a project_id and an entry_state naming an EntryState.
 * It loads the project, shows help text for that mode and lists tasks in an EntityListFragment
 * whose query is built from the project's task ids. Selecting a row arrives as a bus event and
 * returns that id as the result. Outside existing-task mode a permitted user can also create a
 * task in a dialog or open a second picker in existing-task mode, whose returned id is added to
 * the project, saved and passed back up. The create dialog survives pause and resume: dismissed on
 * pause, shown again on resume.
 */
package com.evvivel.android.activity;

import android.app.ActionBar;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivel.android.R;
import com.evvivel.android.model.Project;
import com.evvivel.android.model.Task;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.DbUtils;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.view.CreateTaskDialog;
import com.evvivel.android.view.EntityListFragment;
import app.state.ItemSelectedEvent;

public class TaskPickerActivity extends BaseActivity {

    private static final String TAG = FreshLog.tagFor(TaskPickerActivity.class);
    /**
     * The single "name" column is bound to the R.id.name view in each row; the two arrays must
     * stay the same length.
     */
    private static final String[] projection = { "name" };
    private static final int[] viewIds = { R.id.name };

    /**
     * Passed between activities as a string through name() and parsed back with valueOf.
     */
    public enum EntryState {
        CHOSEN_PROJECT,
        CREATED_PROJECT,
        EXISTING_TASK,
    }

    private EntryState pickerMode;
    Project project;

    private EntityListFragment taskListFragment;

    /**
     * With settings not ready, creation is allowed; once ready, only a non-external project's
     * manager may create, e.g. manager id 7 with current user 7 gives true, user 8 gives false. A
     * paid account bypasses this check, but an inactive external project always blocks creation.
     */
    private boolean canCreateTask() {
        boolean canCreate = getAppState().isSettingsReady() ?
            project.isExternal() || project.getProjectManagerId() == null ?
                false : project.getProjectManagerId().equals(getAppState().getCurrentUser().getId())
                    : true;

        return !project.isInactiveExternal()
                && (getAppState().isPaidAccount() || canCreate);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_activity);
        setupActionBar();

        Bundle intentBundle = getIntent().getExtras();

        if (intentBundle != null) {
            // A missing id falls back to -1, so only non-negative ids load anything; otherwise the
            // screen stays open with an empty container.
            int projectId = intentBundle.getInt("project_id", -1);

            if (projectId > -1) {
                // valueOf throws if entry_state is missing or not an EntryState name.
                pickerMode = EntryState.valueOf(intentBundle.getString("entry_state"));
                project = Project.findById(getContentResolver(), projectId);

                if (project != null && pickerMode != null) {
                    showHelpText();
                    showTaskList();
                } else {
                    // An unknown project shows an error toast and closes the picker.
                    showMessage(getString(R.string.loading_error, getString(R.string.project)), Toast.LENGTH_LONG);
                    finish();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The create menu appears only outside existing-task mode and when canCreateTask allows
        // it; returning true always displays the menu.
        if (!isExistingTaskMode() && canCreateTask())
            getMenuInflater().inflate(R.menu.task_picker_menu, menu);
        return true;
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();

        actionBar.setIcon(R.drawable.evvivel_leaf);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.task);
    }

    private void showTaskList() {
        taskListFragment = new EntityListFragment();
        taskListFragment.setPanelMode(true);
        taskListFragment.setToViewIds(viewIds);
        taskListFragment.setItemLayout(R.layout.picker_row);

        int[] taskIds = project.getTaskIds(getContentResolver());
        String query;

        if (isExistingTaskMode()) {
            // The last buildInClause flag is true in existing-task mode and false otherwise, so
            // the two modes query the project's task ids differently.
            query = DbUtils.buildInClause("_id", taskIds, true);
        } else {
            query = DbUtils.buildInClause("_id", taskIds, false);

            if (canCreateTask()) {
                // The create footer is added only when the user may create tasks; its clicks go to
                // TaskPickerClickListener.
                final View footer = getLayoutInflater().inflate(R.layout.footer_create_button, null);

                TextView createBtn = (TextView) footer.findViewById(R.id.create_button);
                createBtn.setOnClickListener(new TaskPickerClickListener(this));
                createBtn.setText(getString(R.string.create_new_task));
                taskListFragment.setFooterView(footer);
            }
        }

        // Tasks come from the task content URI, ordered by name.
        taskListFragment.setQuery(EvvivelContract.Task.CONTENT_URI, projection, query, null, "name");

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, taskListFragment);
        transaction.commit();

        // Runs the replace immediately instead of waiting for the next main-loop pass.
        getSupportFragmentManager().executePendingTransactions();
    }

    private void showHelpText() {
        TextView helpText = (TextView) findViewById(R.id.help_text);

        // pickerMode is non-null here because onCreate checked it before calling this.
        switch (pickerMode) {
            case CHOSEN_PROJECT:
                helpText.setText(Html.fromHtml(getString(R.string.you_chose, project.getName())));
                break;
            case CREATED_PROJECT:
                helpText.setText(Html.fromHtml(getString(R.string.you_created, project.getName())));
                break;
            case EXISTING_TASK:
                helpText.setText(R.string.choose_task);
                break;
            default:
                break;
        }
    }

    private boolean isExistingTaskMode() {
        return pickerMode == EntryState.EXISTING_TASK;
    }

    private void openExistingTaskPicker() {
        Intent intent = new Intent(this, TaskPickerActivity.class);
        // The mode is passed by name to match the valueOf in onCreate; request code 1 is checked
        // in onActivityResult.
        intent.putExtra("entry_state", EntryState.EXISTING_TASK.name());
        intent.putExtra("project_id", project.getLocalId());

        startActivityForResult(intent, 1);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        recordClick(item);
        switch (item.getItemId()) {
            case R.id.create_new_task:
                showCreateTaskDialog();
                break;
            case R.id.add_existing_task:
                openExistingTaskPicker();
                break;
            case android.R.id.home:
                // finish() then falls into default, which only breaks.
                finish();
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 1) {
            int taskId = data.getIntExtra("_id", -1);

            // An id of -1 means the child picker returned no task, so nothing is saved, though -1
            // is still passed back.
            if (taskId != -1) {
                Task task = Task.queryById(getContentResolver(), taskId);
                saveTask(getContentResolver(), task);
            }

            // The result is returned even if saveTask failed and showed its error toast.
            finishWithResult(taskId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerBus();

        // Reopens a dialog that was dismissed by onPause while showing.
        if (taskDialog != null && !taskDialog.isShowing()) {
            taskDialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterBus();

        // A showing dialog is dismissed but kept for onResume; one the user already closed is
        // dropped.
        if (taskDialog != null) {
            if (taskDialog.isShowing()) {
                taskDialog.dismiss();
            } else {
                taskDialog = null;
            }
        }
    }

    /**
     * Any item selected in the list ends the picker with that item's id.
     */
    @com.squareup.otto.Subscribe public void taskSelected(ItemSelectedEvent taskSelection) {
        finishWithResult(taskSelection.getItemId());
    }

    void finishWithResult(int taskId) {
        Intent intent = new Intent();
        intent.putExtra("_id", taskId);
        setResult(RESULT_OK, intent);
        finish();
    }

    void saveTask(ContentResolver contentResolver, Task task) {
        try {
            // The task is attached first and the project saved afterwards; a failure in either
            // step is logged and shown as a toast.
            project.addTask(contentResolver, task);
            project.save(contentResolver);
        } catch (RemoteException e) {
            FreshLog.logError(TAG, "RemoteException occurred while saving Project: ", e);
            showMessage("Could not save project.", Toast.LENGTH_LONG);
        } catch (OperationApplicationException e) {
            FreshLog.logError(TAG, "OperationApplicationException occurred while saving Project: ", e);
            showMessage("Could not save project.", Toast.LENGTH_LONG);
        }
    }

    final void showCreateTaskDialog() {
        // The dialog is built once and reused, so its listeners are attached only on first
        // creation.
        if (taskDialog == null) {
            taskDialog = new CreateTaskDialog(this);
            taskDialog.setOnShowListener(new TaskPickerDialogShowListener(this));
            taskDialog.setTaskCreatedListener(new TaskSelectedListener(this));
        }

        taskDialog.show();
    }

    CreateTaskDialog taskDialog;
}
