package com.evvivel.android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivel.android.R;
import com.evvivel.android.model.Category;
import com.evvivel.android.model.Client;
import com.evvivel.android.model.Expense;
import com.evvivel.android.model.Project;
import com.evvivel.android.model.ReceiptFile;
import com.evvivel.android.util.CurrencyUtils;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.view.PrefixSuffixEditText;
import com.squareup.otto.Subscribe;

import app.camera.CompressResult;
import app.camera.ReceiptImages;

/**
 * Edits a saved expense, given by its local row id in "_id" (or, when a sync error sends the user
 * here, in "sync_error_entity_id"): amount, category, client, project, vendor, notes and the receipt.
 * Saving opens the expense's detail.
 */
public class ExpenseEditActivity extends BaseActivity {

    private static final int CATEGORY_REQUEST = 1;
    private static final int CLIENT_REQUEST = 2;
    private static final int IMAGE_PICK_REQUEST = 3;
    private static final int PROJECT_REQUEST = 4;

    Expense expense;
    ProgressDialog processingDialog;

    private PrefixSuffixEditText amountEdit;
    private EditText vendorEdit, notesEdit;
    private TextView categoryText, clientText, projectText;
    private ImageView receiptImage;
    private byte[] receiptBytes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expense_edit_activity);
        getActionBar().setTitle(R.string.edit_expense);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        int id = getIntent().getIntExtra("_id", getIntent().getIntExtra("sync_error_entity_id", -1));
        expense = Expense.fetchById(getContentResolver(), id);
        if (expense == null) {
            finish();
            return;
        }

        amountEdit = (PrefixSuffixEditText) findViewById(R.id.expense_amount);
        amountEdit.setPrefix(CurrencyUtils.getCurrencySymbol(getSession().getCurrencyCode()));
        amountEdit.setText(CurrencyUtils.formatCurrency(expense.getAmount()));
        vendorEdit = (EditText) findViewById(R.id.vendor);
        vendorEdit.setText(expense.getVendor());
        notesEdit = (EditText) findViewById(R.id.notes);
        notesEdit.setText(expense.getNotes());
        categoryText = (TextView) findViewById(R.id.category);
        clientText = (TextView) findViewById(R.id.client_name);
        projectText = (TextView) findViewById(R.id.project);
        receiptImage = (ImageView) findViewById(R.id.receipt_image);
        showCategoryAndClient();

        // The server's message for a field it refused is shown on that field.
        String errorMessage = getIntent().getStringExtra("sync_error_entity_message");
        if (errorMessage != null) {
            TextView field = "vendor".equals(getIntent().getStringExtra("sync_error_entity_field")) ? vendorEdit
                    : "notes".equals(getIntent().getStringExtra("sync_error_entity_field")) ? notesEdit : amountEdit;
            field.setError(errorMessage, errorIcon);
        }

        // The tooltip pointing at the rows is shown once per install.
        LinearLayout toolTip = (LinearLayout) findViewById(R.id.tool_tip);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        if (!sp.getBoolean("expense_first_run_completed", false)) {
            toolTip.postDelayed(new ExpenseTooltipRunnable(this, toolTip), 50);
            sp.edit().putBoolean("expense_first_run_completed", true).commit();
        }
        registerOttoBus();
    }

    @Override
    protected void onDestroy() {
        unregisterOttoBus();
        super.onDestroy();
    }

    private void showCategoryAndClient() {
        Category category = Category.findById(getContentResolver(), expense.getCategoryId());
        categoryText.setText(category != null ? category.getName() : getString(R.string.uncategorized_dashed));
        Client client = expense.getBillable(getContentResolver());
        clientText.setText(client != null ? client.getOrganization() : getString(R.string.internal_no_client));
        Project project = Project.findById(getContentResolver(), expense.getProjectId());
        projectText.setText(project != null ? project.getName() : null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_menu, menu);
        MenuItem saveItem = menu.findItem(R.id.menu_save);
        saveItem.getActionView().setOnClickListener(new ExpenseMenuClickListener(this, saveItem));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        trackClick(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                confirmDiscardOrFinish();
                break;
            case R.id.menu_save:
                saveExpense();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        confirmDiscardOrFinish();
    }

    public void onClickCategory(View v) {
        trackClick(v);
        startActivityForResult(new Intent(this, CategoryPickerActivity.class), CATEGORY_REQUEST);
    }

    public void onClickClient(View v) {
        trackClick(v);
        startActivityForResult(new Intent(this, ClientPickerActivity.class), CLIENT_REQUEST);
    }

    public void onClickProject(View v) {
        trackClick(v);
        Intent intent = new Intent(this, ProjectPickerActivity.class);
        Client client = expense.getBillable(getContentResolver());
        if (client != null) {
            intent.putExtra("extra_client_id", client.getRowId());
        }
        startActivityForResult(intent, PROJECT_REQUEST);
    }

    public void onClickReceipt(View v) {
        trackClick(v);
        Intent pickImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickImageIntent.setType("image/*");
        startActivityForResult(pickImageIntent, IMAGE_PICK_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CATEGORY_REQUEST:
                expense.setCategoryId(data.getIntExtra("_id", -1));
                break;
            case CLIENT_REQUEST:
                expense.setBillable(Client.loadById(getContentResolver(), data.getIntExtra("extra_local_id", -1)));
                // A project of the previous client may not belong to the new one.
                expense.setProjectId(null);
                break;
            case PROJECT_REQUEST:
                expense.setProjectId(data.getIntExtra("project_id", -1));
                break;
            case IMAGE_PICK_REQUEST:
                if (ReceiptImages.attachFromIntent(this, data, new ExpenseDismissCallback(this))) {
                    processingDialog = ProgressDialog.show(this, getString(R.string.processing),
                            getString(R.string.processing_image_message));
                }
                break;
        }
        showCategoryAndClient();
    }

    /**
     * The picked image, compressed by ImageCompressTask.
     */
    @Subscribe
    public void imageAvailable(CompressResult result) {
        receiptBytes = result.getCompressedData();
        expense.setHasReceipt(true);
        receiptImage.setImageBitmap(BitmapFactory.decodeByteArray(receiptBytes, 0, receiptBytes.length));
    }

    private void readFields() {
        expense.setAmount(amountEdit.getAmount());
        expense.setVendor(vendorEdit.getText().toString());
        expense.setNotes(notesEdit.getText().toString());
    }

    final void saveExpense() {
        readFields();
        try {
            expense.save(getContentResolver());
        } catch (Exception e) {
            FreshLog.logError(TAG, "Failed to update Expense: " + expense.getId(), e);
            showToast(R.string.error_saving_expense, Toast.LENGTH_SHORT);
            return;
        }
        if (receiptBytes != null && !new ReceiptFile(expense.getId()).save(getContentResolver(), receiptBytes)) {
            showToast(R.string.error_occurred_when_saving_receipt, Toast.LENGTH_SHORT);
        }
        Toast.makeText(this, R.string.expense_saved, Toast.LENGTH_SHORT).show();
        // A detail screen of this expense below is replaced, so it shows the saved values.
        Intent intent = new Intent(this, ExpenseDetailActivity.class);
        intent.putExtra("_id", expense.getId().intValue());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected boolean hasUnsavedChanges() {
        readFields();
        return expense.hasChanges();
    }
}
