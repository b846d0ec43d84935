/*
 * Shows a dialog for adding a new line or editing an existing one, in one of two modes: lines of
 * type "Time" choose from saved tasks, and all other lines choose from saved items. onCreate sets
 * the title and buttons, then initViews fills the spinner from the content provider and, when
 * editing, fills the fields from the line. Choosing an entry copies its description, rate and, for
 * items, quantity and taxes into the fields, and a text watcher keeps the total current. save()
 * copies the fields onto the line, first storing a new task or item when a name was typed instead,
 * and then hands the line to the listener.
 */
package com.evvivel.android.view;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.model.Item;
import com.evvivel.android.model.Line;
import com.evvivel.android.model.Tax;
import com.evvivel.android.model.Task;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.AppUtils;
import com.evvivel.android.util.CurrencyUtils;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.util.MoneyFormatter;

import app.adapters.NothingSelectedSpinnerAdapter;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;

public class AddLineDialog extends MessageDialog implements TextWatcher, AdapterView.OnItemSelectedListener {

    private static final String logTag = FreshLog.tagFor(AddLineDialog.class);
    private Line line;
    /**
     * Set once a spinner choice may overwrite the fields. While it is false, the first choice only
     * sets it, so an edited line's own values survive the selection that initViews makes from the
     * line's name.
     */
    private boolean initialized;
    private TextView taxesView;
    private TextView totalView;
    private EditText nameEdit;
    private EditText descriptionEdit;
    private PrefixSuffixEditText rateEdit;
    private PrefixSuffixEditText hoursEdit;
    private Spinner spinner;
    private OnLineSavedListener lineListener;
    private OnSaveListener saveListener;
    private String lineType;
    /**
     * These run parallel to the spinner names, offset by one when creating because the create
     * entry takes the first name slot. Only one of the two arrays is loaded, depending on the line
     * type.
     */
    private Item[] items;
    private Task[] tasks;
    private String currency;
    private Context appContext;
    private Task selectedTask;
    private Item selectedItem;
    /**
     * Tax ids from the last loadTaxes call, kept in order; createNewLine copies the first two onto
     * a new item.
     */
    private ArrayList<Integer> taxIds;
    /**
     * True from the first constructor and false from the editing one; it decides whether there is
     * a create entry, which titles are shown and the index offset.
     */
    private boolean creating;

    /**
     * Starts a dialog for a new line. The theme follows the type string, and the Line object
     * itself is only created in initViews.
     */
    public AddLineDialog(Context context, String lineType, String currency, OnLineSavedListener onLineAddedListener) {
        super(context, "Time".equals(lineType) ? R.style.CustomTitleDialog : R.style.CustomBoxesTitleDialog);
        appContext = context;
        this.lineType = lineType;
        this.currency = currency;
        lineListener = onLineAddedListener;
        creating = true;
    }

    /**
     * Loads items sorted by name into items and returns their names for the spinner. When
     * creating, the array gets one extra slot, so three items give four names, with the create
     * label first.
     */
    private String[] loadItemNames() {
        String sortOrder = "name asc";
        String[] selectionArgs = null;
        String selection = "folder = 'active' OR folder = 'archived' ";
        // if we have a name, then we should display the item even if it's been archived
        if (line != null && line.getName() != null) {
            // The name is passed as a bound selection argument rather than joined into the
            // selection text.
            selection += "OR name = ?";
            selectionArgs = new String[]{line.getName()};
        }
        Cursor cursor = getContext().getContentResolver().query(EvvivelContract.Item.CONTENT_URI, null, selection, selectionArgs, sortOrder);
        // The cursor is closed in finally even if parsing the rows throws.
        try {
            items = Item.fromCursor(cursor);
        } finally {
            cursor.close();
        }
        String[] names = new String[isCreating() ? items.length + 1 : items.length];
        int i = 0;
        if (isCreating()) {
            names[0] = getContext().getString(R.string.create_new_item_ellipsis);
            i++;
        }
        for (Item item : items) {
            names[i++] = item.getName();
        }
        return names;
    }

    /**
     * Follows the same layout as loadItemNames, but for every task, with no folder filter.
     */
    private String[] loadTaskNames() {
        String sortOrder = "name asc";
        Cursor cursor = getContext().getContentResolver().query(EvvivelContract.Task.CONTENT_URI, null, null, null, sortOrder);
        try {
            tasks = Task.fromCursorArray(cursor);
        } finally {
            cursor.close();
        }
        String[] names = new String[isCreating() ? tasks.length + 1 : tasks.length];
        int i = 0;
        if (isCreating()) {
            names[0] = getContext().getString(R.string.create_new_task_ellipsis);
            i++;
        }
        for (Task task : tasks) {
            names[i++] = task.getName();
        }
        return names;
    }

