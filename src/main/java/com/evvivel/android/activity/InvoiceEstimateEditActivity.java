/*
 * Provides a shared editing screen for an invoice or an estimate, and leaves loading, creating and
 * initialising the entity, and handling clicks on the terms row, to subclasses. onCreate loads the
 * entity by id from the intent or from the base activity's saved id, or creates a new one. It then
 * binds the views, copies the entity's fields into them and rebuilds the line-item rows, which
 * also refreshes the totals. Later edits come back through text watchers, spinner listeners, the
 * line dialog and the results of started screens. Each writes into the shared entity field and
 * calls rebuildLineItems or updateTotals to redraw. Saving trims and validates the number, may
 * first pass through the company info screen, then writes the entity through the content resolver
 * and finishes with its id as the result.
 */
package com.evvivel.android.activity;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.adapters.HeaderSpinnerCursorAdapter;

import com.evvivel.android.R;
import com.evvivel.android.model.Client;
import com.evvivel.android.model.Invoice;
import com.evvivel.android.model.InvoiceEstimateBase;
import com.evvivel.android.model.Line;
import com.evvivel.android.model.Staff;
import com.evvivel.android.model.SystemSettings;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.AppUtils;
import com.evvivel.android.util.CurrencyUtils;
import com.evvivel.android.util.DateUtils;
import com.evvivel.android.util.DecimalSeparators;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.view.AddLineDialog;
import com.evvivel.android.view.FreshTextView;
import com.evvivel.android.view.LineItemRowView;
import com.evvivel.android.view.PrefixSuffixEditText;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages editing of Invoices and Estimates.
 * <p>
 * Both sorts of entities have a lot of interface components in common,
 * including all of the line items management code.
 * The class is broken into four sections that reflect different umbrellas:
 * <ul>
 * <li>UI elements that are common to editing both Invoices and Estimates.</li>
 * <li>Events</li>
 * <li>Common editing stuff</li>
 * <li>Activity lifecycle</li>
 * </ul>
 */
