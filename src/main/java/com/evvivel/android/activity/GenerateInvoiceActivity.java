package com.evvivel.android.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.model.Client;
import com.evvivel.android.model.Project;
import com.evvivel.android.util.DateUtils;
import com.evvivel.android.view.MessageDialog;

import java.util.ArrayList;
import java.util.Date;

/**
 * Generate invoice flow - what to bill: the client's projects ("client_id", starting with
 * "project_id"), an optional date range and the unbilled expenses. Next leads to the time entry
 * format; once the invoice is made there, this screen closes too.
 */
public class GenerateInvoiceActivity extends BaseActivity {
    private static final int PROJECTS_REQUEST = 1;
    private static final int FORMAT_REQUEST = 2;

    TextView startDateView, endDateView;
    Date startDate, endDate;
    private int clientId;
    private ArrayList<Integer> projectIds = new ArrayList<Integer>();
    private TextView projectsView;
    private CheckBox expensesCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generate_invoice);
        ActionBar bar = getActionBar();
        bar.setIcon(R.drawable.evvivel_leaf);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(R.string.generate_invoice);

        clientId = getIntent().getIntExtra("client_id", -1);
        int projectId = getIntent().getIntExtra("project_id", -1);
        if (projectId != -1) {
            projectIds.add(projectId);
        }
        Client client = Client.loadById(getContentResolver(), clientId);
        ((TextView) findViewById(R.id.client_name)).setText(client == null ? "" : client.getDisplayName());

        View startRow = findViewById(R.id.start_date);
        View endRow = findViewById(R.id.end_date);
        ((TextView) startRow.findViewById(R.id.date_picker_label)).setText(R.string.start_date);
        ((TextView) endRow.findViewById(R.id.date_picker_label)).setText(R.string.end_date);
        startDateView = (TextView) startRow.findViewById(R.id.date);
        endDateView = (TextView) endRow.findViewById(R.id.date);
        projectsView = (TextView) findViewById(R.id.projects);
        expensesCheckBox = (CheckBox) findViewById(R.id.include_expenses);
        showProjects();
    }

    private void showProjects() {
        StringBuilder names = new StringBuilder();
        for (Integer id : projectIds) {
            Project project = Project.findById(getContentResolver(), id);
            if (project != null) {
                names.append(names.length() > 0 ? ", " : "").append(project.getName());
            }
        }
        projectsView.setText(names);
    }

    public void onClickDatePickerRow(View view) {
        onViewClicked(view);
        DateUtils.showDatePicker(this, view.getId() == R.id.start_date ? startDate : endDate,
                new DatePickedListener(this, view));
    }

    public void onClickProjects(View view) {
        onViewClicked(view);
        Intent intent = new Intent(this, GenerateInvoiceProjectPickerActivity.class);
        intent.putExtra("extra_client_id", clientId);
        startActivityForResult(intent, PROJECTS_REQUEST);
    }

    /**
     * A project is required, and the range may not end before it starts.
     */
    private void next() {
        int message = 0;
        if (projectIds.isEmpty()) {
            message = R.string.must_select_one_project;
        } else if (startDate != null && endDate != null && endDate.before(startDate)) {
            message = R.string.end_date_before_start_date;
        }
        if (message != 0) {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setMessage(getString(message));
            dialog.setPositiveButton(getString(R.string.OK), new GenerateInvoiceDismissListener(this));
            dialog.show();
            return;
        }
        Intent intent = new Intent(this, GenerateInvoiceFormatDetailActivity.class);
        intent.putExtra("client_id", clientId);
        intent.putIntegerArrayListExtra("project_ids", projectIds);
        if (startDate != null) {
            intent.putExtra("start_date", startDate.getTime());
        }
        if (endDate != null) {
            intent.putExtra("end_date", endDate.getTime());
        }
        intent.putExtra("include_unbilled_expenses", expensesCheckBox.isChecked());
        startActivityForResult(intent, FORMAT_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == PROJECTS_REQUEST) {
            projectIds = data.getIntegerArrayListExtra("extra_project_ids");
            showProjects();
        } else if (requestCode == FORMAT_REQUEST) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.next_menu, menu);
        MenuItem item = menu.findItem(R.id.next);
        item.getActionView().setOnClickListener(new GenerateInvoiceMenuClickListener(this, item));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onMenuItemPrepared(item);
        switch (item.getItemId()) {
            case R.id.next:
                next();
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}