    /**
     * Needs the content view that onCreate has already set. The watchers on rate and hours are
     * added only at the end, so text set here from an edited line does not reach updateTotal
     * through them, and updateTotal is called directly instead.
     */
    private void initViews() {
        setupSpinner();
        nameEdit = (EditText) findViewById(R.id.name);
        descriptionEdit = (EditText) findViewById(R.id.detail);
        rateEdit = (PrefixSuffixEditText) findViewById(R.id.task_rate);
        // Time lines show a currency per-hour suffix on the rate; the item branch below replaces
        // it with a currency prefix.
        rateEdit.setSuffix(appContext.getString(R.string.symbol_per_hour, CurrencyUtils.getCurrencySymbol(currency)));
        hoursEdit = (PrefixSuffixEditText) findViewById(R.id.hours);
        taxesView = (TextView) findViewById(R.id.taxes);
        totalView = (TextView) findViewById(R.id.total);
        findViewById(R.id.tax_row).setOnClickListener(new ButtonClickListener(this));
        // item lines use cost/quantity hints and no per-hour suffix
        if (isTimeLine()) {
            nameEdit.setHint(R.string.task);
        } else {
            nameEdit.setHint(R.string.item);
            descriptionEdit.setHint(R.string.description);
            rateEdit.setHint(R.string.cost);
            rateEdit.setPrefix(CurrencyUtils.getCurrencySymbol(currency));
            rateEdit.setSuffix(null);
            hoursEdit.setHint(R.string.quantity);
            hoursEdit.setSuffix(null);
        }
        // When editing, this selects the spinner row that matches the line's name and copies the
        // stored values. When creating, it starts from an empty Line and marks initialized, since
        // there are no stored values to protect.
        if (line != null) {
            int spinnerPosition = ((NothingSelectedSpinnerAdapter)spinner.getAdapter()).getSpinnerPosition(line.getName());
            spinner.setSelection(spinnerPosition);
            nameEdit.setText(line.getName());
            descriptionEdit.setText(line.getDescription());
            rateEdit.setText(MoneyFormatter.formatAmount(line.getUnitCost()));
            hoursEdit.setText(line.getQuantity().toPlainString());
            updateTotal();
            updateTaxText();
        } else {
            line = new Line();
            initialized = true;
        }
        rateEdit.addTextChangedListener(this);
        hoursEdit.addTextChangedListener(this);
    }

    /**
     * Wraps the names in NothingSelectedSpinnerAdapter under the task or item label. The spinner
     * is disabled only when the list is empty, which can happen only when editing and nothing is
     * stored.
     */
    private void setupSpinner() {
        int spinnerLabelResId;
        String[] names;
        if (isTimeLine()) {
            names = loadTaskNames();
            spinnerLabelResId = R.string.task;
        } else {
            names = loadItemNames();
            spinnerLabelResId = R.string.item;
        }
        spinner = (Spinner) findViewById(R.id.spinner);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getContext(), R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        NothingSelectedSpinnerAdapter spinnerArrayAdapter = new NothingSelectedSpinnerAdapter(adapter, spinnerLabelResId, spinner);
        spinnerArrayAdapter.setBoldFirstItem(isCreating());
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setEnabled(names != null && names.length > 0);
        // Set here, before initViews calls setSelection, so that selection reaches onItemSelected.
        spinner.setOnItemSelectedListener(this);
    }

    private boolean isCreating() {
        return creating;
    }

    private boolean isTimeLine() {
        return "Time".equals(lineType);
    }

    /**
     * With a task or item chosen, the line takes its name; otherwise the typed name is used and
     * createNewLine stores a new task or item first. Either way the values in the fields, not the
     * chosen entry's values, go onto the line, and calculateAmount runs before the listener sees
     * it.
     */
    final void save() {
        String description = descriptionEdit.getText().toString();
        BigDecimal unitPrice = rateEdit.getAmount();
        BigDecimal quantity = hoursEdit.getAmount();
        String lineName = null;
        if (selectedTask != null || selectedItem != null) {
            if (selectedTask != null) {
                lineName = selectedTask.getName();
            } else {
                lineName = selectedItem.getName();
            }
        } else {
            lineName = nameEdit.getText().toString();
            createNewLine(lineName, description, unitPrice, quantity);
        }
        line.setName(lineName);
        line.setDescription(description);
        line.setUnitCost(unitPrice);
        line.setQuantity(quantity);
        line.setType(lineType);
        line.calculateAmount();
        if (lineListener != null) {
            lineListener.onLineSaved(line);
        }
    }

