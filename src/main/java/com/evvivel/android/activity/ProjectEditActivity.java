/*
 * Reuses the fields and layout hook of ProjectCreateActivity, and fills them in onCreate either
 * from a stored project or from the client extra. The task rows are always rebuilt from the
 * provider by refreshTaskList, which runs at creation and again after any returned activity
 * result. Removing a task updates the store and then drops that one row, with no rebuild. Rate
 * edits and task creation go through dialogs whose listeners live in separate classes of this
 * package.
 */
package com.evvivel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.evvivel.android.R;
import com.evvivel.android.model.Client;
import com.evvivel.android.model.Project;
import com.evvivel.android.model.Task;
import com.evvivel.android.util.MoneyFormatter;
import com.evvivel.android.view.CreateTaskDialog;
import com.evvivel.android.view.EditTaskRateDialog;
import com.evvivel.android.view.TaskRowView;

/**
 * The project screen of ProjectCreateActivity for an existing project (extra_local_id, with
 * focus_budget to start in the budget field), or for a new one of a client (extra_client_id), with
 * the project's tasks: a tap on a task edits its rate, the remove button drops it, and a new task
 * can be created.
 */
public class ProjectEditActivity extends ProjectCreateActivity implements TaskRowView.TaskRowListener {

    /**
     * Holds one TaskRowView per task of the project, in the order getTasks returns them.
     */
    private LinearLayout taskList;
    /**
     * Built lazily on the first add-task tap and then reused, so its listeners are attached only
     * once.
     */
    CreateTaskDialog taskDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.project_edit_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskList = (LinearLayout) findViewById(R.id.task_list);

        // The intent extra wins over the saved id; -1 means no stored project, so the project
        // keeps whatever the inherited onCreate set up.
        int localId = getIntent().getIntExtra("extra_local_id", getSavedEntityId());
        Project saved = Project.findById(getContentResolver(), localId);
        if (saved != null) {
            project = saved;
            nameEditText.setText(project.getName());
            hoursText.setText(MoneyFormatter.roundToCents(project.getHourBudget()).toPlainString());
            client = Client.loadById(getContentResolver(), project.getClientId());
            clientText.setText(client != null ? client.getOrganization() : getString(R.string.internal_no_client));
        } else if (localId != -1) {
            finish();
            return;
        }

        int clientId = getIntent().getIntExtra("extra_client_id", -1);
        // When the extra is given, client is replaced by the loaded one even if that is null; the
        // project and label change only when it loads.
        client = clientId == -1 ? client : Client.loadById(getContentResolver(), clientId);
        if (clientId != -1 && client != null) {
            project.setClientId(clientId);
            clientText.setText(client.getOrganization());
        }

        // The billing row is set before the task rows are built, since the rows' rates depend on
        // the bill method.
        updateBillingRow();
        refreshTaskList();
        if (getIntent().getBooleanExtra("focus_budget", false)) {
            hoursText.requestFocus();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new bill method changes the rates that the task rows show.
        refreshTaskList();
    }

    public void onClickAddTask(View view) {
        logViewClick(view);
        if (taskDialog == null) {
            taskDialog = new CreateTaskDialog(this);
            taskDialog.setOnShowListener(new TaskRateDialogListener(this));
            taskDialog.setTaskCreatedListener(new ProjectSelectionListener(this));
        }
        taskDialog.show();
    }

    final void refreshTaskList() {
        taskList.removeAllViews();
        // Clearing first keeps the rows from doubling when this runs again.
        for (Task task : project.getTasks(getContentResolver())) {
            displayTask(task);
        }
    }

    final void displayTask(Task task) {
        TaskRowView row = new TaskRowView(this, task, project);
        // Routes each row's remove and tap events back to onRemoveTask and onRowClick here.
        row.setTaskRowViewListener(this);
        taskList.addView(row);
    }

    @Override
    public void onRemoveTask(TaskRowView row, Task task) {
        project.removeTask(getContentResolver(), task);
        taskList.removeView(row);
    }

    @Override
    public void onRowClick(TaskRowView row, Task task) {
        // Rates are edited per task only under the "task-rate" bill method; under any other method
        // a tap does nothing.
        if ("task-rate".equals(project.getBillMethod())) {
            EditTaskRateDialog dialog = new EditTaskRateDialog(this, task, project);
            dialog.setRateListener(new ProjectEditChangeListener(this));
            dialog.show();
        }
    }
}