public abstract class InvoiceEstimateEditActivity extends
    CustomActionBarActivity
{
    // Common UI components
    protected ViewGroup clientSection;
    /**
     * Gets an adapter only when bindViews finds at most 30 active clients; otherwise it has none,
     * and the client row opens a picker screen instead (see hasClientAdapter).
     */
    protected Spinner clientSpinner;
    protected View clientRow;
    protected TextView clientValue;
    protected TextView dateText;
    protected EditText numberEdit;
    protected EditText poNumberEdit;
    protected PrefixSuffixEditText discountEdit;
    protected ViewGroup numberRow;
    protected ViewGroup poNumberContainer;
    protected ViewGroup discountContainer;
    protected ViewGroup lineItemsSection;
    protected View addLineEmpty;
    protected Spinner addLineEmptySpinner;
    protected View addLineRow;
    protected Spinner addLineSpinner;
    protected TextView termsView;
    protected TextView notesView;
    private View moreContainer;
    private TextView moreToggleText;
    private ImageButton moreToggleArrow;
    private TextView invoiceDetailsHeader;
    protected TextView subtotalView;
    protected View discountRow;
    protected TextView discountLabel;
    protected FreshTextView discountAmount;
    protected View discountDivider;
    protected TextView taxLabel;
    protected TextView taxTotal;
    protected TextView balanceView;
    protected TextView balanceLabel;
    /**
     * The line dialog that is currently open, if any; onPause and onResume use it to hide and
     * reshow the dialog around a pause.
     */
    protected AddLineDialog dialog;

    // Common editing infrastructure
    protected InvoiceEstimateBase entity;
    protected String entityLabel;
    /**
     * Owns the client cursor, which closeClientCursor releases before the adapter is replaced and
     * when the activity is destroyed.
     */
    private HeaderSpinnerCursorAdapter clientAdapter;
    /**
     * Set when an existing entity was loaded by id; onResume passes it to the action bar
     * controller as the editing state.
     */
    private boolean hasSavedEntity = false;
    /**
     * One watcher instance serves both the PO number and the discount fields.
     */
    private TextWatcher fieldWatcher = new InvoiceEstimateAmountWatcher(this);
    private TextWatcher numberWatcher = new InvoiceEstimateNumberWatcher(this);

    private AddLineDialog.OnSaveListener dialogListener = new InvoiceEstimateTaxListener(this);
    LineItemRowView.LineItemRowViewListener lineItemListener = new LineItemListener(this);
    /**
     * Built lazily by getLineTypeAdapter and shared by both add-line spinners, so their item
     * indexes always match.
     */
    private SpinnerAdapter lineTypeAdapter;

    /**
     * Move to the company info screen.
     */
    private void goToCompanyInfo() {
        // Trim spaces from say.. the beginning of a number.
        if (entity.getNumber() != null) {
            // The number is trimmed in the entity itself, so validation and the later save both
            // see the trimmed value.
            entity.setNumber(entity.getNumber().trim());
        }

        // If we can't validate the entity, we can't save it.
        if (!validateEntity()) {
            // validateEntity has already shown the error and focused the bad field, so returning
            // here is enough.
            return;
        }

        final Intent companyInfo = new Intent(this, CompanyInfoActivity.class);
        if (entity instanceof Invoice) {
            companyInfo.putExtra("extra_entity_type", "invoice");
        } else {
            companyInfo.putExtra("extra_entity_type", "estimate");
        }
        // Request code 6: onActivityResult calls saveEntity only when this screen returns
        // RESULT_OK, so a cancelled company info screen leaves the entity unsaved.
        startActivityForResult(companyInfo, 6);
    }

    /**
     * Save the entity and close the screen.
     */
    private void saveEntity() {
        // Trim spaces from say.. the beginning of a number.
        if (entity.getNumber() != null) {
            entity.setNumber(entity.getNumber().trim());
        }

        if (!validateEntity()) {
            return;
        }

        final boolean isInvoice = (entity instanceof Invoice);
        final int entityTypeIdentifier = isInvoice ? R.string.invoice : R.string.estimate;

        try {
            // The id returned by save goes back to the caller under "id". finish runs only after a
            // successful save, so on either exception the screen stays open with the edits still
            // in place.
            int savedInvoiceId = entity.save(getContentResolver());
            final Intent result = new Intent();
            result.putExtra("id", savedInvoiceId);
            setResult(RESULT_OK, result);
            if (isInvoice) {
                Toast.makeText(this, R.string.invoice_saved, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.estimate_saved, Toast.LENGTH_SHORT).show();
            }
            finish();
        } catch (RemoteException e) {
            // Both exception types show the same long toast, filled in with the localized word for
            // invoice or estimate.
            showMessage(String.format(getString(R.string.saving_error), getString(entityTypeIdentifier)), Toast.LENGTH_LONG);
        } catch (OperationApplicationException e) {
            showMessage(String.format(getString(R.string.saving_error), getString(entityTypeIdentifier)), Toast.LENGTH_LONG);
        }
    }

    /**
     * LayoutTransition exists only on Honeycomb and later; on older versions the client section
     * changes without animation. With zero start delays, every appear and disappear phase begins
     * at once and runs for 200 ms.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void enableLayoutTransition() {
        // Provide an animated transition for layout changes in the client section
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            LayoutTransition layoutTransition = new LayoutTransition();
            layoutTransition.setDuration(200);
            layoutTransition.setStartDelay(LayoutTransition.DISAPPEARING, 0);
            layoutTransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
            layoutTransition.setStartDelay(LayoutTransition.APPEARING, 0);
            layoutTransition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
            clientSection.setLayoutTransition(layoutTransition);
        }
    }

    /**
     * Does nothing when there is no adapter yet or the adapter holds no cursor.
     */
    private void closeClientCursor() {
        if (clientAdapter != null) {
            Cursor clientCursor = clientAdapter.getCursor();
            if (clientCursor != null) {
                clientCursor.close();
            }
        }
    }

    /**
     * The toggle text, arrow, container and header change together, so moreContainer's visibility
     * alone tells onClickMoreToggle which state is showing.
     */
    private void collapseMoreSection() {
        moreToggleText.setText(R.string.more);
        moreToggleArrow.setImageResource(R.drawable.caret_white_down);
        moreContainer.setVisibility(View.GONE);
        invoiceDetailsHeader.setVisibility(View.GONE);
    }

    /**
     * Request code 3 shares its result handling with the picker's code 4: the returned client is
     * selected and the spinner reloaded.
     */
    final void openClientEditor() {
        startActivityForResult(new Intent(this, ClientEditActivity.class),
                               3);
    }

    /**
     * @return An adapter that we can use for both spinners that add line items.
     */
    private SpinnerAdapter getLineTypeAdapter() {
        // Entries are Time at index 0, Item at index 1 and a blank entry at index 2; other code
        // relies on these positions.
        if (lineTypeAdapter == null) {
            // No one has asked for this adapter yet.  Make a new one.
            List<Map<String, String>> data = new ArrayList<Map<String, String>>();
            Map<String, String> data0 = new HashMap<String, String>();
            data0.put("title", getString(R.string.time));
            data0.put("description", getString(R.string.time_description));
            data.add(data0);
            Map<String, String> data1 = new HashMap<String, String>();
            data1.put("title", getString(R.string.item));
            data1.put("description", getString(R.string.item_description));
            data.add(data1);

            // Empty entry the spinners rest on while nothing is being added.
            Map<String, String> data2 = new HashMap<String, String>();
            data2.put("title", "");
            data2.put("description", "");
            // Index 2 is the resting selection: TypeSelectionListener ignores it and
            // LineTypeAdapter collapses its dropdown row, so adding an entry before it would break
            // both.
            data.add(data2);
            final String[] from = new String[] { "title", "description" };
            final int[] to = new int[] { R.id.title, R.id.description };

            // The closed spinner uses empty_spinner_textview and the open list uses
            // new_line_dropdown rows.
            lineTypeAdapter = new LineTypeAdapter(this, data,
                                                          R.layout.empty_spinner_textview,
                                                          from, to);
            ((LineTypeAdapter) lineTypeAdapter)
                    .setDropDownViewResource(R.layout.new_line_dropdown);
        }
        return lineTypeAdapter;
    }

    /**
     * Example: with tax rates keyed "GST" and "PST", the label is taxes_with_names filled with
     * "GST, PST", in the order the key set iterates; with no rates it is the plain taxes string.
     */
    private CharSequence buildTaxesSummary() {
        String taxesLabel;
        if (entity.getTaxRates().size() == 0) {
            taxesLabel = getString(R.string.taxes);
        } else {
            final StringBuilder taxesList = new StringBuilder();
            for (String taxName : entity.getTaxRates().keySet()) {
                // The builder is empty only before the first name, so a separator goes before
                // every name except the first.
                if (!TextUtils.isEmpty(taxesList)) {
                    taxesList.append(", ");
                }
                taxesList.append(taxName);
            }
            taxesLabel = getString(R.string.taxes_with_names, taxesList);
        }
        return taxesLabel;
    }

    /**
     * Each spinner is set up only once, when it has no adapter yet. It starts on the blank entry
     * at index 2, which TypeSelectionListener ignores, so no dialog opens on first display.
     */
    private void setupAddLineSpinners() {
        if (addLineSpinner.getAdapter() == null) {
            addLineSpinner.setAdapter(getLineTypeAdapter());
            addLineSpinner.setSelection(2);
            addLineSpinner.setOnItemSelectedListener(new TypeSelectionListener());
        }
        if (addLineEmptySpinner.getAdapter() == null) {
            addLineEmptySpinner.setAdapter(getLineTypeAdapter());
            addLineEmptySpinner.setSelection(2);
            addLineEmptySpinner.setOnItemSelectedListener(new TypeSelectionListener());

        }
    }

    private void loadClientSpinner() {
        // Release the cursor of the previous adapter
        closeClientCursor();

        // Collect lookup information
        final String[] projection = new String[] {
                "organization",
                "_id",
                };
        final String selection;
        final String[] selectionArgs;
        // If the entity already has a client, that client's id is also matched, so it still
        // appears and can be selected even when it is not in the "active" folder.
        if (entity.getClientId() == null) {
            selection = "folder = ?";
            selectionArgs = new String[] { "active", };
        } else {
            selection = "folder = ? OR _id = ?";
            selectionArgs = new String[] { "active",
                                           Integer.toString(entity.getClientId()) };
        }
        // Sorts by organization without regard to case, using Unicode collation.
        final String sort = "UPPER(organization) COLLATE UNICODE asc";
        final int[] to = new int[] { R.id.text, };

        // Do the lookup
        final Cursor c = getContentResolver().query(EvvivelContract.Client.CONTENT_URI,
                                                    projection,
                                                    selection,
                                                    selectionArgs,
                                                    sort);

        clientAdapter = new HeaderSpinnerCursorAdapter(this,
                                                       R.layout.simple_spinner_item,
                                                       R.string.client,
                                                       c,
                                                       projection,
                                                       to);
        clientAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

        // Adds an extra "create new client" entry; choosing it is handled by
        // SpinnerSelectionListener.
        clientAdapter.addHeader(getString(R.string.create_new_client));

        clientSpinner.setAdapter(clientAdapter);
        clientSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
        if (entity.getClientId() != null) {
            // Maps the stored client id to the spinner row that holds it, so the current client
            // shows as selected.
            int pos = clientAdapter.getPositionForId(entity.getClientId());
            clientSpinner.setSelection(pos);
        }
    }

    /**
     * Clears all row views and builds new ones from entity.getLines, which reads through the
     * content resolver. Empty lines are skipped, and each amount is recalculated before its row is
     * made. Afterwards the add-line rows and the totals are refreshed to match the new child
     * count.
     */
    void rebuildLineItems() {
        lineItemsSection.removeAllViews();
        for (Line line : entity.getLines(getContentResolver())) {
            if (line.isEmpty()) {
                continue;
            }
            line.calculateAmount();
            LineItemRowView lineItem = new LineItemRowView(this, line, entity.getCurrencyCode());
            lineItem.setLineItemRowViewListener(lineItemListener);
            lineItem.setLine(line);
            lineItem.setCurrencyCode(entity.getCurrencyCode());
            lineItemsSection.addView(lineItem);
        }
        this.updateAddLineVisibility();
        this.updateTotals();
    }

    private boolean hasClientAdapter() {
        return clientSpinner.getAdapter() != null;
    }

    //=========================================================================
    //
    // The common display code
    //

    @Override
    public int getMenuResId() {
        // Shows "next" when the company info screen is due and "save" otherwise;
        // shouldShowCompanyInfo reads preferences and settings on every call.
        return shouldShowCompanyInfo() ? R.menu.next_menu : R.menu.edit_menu;
    }

    @Override
    public int[] getActionIds() {
        // Uses the same condition as getMenuResId, so the action ids match the menu that was
        // inflated.
        return new int[] {
                shouldShowCompanyInfo() ? R.id.next : R.id.menu_save,
                R.id.home
        };
    }

    /**
     * With no rows, the large empty "Add Time/Item" row shows; once any row exists, the dashed
     * add-line row replaces it.
     */
    final void updateAddLineVisibility() {
        if (lineItemsSection.getChildCount() > 0) {
            addLineEmpty.setVisibility(View.GONE);
            addLineRow.setVisibility(View.VISIBLE);
        } else {
            addLineEmpty.setVisibility(View.VISIBLE);
            addLineRow.setVisibility(View.GONE);
        }
    }

    final void updateTotals() {
        final DecimalSeparators separators = new DecimalSeparators();
        // Recalculating first means every getter below reads fresh subtotal, tax, discount and due
        // values.
        entity.calculateTotals();

        subtotalView.setText(CurrencyUtils.formatCurrency(entity.getSubtotal(), entity.getCurrencyCode()));

        taxLabel.setText(buildTaxesSummary());

        taxTotal.setText(CurrencyUtils.formatCurrency(entity.getTaxTotal(), entity.getCurrencyCode()));

        balanceView.setText(CurrencyUtils.formatCurrency(entity.getAmountDue(), entity.getCurrencyCode()));

        // The discount row shows only when the percent is non-null and nonzero; compareTo ignores
        // scale, so 0.00 counts as zero.
        if (entity.getDiscountPercent() != null
                && BigDecimal.ZERO.compareTo(entity.getDiscountPercent()) != 0) {
            discountRow.setVisibility(View.VISIBLE);
            discountDivider.setVisibility(View.VISIBLE);
            discountLabel.setText(getString(R.string.discount_label,
                separators.toLocalDecimal(entity.getDiscountPercent().toPlainString())));
            // The discount is shown as a negative amount: for example, 12.50 becomes -12.50, using
            // DECIMAL64 (16 significant digits) for the multiplication.
            final BigDecimal negativeDiscountAmount = entity.getDiscountAmount().multiply(BigDecimal.valueOf(-1), MathContext.DECIMAL64);
            discountAmount.setText(separators.toLocalDecimal(CurrencyUtils.formatCurrency(negativeDiscountAmount,
                entity.getCurrencyCode())));
        } else {
            discountRow.setVisibility(View.GONE);
            discountDivider.setVisibility(View.GONE);
        }

        // The label includes the currency code and reads "balance" for invoices and "estimate
        // total" for estimates.
        if (entity instanceof Invoice) {
            balanceLabel.setText(String.format(getString(R.string.balance), entity.getCurrencyCode()));
        } else {
            balanceLabel.setText(String.format(getString(R.string.estimate_total), entity.getCurrencyCode()));
        }
    }

    //=========================================================================
    //
    // And all of the event action handlers
    //

    @Override
    public void onBackPressed() {
        // Back goes through the same goBack path as the home action.
        goBack();
    }

    /**
     * Handler for the Add Line Item rows.  These include the "Add Time/Item"
     * header, the blank row at the end, and the dashed Add Line row.
     * @param view The clicked element.
     */
    public void onClickAddLineItems(View view) {
        // Opening the spinner shows the Time/Item list; the choice is handled by
        // TypeSelectionListener, not here.
        onViewClicked(view);

        final Spinner spinner;
        if (view == addLineEmpty) {
            // Click on the large "Add Time/Item" row
            spinner = addLineEmptySpinner;
        } else {
            // Click on the dashed "Add Line" row or the end-of-list blank row
            spinner = addLineSpinner;
        }

        spinner.performClick();
    }

    public abstract void onClickTerms(View view);

    /**
     * Handler for the client selection row
     * @param view The clicked element.
     */
    public void onClickClientRow(View view) {
        onViewClicked(view);

        // With no active clients the client editor opens directly (code 3). If the spinner was
        // loaded it drops down; otherwise the picker screen opens (code 4). Both codes return the
        // client under "extra_local_id".
        if (Client.countActive(getContentResolver()) == 0) {
            openClientEditor();
        } else if (hasClientAdapter()) {
            clientSpinner.performClick();
        } else {
            Intent intent = new Intent(this, ClientPickerActivity.class);
            intent.putExtra("extra_enable_internal_client_selection", false);
            intent.putExtra("extra_title_res_id", R.string.choose_client);
            startActivityForResult(intent, 4);
        }
    }

    /**
     * Handler for the Date Picker row.
     * @param view The clicked element.
     */
    public void onClickDatePickerRow(View view) {
        onViewClicked(view);

        // Opens with the entity's current issue date; InvoiceEstimateDatePickerListener receives
        // the chosen date.
        DateUtils.showDatePicker(this,
                                 entity.getIssueDate(),
                                 new InvoiceEstimateDatePickerListener(this));
    }

    /**
     * Handle the More/Less toggle.
     * @param view The arrow button itself.
     */
    public void onClickMoreToggle(View view) {
        onViewClicked(view);

        // The state is read from the container's visibility, and the keyboard is hidden either way
        // so it does not cover the section that just changed.
        if (moreContainer.getVisibility() == View.GONE) {
            expandMoreSection();
        } else {
            collapseMoreSection();
        }
        AppUtils.hideKeyboard(this, view);
    }

    public void onClickNotes(View view) {
        onViewClicked(view);
        Intent intent = new Intent(this, TextEntryActivity.class);
        intent.putExtra("text", entity.getNotes());
        intent.putExtra("title", getString(R.string.notes));
        intent.putExtra("header_text", getString(R.string.notes_visible_to_client));
        // Request code 2 returns the edited text, which onActivityResult stores as the notes.
        startActivityForResult(intent, 2);
    }

    /**
     * Handle the results of the screens started from this one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Cancelled or failed results are ignored, so the entity keeps its previous values.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 3:
            case 4:
                // A missing extra gives -1. Reloading the spinner afterwards makes a newly created
                // client appear and be selected, since its id is now the entity's client id.
                selectEntity(result.getIntExtra("extra_local_id", -1));
                loadClientSpinner();
                break;
            case 5:
                // The chosen tax ids go to the open line dialog; applyTaxSelection only logs when
                // there is none.
                applyTaxSelection(result.getIntegerArrayListExtra("chosen_taxes"));
                break;
            case 6:
                saveEntity();
                break;
            // Code 1 returns text for the terms, which is stored with setTerms.
            case 1:
                entity.setTerms(result.getStringExtra("text"));
                this.termsView.setText(entity.getTerms());
                break;
            // Code 2 is the notes editor started in onClickNotes, and its text is stored as the
            // notes.
            case 2:
                entity.setNotes(result.getStringExtra("text"));
                this.notesView.setText(entity.getNotes());
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.invoice_estimate_edit_activity);

        // The intent's "id" wins, then the id kept by the base activity; -1 from both means a new
        // entity.
        int intentEntityId = getIntent().getIntExtra("id", -1);
        if (intentEntityId == -1) {
            // Fall back to the id kept by the base activity.
            intentEntityId = getSavedEntityId();
        }
        if (intentEntityId != -1) {
            this.entity = loadEntity(intentEntityId);
            hasSavedEntity = true;
        } else {
            this.entity = createEntity();
        }

        // The entity must exist before bindViews, because loadClientSpinner reads its client id.
        // bindViews must run before populateFields, which writes into the bound views.
        bindViews();
        populateFields();

        if (intentEntityId == -1) {
            // Runs only for new entities, after the default field values have been shown.
            initNewEntity();
        }
        // The watchers are attached only after populateFields, so its setText calls do not fire
        // them.
        numberEdit.addTextChangedListener(numberWatcher);
        poNumberEdit.addTextChangedListener(fieldWatcher);
        discountEdit.addTextChangedListener(fieldWatcher);

        getActionBarView().setTitleEnabled(false);

        // Subclasses can turn this on to show validation errors as soon as the screen opens.
        if (shouldValidateOnCreate()) {
            validateEntity();
        }
    }

    @Override
    protected void onDestroy() {
        closeClientCursor();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A dialog that is showing is dismissed but kept, so onResume shows it again. One that was
        // already closed is dropped so it does not come back.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            } else {
                dialog = null;
            }
        }
    }

    @Override
    protected void onResume() {
        if (getActionBarController() != null) {
            // The editing state is set before super.onResume runs.
            getActionBarController().setEditing(hasSavedEntity);
        }
        super.onResume();

        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    //=========================================================================
    //
    // Common editing infrastructure
    //

    private void populateFields() {

        // Without the spinner, the current client's display name goes into the plain text row
        // instead.
        if (!hasClientAdapter()) {
            if (entity.getClientId() != null) {
                Client client = Client.loadById(getContentResolver(), entity.getClientId());
                clientValue.setText(client.getDisplayName());
            }
        }

        dateText.setText(DateUtils.formatLongDate(entity.getIssueDate()));
        numberEdit.setText(entity.getNumber());
        poNumberEdit.setText(entity.getPoNumber());

        // A zero discount leaves the field empty rather than showing 0.
        if (BigDecimal.ZERO.compareTo(entity.getDiscountPercent()) != 0) {
            discountEdit.setText(entity.getDiscountPercent().toPlainString());
        }

        termsView.setText(entity.getTerms());
        notesView.setText(entity.getNotes());

        rebuildLineItems();
    }

    /**
     * Tells whether the company info screen should be shown before saving. This is the case when it wasn't shown in
     * the last 24 hours, one of the country, first name or last name fields is empty and the user is an admin.
     *
     * @return {boolean}
     */
    boolean shouldShowCompanyInfo() {

        // Millisecond timestamp; the default 0 means "never shown", which always passes the
        // 24-hour check below.
        long lastTimeShown = PreferenceManager.getDefaultSharedPreferences(this).getLong("COMPANY_INFO_LAST_SHOWN_KEY", 0);

        long secondsSinceLastShown = (new Date().getTime() - lastTimeShown) / 1000;
        // 86400 seconds is 24 hours: for example, if the screen was shown 3600 seconds ago this
        // returns false without touching settings.
        if (secondsSinceLastShown < 86400L) {
            return false;
        }

        SystemSettings systemSettings = SystemSettings.load(getContentResolver());
        Staff s = getSession().getStaff();
        List<String> fields = new ArrayList<String>();
        fields.add(systemSettings.getCountry());
        fields.add(s.getFirstName());
        fields.add(s.getLastName());

        // True only for an admin session where the country, first name or last name is null or the
        // empty string.
        return (fields.contains(null) || fields.contains("")) && getSession().isAdmin();

    }

    protected void bindViews() {
        clientSection = (ViewGroup) findViewById(R.id.client_section);
        clientSpinner = (Spinner) findViewById(R.id.client_spinner);
        clientRow = findViewById(R.id.client_row);
        clientValue = (TextView) findViewById(R.id.client_value);
        dateText = (TextView) findViewById(R.id.date);
        ((TextView) findViewById(R.id.date_picker_label)).setText(getString(R.string.date_of_issue));
        numberEdit = (EditText) findViewById(R.id.number);
        poNumberEdit = (EditText) findViewById(R.id.po_number);
        discountEdit = (PrefixSuffixEditText) findViewById(R.id.discount);
        numberRow = (ViewGroup) findViewById(R.id.number_invoice_row);
        poNumberContainer = (ViewGroup) findViewById(R.id.po_number_container);
        discountContainer = (ViewGroup) findViewById(R.id.discount_container);
        lineItemsSection = (ViewGroup) findViewById(R.id.section_line_items);
        addLineEmpty = findViewById(R.id.add_line_empty);
        addLineEmptySpinner = (Spinner) findViewById(R.id.add_line_empty_spinner);
        addLineRow = findViewById(R.id.add_line);
        addLineSpinner = (Spinner) findViewById(R.id.add_line_spinner);
        termsView = (TextView) findViewById(R.id.terms);
        notesView = (TextView) findViewById(R.id.notes);
        moreToggleArrow = (ImageButton) findViewById(R.id.more_toggle_arrow);
        moreContainer = findViewById(R.id.more_container);
        moreToggleText = (TextView) findViewById(R.id.more_toggle_text);
        invoiceDetailsHeader = (TextView) findViewById(R.id.invoice_details_header);
        subtotalView = (TextView) findViewById(R.id.subtotal);
        discountRow = findViewById(R.id.discount_row);
        discountLabel = (FreshTextView) findViewById(R.id.discount_label);
        discountAmount = (FreshTextView) findViewById(R.id.discount_amount);
        discountDivider = findViewById(R.id.discount_divider);
        taxLabel = (TextView) findViewById(R.id.tax_label);
        taxTotal = (TextView) findViewById(R.id.tax_total);
        balanceView = (TextView) findViewById(R.id.balance);
        balanceLabel = (TextView) findViewById(R.id.balance_label);

        enableLayoutTransition();

        // Determine if we should enable the Client spinner.
        if (Client.countActive(getContentResolver()) <= 30) {
            loadClientSpinner();
        }

        setupAddLineSpinners();
    }

    protected abstract InvoiceEstimateBase loadEntity(int entityId);
    protected abstract InvoiceEstimateBase createEntity();
    protected abstract void initNewEntity();

    /**
     * Checks run in order: client present, number present, number format, number uniqueness. The
     * first failure shows an error, marks and focuses the field, and returns false. For number
     * errors it expands the More section first.
     */
    protected boolean validateEntity() {

        if (entity.getClientId() == null) {
            showError(getString(R.string.client_is_required));
            clientValue.setError(getString(R.string.client_is_required), errorIcon);
            clientValue.requestFocus();
            return false;
        }

        final String invoiceNumber = entity.getNumber();
        if (!TextUtils.isEmpty(invoiceNumber)) {
            if (!InvoiceEstimateBase.isValidNumber(invoiceNumber)) {
                int msgId = (entity instanceof Invoice)
                        ? R.string.invoice_number_is_not_valid
                        : R.string.estimate_number_is_not_valid;

                showError(getString(msgId));
                expandMoreSection();
                numberEdit.setError(getString(msgId), errorIcon);
                numberEdit.requestFocus();
                return false;
            }
            // Uniqueness is checked through the content resolver only after the format check
            // passes.
            if (entity.isNumberTaken(getContentResolver())) {
                int msgId = (entity instanceof Invoice)
                        ? R.string.invoice_number_not_unique
                        : R.string.estimate_number_not_unique;

                showError(getString(msgId));
                expandMoreSection();
                numberEdit.setError(getString(msgId), errorIcon);
                numberEdit.requestFocus();
                return false;
            }
        } else {
            // Invoice/Estimate numbers can't be empty.
            int msgId = (entity instanceof Invoice)
                    ? R.string.invoice_number_cannot_be_empty
                    : R.string.estimate_number_cannot_be_empty;

            showError(getString(msgId));
            expandMoreSection();
            numberEdit.setError(getString(msgId), errorIcon);
            numberEdit.requestFocus();
            return false;
        }
        return true;
    }

    protected void expandMoreSection() {
        moreToggleText.setText(R.string.less);
        moreToggleArrow.setImageResource(R.drawable.caret_white_up);
        moreContainer.setVisibility(View.VISIBLE);
        invoiceDetailsHeader.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the client by id and sets it on the entity. The rows are then rebuilt from the updated
     * entity, and the client-required error from validateEntity is cleared along with its icon.
     */
    protected void selectEntity(int clientId) {
        entity.setClient(Client.loadById(getContentResolver(), Integer.valueOf(clientId)));
        rebuildLineItems();
        clientValue.setError(null, null);
        clientValue.setCompoundDrawables(null, null, null, null);
        clientValue.setText(entity.getOrganization());
    }

    /**
     * Any open dialog is dismissed first, so only one line dialog exists at a time. The remove
     * listener is bound to this row so removeLineItem can drop its view.
     */
    final void editLineItem(LineItemRowView lineItemRowView, Line line) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new AddLineDialog(this,
                                   line,
                                   entity.getCurrencyCode(),
                                   new InvoiceEstimateLineRemoveListener(this, lineItemRowView));
        dialog.setSaveListener(dialogListener);
        dialog.show();
    }

    /**
     * The line is deleted through the content resolver before its view is removed. The add-line
     * rows and totals are then refreshed, so removing the last row brings back the empty "Add
     * Time/Item" row.
     */
    void removeLineItem(LineItemRowView lineItem, Line line) {
            // Delete the line
            entity.removeLine(getContentResolver(), line);

            // Remove the view
            LinearLayout parent = (LinearLayout) lineItem.getParent();
            parent.removeView(lineItem);

            updateAddLineVisibility();
            updateTotals();
    }

    private void applyTaxSelection(ArrayList<Integer> taxes) {
        if (dialog != null) {
            dialog.loadTaxes(taxes);
        } else {
            // Tax results can arrive after onPause has dropped a closed dialog; they are logged
            // and discarded.
            FreshLog.logError("Got taxes back from TaxPickerActivity, but no dialog is set");
        }
    }

    /**
     * Builds each dropdown row fresh and collapses row 2 to zero height, so the blank resting
     * entry is never visible in the open list.
     */
    private static class LineTypeAdapter extends SimpleAdapter {
        public LineTypeAdapter(Context context,
                List<? extends Map<String, ?>> data,
                int resource, String[] from, int[] to) {

            super(context, data, resource, from, to);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (position != 2) {
                // A null convertView stops a recycled, collapsed row 2 view from being reused for
                // a real entry.
                return super.getDropDownView(position, null, parent);
            } else {
                // Collapse the height of the empty item
                View view = super.getDropDownView(position, null, parent);

                view.setPadding(0, 0, 0, 0);
                final TextView title = (TextView) view.findViewById(R.id.title);
                title.setHeight(0);
                final TextView description = (TextView) view.findViewById(R.id.description);
                description.setHeight(0);

                return view;
            }
        }
    }

    /**
     * Opens the line dialog for Time (index 0) or Item (index 1) and ignores the blank entry at
     * index 2.
     */
    private class TypeSelectionListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position == 2) {
                // Ignore this one.  It is both the select-add-line prompt and the fake
                // empty item at the end of the list.
                return;
            } else if (position == 0) {
                // Add Time
                showLineDialog("Time");
            } else {
                // Add Item
                showLineDialog("Item");
            }
            // Resetting to the blank entry makes choosing the same type again fire a new selection
            // and keeps the closed spinner empty.
            parent.setSelection(2);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Any open dialog is dismissed and replaced, so only one line dialog exists at a time. The new
     * dialog shares dialogListener with the edit dialog, and its add listener puts the new line
     * into the entity.
     */
    private void showLineDialog(String type) {
        // Check for currently shown dialog to dismiss it.
        if (dialog != null) {
            dialog.dismiss();
        }

        dialog = new AddLineDialog(this, type, entity.getCurrencyCode(),
                new InvoiceEstimateLineAddListener(this));
        dialog.setSaveListener(dialogListener);
        dialog.show();
    }

    @Override
    public boolean onActionItemClicked(View view) {
        // Each branch ends in goBack, goToCompanyInfo or saveEntity; true is returned even for ids
        // not listed.
        onViewClicked(view);

        switch (view.getId()) {

            case R.id.home:
                goBack();
                break;

            case R.id.next:
                goToCompanyInfo();
                break;

            case R.id.menu_save:
                saveEntity();
                break;


        }
        return true;
    }
}