    /**
     * Copies the chosen item into the fields once initialized. Its tax ids go to loadTaxes in
     * tax1-then-tax2 order with nulls skipped, so an item with only tax2 set yields a one-entry
     * list.
     */
    private void populateFromItem() {
        if (initialized) {
            descriptionEdit.setText(selectedItem.getDescription());
            // The rate is rounded to cents before display, while the quantity is shown as stored.
            rateEdit.setText(MoneyFormatter.roundToCents(selectedItem.getUnitCost()).toPlainString());
            hoursEdit.setText(selectedItem.getQuantity().toPlainString());
            updateTotal();
            ArrayList<Integer> itemTaxIds = new ArrayList<Integer>(2);
            if (selectedItem.getTax1Id() != null) {
                itemTaxIds.add(selectedItem.getTax1Id());
            }

            if (selectedItem.getTax2Id() != null) {
                itemTaxIds.add(selectedItem.getTax2Id());
            }
            loadTaxes(itemTaxIds);
        } else {
            initialized = true;
        }
    }

    /**
     * Tasks carry only a description and a rate; hours and taxes are left as they are.
     */
    private void populateFromTask() {
        if (initialized) {
            descriptionEdit.setText(selectedTask.getDescription());
            rateEdit.setText(MoneyFormatter.roundToCents(selectedTask.getRate()).toPlainString());
            updateTotal();
        } else {
            initialized = true;
        }
    }

