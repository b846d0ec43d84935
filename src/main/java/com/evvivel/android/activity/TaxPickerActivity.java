/*
 * Lets the user pick at most two saved taxes, in order, and returns their ids to the calling
 * activity. onCreate queries the non-deleted taxes from the content provider and builds one TaxRow
 * per tax. It preselects rows whose names match the "tax1_name" and "tax2_name" extras. Row clicks
 * go through onClick, which edits selectedTaxIds and then calls updateRowStates to repaint every
 * row's clickability, colour, check state and position label from that list. selectedTaxIds is the
 * shared state: its order gives the 1 and 2 labels, and the done item returns it as
 * "chosen_taxes".
 */
package com.evvivel.android.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.model.SystemSettings;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.DecimalSeparators;
import com.evvivel.android.view.MessageDialog;

import java.util.ArrayList;
import java.util.HashSet;

public class TaxPickerActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout            taxList;
    /**
     * Ids of the selected taxes in position order: index 0 is labelled tax 1 and index 1 tax 2.
     * onClick keeps it at two entries or fewer.
     */
    private ArrayList<Integer>      selectedTaxIds;
    private ArrayList<TaxRow>       taxRows;
    /**
     * Raw tax names, without rate, of every row added through registerRow.
     */
    HashSet<String>                 taxNames;
    /**
     * Overwritten for each cursor row in onCreate, so after loading it holds the compound flag of
     * the last saved tax read. updateCompoundVisibility reads it.
     */
    private boolean                 compoundTax;
    /**
     * Decides whether the add-tax dialog shows its compound tax option. It stays false unless the
     * settings are Canadian.
     */
    private boolean                 compoundRowVisible;

    /**
     * Row view inflated from tax_picker_row. It keeps its own selected flag alongside the checkbox
     * by overriding View's isSelected and setSelected.
     */
    private class TaxRow extends LinearLayout implements View.OnClickListener{
        private CheckBox  checkBox;
        private boolean   selected;
        private int       taxId;
        private String    taxName;
        private TextView  nameView;
        private TextView  labelView;
        private boolean   compound;
        private String    labelText;

        public TaxRow(Context context, AttributeSet set){
            super(context, set);
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            layoutInflater.inflate(R.layout.tax_picker_row, this);
            nameView = (TextView) findViewById(R.id.tax_name);
            labelView = (TextView) findViewById(R.id.tax_label);
            checkBox =(CheckBox)findViewById(R.id.tax_selected);
            checkBox.setOnClickListener(this);
        }

        /**
         * Reads the activity's selectedTaxIds. For example, with 0 selected a compound row gives
         * false and a plain row gives true; with 1 selected any row gives true; with 2 selected
         * every row gives false.
         */
        public boolean isSelectable(){
            // compound tax is a special case
            int numSelected = selectedTaxIds.size();
            return (numSelected < 2
                    && !(isCompound() && numSelected == 0));
        }

        @Override
        public boolean isSelected(){
            return selected;
        }

        /**
         * A checkbox click is forwarded as performClick on the row, so the activity's row listener
         * does the toggle. updateRowStates then sets the checkbox to the list's state.
         */
        @Override
        public void onClick(View v) {
            onViewClicked(v);
            if(v.getId() == checkBox.getId()){
                this.performClick();
            }

        }

        /**
         * Overrides View.setSelected so the flag and the checkbox always change together.
         */
        @Override
        public void setSelected( boolean selected ){
            this.selected = selected;
            checkBox.setChecked(selected);
        }

        public void setCompound( boolean compound ){
            this.compound = compound;
        }

        /**
         * Returns the tax id corresponding to this row.
         */
        public int getTaxId(){
            return taxId;
        }

        public void setTaxName( String taxName ){
            this.taxName = taxName;
            nameView.setText(taxName);
        }

        public void setTaxId( int taxId ){
            this.taxId = taxId;
        }

        void setLabel( String labelText ){
            this.labelText = labelText;
            labelView.setText(labelText);
        }

        public boolean isCompound(){
            return compound;
        }
    }

    /**
     * Only two taxes can be selected (including the compound tax).
     * Unselected rows are disabled once two taxes are selected, and an unselected
     * compound tax row is also disabled while no tax is selected.
     */
    private void updateRowStates(){
        // selectCompound is true at 0 or 2 selections. At 2 every unselected row is disabled
        // anyway, so the compound clause only matters at 0. For example, with [5] selected, an
        // unselected compound row 7 has selectCompound false and twoSelected false, so it stays
        // clickable.
        int numSelected = selectedTaxIds.size();
        boolean twoSelected = (numSelected == 2);
        boolean selectCompound = (numSelected == 0 || numSelected == 2);
        for(TaxRow row : taxRows){
            Integer taxId = row.getTaxId();
            boolean isSelected = selectedTaxIds.contains(taxId);
            // disable the row.
            if((row.isCompound() && selectCompound && !isSelected)
                    || (twoSelected && !isSelected)){
                // if there are two taxes or the row to be disabled is compound and there are none
                row.checkBox.setClickable(false);
                row.nameView.setTextColor(
                        getResources().getColor(R.color.aad_inactive_button_text));
            } else {
                // otherwise it's just clickable
                row.checkBox.setClickable(true);
                row.nameView.setTextColor(
                        getResources().getColor(R.color.main_text_color));
            }
            // Update the label and selection
            if (selectedTaxIds.contains(taxId)) {
                row.setSelected(true);
                row.setLabel(getResources().getString(R.string.tax_label_format,
                        selectedTaxIds.indexOf(taxId) + 1));
            } else {
                // deselect the unselected rows
                row.setSelected(false);
                // remove the tax number from unselected rows
                row.setLabel("");
            }
        }
    }

    private void setupActionBar(){
        ActionBar bar = getActionBar();
        bar.setIcon(R.drawable.evvivel_leaf);
        bar.setTitle(R.string.add_taxes);
        bar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Outside Canadian settings compoundRowVisible keeps its current value. Inside them it is true
     * for the Quebec or PEI province strings, or when the last loaded tax was compound.
     */
    private void updateCompoundVisibility(){
        if ( EvviVelApplication.getInstance().getSettings().isCanadian() ){
            String province = SystemSettings.queryProvince(getContentResolver());
            compoundRowVisible = (getResources().getString(R.string.quebec).equals(province)
                    || getResources().getString(R.string.pei).equals(province)
                    || compoundTax);
        }
    }

    private void showAddTaxDialog(){
        MessageDialog dialog = new MessageDialog(this, R.style.CustomTaxTitleDialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.new_tax_dialog, null);
        // onCreate calls updateCompoundVisibility before it can open this dialog, so the flag is
        // already settled on that path.
        if ( !compoundRowVisible ){
            contentView.findViewById(R.id.compound_tax_row).setVisibility(View.GONE);
        }
        dialog.setContentView(contentView);
        dialog.setTitle(R.string.add_tax);
        dialog.setPositiveButton(getString(R.string.add_tax), new AddTaxClickListener(this, contentView));
        dialog.setNegativeButton(getString(R.string.cancel), new TaxPickerDismissListener(this));
        dialog.show();
    }
    /**
     * Returns the first tax row with the corresponding tax id, or null if there is none.
     */
    private TaxRow findRowById(int id){
        for(TaxRow row : taxRows){
            if(row.getTaxId() == id){
                return row;
            }
        }
        return null;
    }
    /**
     * Opens the add tax dialog.
     * @param v clicked view
     */
    public void addTax( View v ) {
        onViewClicked(v);
        showAddTaxDialog();
    }

    /**
     * For example, with [3, 8] selected where 8 is compound, deselecting 3 leaves [8]. Because the
     * only remaining entry is compound, the size-one check then empties the list. With nothing
     * selected, clicking a compound row adds nothing.
     */
    @Override
    public void onClick( View v ){
        onViewClicked(v);
        TaxRow row = (TaxRow) v;
        boolean selectCompound = (row.isCompound() && selectedTaxIds.size() == 0);
        // can select if only one has been selected.
        if(row.isSelected()){
            // The cast selects List.remove(Object), removing the id value rather than the element
            // at that index.
            selectedTaxIds.remove((Integer) row.getTaxId());
        } else if(selectedTaxIds.size() < 2 && !(selectCompound)){
            selectedTaxIds.add(Integer.valueOf(row.getTaxId()));
        }
        if(selectedTaxIds.size() == 1){
            // This means we deselected the other tax while the compound tax was selected.
            TaxRow singleRow = findRowById(selectedTaxIds.get(0));
            if(singleRow.isCompound()){
                // Here remove(int) is intended: it drops the single entry at index 0.
                selectedTaxIds.remove(0);
            }
        }
        updateRowStates();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ){
        super.onCreate(savedInstanceState);
        selectedTaxIds = new ArrayList<Integer>();
        taxRows = new ArrayList<TaxRow>();
        taxNames = new HashSet<String>();
        setContentView(R.layout.tax_picker);
        TextView totalSelected = (TextView)findViewById(R.id.taxExpenseText);
        totalSelected.setVisibility(View.VISIBLE);
        totalSelected.setText(R.string.tax_picker_line1);
        taxList = (LinearLayout)findViewById(R.id.tax_list);
        // Rows whose state_delete is 1 are excluded. SQLite's IS NOT also keeps rows where
        // state_delete is NULL.
        Cursor taxCursor = getContentResolver().query(
                EvvivelContract.Tax.CONTENT_URI,
                null,
                "state_delete IS NOT ?",
                new String[]{"1"},
                null);
        Bundle extras = getIntent().getExtras();
        String invoice_tax1 = extras.getString("tax1_name");
        String invoice_tax2 = extras.getString("tax2_name");
        boolean loadEmptyTaxes = true;
        // "invoice." or "estimate." appends the matching word. A missing taxType means an expense,
        // and any other value appends nothing.
        String t = extras.getString("taxType");
        if(t != null){
            if(t.equals("invoice.")){
                totalSelected.append(" invoice.");
            } else if(t.equals("estimate.")){
                totalSelected.append(" estimate.");
            }
        }else{
            totalSelected.append(" expense.");
        }
        if(taxCursor.moveToFirst()){
            loadEmptyTaxes = false;
            do{
                int id = taxCursor.getInt(taxCursor.getColumnIndex("_id"));
                String taxName = taxCursor.getString(taxCursor.getColumnIndex("name"));
                String taxRate = taxCursor.getString(taxCursor.getColumnIndex("rate"));
                // Updated for each row, so only the last row's value survives the loop.
                compoundTax = (taxCursor.getInt(taxCursor.getColumnIndex("compound")) == 1);
                addSavedTaxRow(id, taxName, taxRate, compoundTax, invoice_tax1, invoice_tax2);
            }while(taxCursor.moveToNext());
        } else {
            taxList.setVisibility(View.GONE);
        }
        taxCursor.close();
        // Repaints the initial state once all rows exist. With two preselected, every other row is
        // disabled; with none preselected, compound rows are disabled.
        for(TaxRow row: taxRows){
            // disable rows that cannot be selected.
            if(!selectedTaxIds.contains(row.getTaxId()) && !row.isSelectable()){
                row.checkBox.setClickable(false);
                row.nameView.setTextColor(getResources().getColor(R.color.aad_inactive_button_text));
            }
        }
        errorIcon = getResources().getDrawable(R.drawable.ic_exclamation_red);
        // Bounds use the intrinsic width and the minimum height.
        errorIcon.setBounds(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getMinimumHeight());
        setupActionBar();
        // Must run after the cursor loop, which sets compoundTax, and before showAddTaxDialog,
        // which reads compoundRowVisible.
        updateCompoundVisibility();

        if (loadEmptyTaxes) {
            showAddTaxDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_menu, menu);
        final MenuItem done = menu.findItem(R.id.done);
        // The done item uses a custom action view, so its clicks go through a listener that is
        // given the item.
        done.getActionView().setOnClickListener(new TaxPickerMenuClickListener(this, done));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onMenuItemPrepared(item);
        switch(item.getItemId()){
        // The extra carries the ids in selection order.
        case R.id.done:
            Intent data = new Intent();
            data.putExtra("chosen_taxes", selectedTaxIds);
            setResult(RESULT_OK, data);
            finish();
            break;
        // Up navigation returns a cancelled result with no data.
        case android.R.id.home:
            setResult(RESULT_CANCELED);
            finish();
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Creates a tax row for a saved tax and selects it if its name matches tax1 or tax2.
     */
    private void addSavedTaxRow(int id, String name, String rate, boolean compound, String tax1, String tax2) {
        TaxRow row = new TaxRow(this, null);
        DecimalSeparators dec = new DecimalSeparators();
        // Converts the stored rate to the locale's decimal separator before it is shown.
        rate = dec.toLocalDecimal(rate);
        row.setOnClickListener(this);
        row.setTaxId(id);
        row.setTaxName(String.format(getString(R.string.tax_name_and_tax_rate), name, rate));
        row.setCompound(compound);
        if(name.equals(tax1)){
            selectedTaxIds.add(0, id);
            row.nameView.setTextColor(getResources().getColor(R.color.main_text_color));
            row.setLabel(getResources().getString(R.string.tax_label_format, 1));
            row.setSelected(true);
        }else if(name.equals(tax2)){
            selectedTaxIds.add(id);
            row.nameView.setTextColor(getResources().getColor(R.color.main_text_color));
            row.setLabel(getResources().getString(R.string.tax_label_format, 2));
            row.setSelected(true);
        }
        registerRow(name, row);
    }

    /**
     * A new tax is selected at once when isSelectable allows it, labelled with the next position;
     * otherwise it is added disabled. Its rate is formatted as given, without separator
     * conversion.
     */
    final void addTaxRow(int id, String name, String rate, boolean isCompound) {
        TaxRow row = new TaxRow(this, null);
        row.setOnClickListener(this);
        row.setTaxId(id);
        row.setTaxName(String.format(getString(R.string.tax_name_and_tax_rate), name, rate));
        row.setCompound(isCompound);
        if(row.isSelectable()){
            row.setLabel(getResources().getString(R.string.tax_label_format, selectedTaxIds.size() + 1));
            row.nameView.setTextColor(getResources().getColor(R.color.main_text_color));
            row.setSelected(true);
            // The id is added before updateRowStates so the other rows see the new count. The new
            // row is not yet in taxRows at that point, which is why its label and selection are
            // set directly above.
            selectedTaxIds.add(id);
            updateRowStates();
        }else{
            row.checkBox.setClickable(false);
            row.nameView.setTextColor(getResources().getColor(R.color.aad_inactive_button_text));
        }


        registerRow(name, row);
    }

    /**
     * Every row added here is placed in both taxList and taxRows, keeping the visible list and the
     * iterated list in step.
     */
    private void registerRow(String name, TaxRow row) {
        taxNames.add(name);
        taxList.addView(row);
        taxRows.add(row);
        // Shows the list again if onCreate hid it because no taxes were saved.
        if(taxList.getVisibility() == View.GONE){
            taxList.setVisibility(View.VISIBLE);
        }
    }


}