    /**
     * Joins the non-empty tax names with a comma, so "GST" and "PST" give "GST, PST", and either
     * name alone is shown by itself.
     */
    private void updateTaxText() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(line.getTax1Name())) {
            builder.append(line.getTax1Name());
        }
        if (!TextUtils.isEmpty(line.getTax2Name())) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(line.getTax2Name());
        }
        taxesView.setText(builder);
    }

    /**
     * Shows rate times quantity rounded to 16 significant digits (DECIMAL64), formatted in the
     * dialog's currency; for example, 12.50 and 3 give 37.50 before formatting.
     */
    private void updateTotal() {
        BigDecimal newCost = rateEdit.getAmount();
        BigDecimal newQuantity = hoursEdit.getAmount();
        totalView.setText(CurrencyUtils.formatCurrency(newCost.multiply(newQuantity, MathContext.DECIMAL64), currency));
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateTotal();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * The title and buttons must be configured before super.onCreate, because MessageDialog binds
     * its buttons there from the stored settings. setContentView after that puts the form into the
     * dialog's container, which initViews then searches.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int titleId;
        int buttonText;
        if (isTimeLine()) {
            titleId = isCreating() ? R.string.add_task : R.string.edit_task;
            buttonText = isCreating() ? R.string.add_line : R.string.update_task;
        } else {
            titleId = isCreating() ? R.string.add_item : R.string.edit_item;
            buttonText = isCreating() ? R.string.add_line: R.string.update_item;
        }
        setTitle(titleId);
        setPositiveButton(getContext().getString(buttonText), new OkClickListener(this));
        setNegativeButton(getContext().getString(R.string.cancel), new AddLineCancelListener(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_line_modal);
        initViews();
    }

    /**
     * Position 0 is ignored. When creating, position 1 is the create entry: the name field
     * replaces the spinner, and all fields and choices are cleared. Any other position chooses an
     * entry, using id as an index into names; with the create entry in front, id 3 maps to
     * tasks[2] or items[2].
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int createTitleId;
        int acceptTitleId;
        if (isTimeLine()) {
            createTitleId = R.string.create_task;
            acceptTitleId = isCreating() ? R.string.add_task: R.string.edit_task;
        } else {
            createTitleId = R.string.create_item;
            acceptTitleId = isCreating() ? R.string.add_item: R.string.edit_item;
        }
        if (isCreating() && position == 1) {
            nameEdit.setVisibility(View.VISIBLE);
            nameEdit.requestFocus();
            AppUtils.showKeyboard(appContext, nameEdit);
            spinner.setVisibility(View.GONE);

            // Clearing both choices makes save() take the typed name and store a new entry.
            selectedTask = null;
            selectedItem = null;

            nameEdit.setText("");
            descriptionEdit.setText("");
            rateEdit.setText("");
            hoursEdit.setText("");
            taxesView.setText("");

            setTitle(createTitleId);
        } else if (position != 0) {
            nameEdit.setVisibility(View.GONE);
            spinner.setVisibility(View.VISIBLE);
            if (isTimeLine()) {
                selectedTask = isCreating() ? tasks[(int) id-1] : tasks[(int) id];
                populateFromTask();
            } else {
                selectedItem = isCreating() ? items[(int) id-1] : items[(int) id];
                populateFromItem();
            }
            setTitle(acceptTitleId);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    public void setSaveListener(OnSaveListener saveListener) {
        this.saveListener = saveListener;
    }

    /**
     * Passes the line as it stands to saveListener, without copying the field values the way
     * save() does.
     */
    public void onSaveClicked(View view) {
        if (saveListener != null) {
            saveListener.onSave(line);
        }
    }

    /**
     * Looks the ids up, remembers them for createNewLine and writes the taxes onto the line. The
     * map size picks the case: none clears both taxes, one fills tax1 from the first id, and two
     * or more fill tax1 and tax2 from the first two ids, with the compound flag taken from the
     * second tax.
     */
    public void loadTaxes(ArrayList<Integer> taxIds) {
        SparseArray<Tax> taxMap = Tax.queryMapByIds(getContext().getContentResolver(), taxIds);
        this.taxIds = taxIds;
        if (taxMap.size() == 0) {
            updateLine(null, null, null, null, false);
        } else {
            if (taxMap.size() == 1) {
                Tax tax1 = taxMap.get(taxIds.get(0));
                updateLine(tax1.getName(), tax1.getRate(), null, null, false);
            } else {
                Tax tax1 = taxMap.get(taxIds.get(0));
                Tax tax2 = taxMap.get(taxIds.get(1));
                boolean compoundTax = tax2.getCompound();
                updateLine(tax1.getName(), tax1.getRate(), tax2.getName(), tax2.getRate(), compoundTax);
            }
        }
    }

    /**
     * Overwrites all five tax fields, so passing nulls clears any earlier taxes, and then
     * refreshes the label.
     */
    private void updateLine(String tax1Name, BigDecimal tax1Rate, String tax2Name, BigDecimal tax2Rate, boolean compoundTax) {
        line.setTax1Name(tax1Name);
        line.setTax1Percent(tax1Rate);
        line.setTax2Name(tax2Name);
        line.setTax2Percent(tax2Rate);
        line.setCompoundTax(compoundTax);
        updateTaxText();
    }

    /**
     * Does nothing for an empty name. Otherwise it stores, through the content resolver, either a
     * new task (name, description, rate) or a new active item (also quantity and up to two tax ids
     * from the last loadTaxes).
     */
    private void createNewLine(String lineName, String description, BigDecimal unitPrice, BigDecimal quantity) {
        if (!TextUtils.isEmpty(lineName)) {
            if (isTimeLine()) {
                Task task = new Task();
                task.setName(lineName);
                task.setDescription(description);
                task.setRate(unitPrice);
                task.save(getContext().getContentResolver());
            } else {
                Item item = new Item();
                item.setName(lineName);
                item.setDescription(description);
                item.setUnitCost(unitPrice);
                item.setQuantity(quantity);
                item.setFolder("active");
                if (taxIds != null) {
                    if (taxIds.size() > 0) {
                        item.setTax1Id(taxIds.get(0));
                    }
                    if (taxIds.size() > 1) {
                        item.setTax2Id(taxIds.get(1));
                    }
                }
                item.save(getContext().getContentResolver());
            }
        }
    }

    /**
     * Opens the dialog on an existing line. The type and theme come from the line, creating is
     * cleared, and the same line object is changed in place when saved.
     */
    public AddLineDialog(Context context, Line line, String currency, OnLineSavedListener onLineAddedListener) {
        this(context, line.getType(), currency, onLineAddedListener);
        appContext = context;
        this.line = line;
        creating = false;
    }

    /**
     * Receives the line from onSaveClicked.
     */
    public interface OnSaveListener {
        public void onSave(Line line);
    }

    /**
     * Receives the line from save() after its amount is calculated.
     */
    public interface OnLineSavedListener {
        public void onLineSaved(Line line);
    }
}
