/*
 * Shows a list of checkbox rows, one for each id in a SparseArray of labels, with optional
 * descriptions, and reports check changes by id to a listener. The labels, layout choice and
 * listener are read when the view is created, so they must be set before that. A checkItems call
 * made earlier is kept pending and applied right after the rows are built. The other row methods
 * walk the container comparing ids and need the view to exist.
 */
package com.evvivel.android.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.util.FreshLog;

import java.util.ArrayList;

public class CheckboxPickerFragment extends Fragment {

    private static final String TAG = FreshLog.tagFor(CheckboxPickerFragment.class);
    private boolean panelLayout;
    private SparseArray<String> itemLabels;
    private ViewGroup itemContainer;
    private OnItemCheckedListener checkedListener;
    /**
     * Ids passed to checkItems before the view existed; onCreateView applies them after building
     * the rows.
     */
    private ArrayList<Integer> pendingCheckedIds;
    private boolean viewCreated;
    private SparseArray<String> itemDescriptions;

    public interface OnItemCheckedListener {
        public void onItemChecked(int itemId, boolean isChecked);
    }

    /**
     * Keeps its item id in rowId, because getId and setId are overridden and do not use the view
     * id. Lookups compare getId() while walking the container.
     */
    static class CheckboxRow extends LinearLayout {
        int rowId;
        Context context;
        CheckBox checkBox;
        TextView nameView;
        TextView descriptionView;

        public CheckboxRow(Context context) {
            super(context);
            this.context = context;
            inflateRow();
        }

        private void inflateRow() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.checkbox_picker_row, this);
            nameView = (TextView) view.findViewById(R.id.name);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            descriptionView = (TextView) view.findViewById(R.id.description);
            // Tapping anywhere on the row toggles the box, unless the box is disabled.
            view.findViewById(R.id.picker_row).setOnClickListener(new PickerRowClickListener(this));
        }

        public boolean isChecked() {
            return checkBox.isChecked();
        }

        @Override
        public int getId() {
            return rowId;
        }

        @Override
        public void setId(int id) {
            this.rowId = id;
        }

        public void setOnItemCheckedListener(OnItemCheckedListener listener) {
            // Replaces any earlier change listener on the box; programmatic setChecked calls
            // report to it as well.
            checkBox.setOnCheckedChangeListener(new PickerCheckedListener(this, listener));
        }

        /**
         * Disabling greys the name and blocks both row taps and direct taps on the box; the
         * checked state is kept.
         */
        public void setRowEnabled(boolean enabled) {
            checkBox.setEnabled(enabled);
            int colorRid = enabled ? R.color.main_text_color : R.color.aad_inactive_button_text;
            nameView.setTextColor(getResources().getColor(colorRid));
            findViewById(R.id.picker_row).setClickable(enabled);
        }

        /**
         * An empty or null description hides the view, so it takes no space.
         */
        public void setDescription(String description) {
            if (TextUtils.isEmpty(description)) {
                descriptionView.setText("");
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionView.setText(description);
                descriptionView.setVisibility(View.VISIBLE);
            }
        }

        public void setChecked(boolean checked) {
            checkBox.setChecked(checked);
        }

        public void setName(String name) {
            nameView.setText(name);
        }
    }

    /**
     * Rows follow the SparseArray's ascending key order. The listener is attached before any box
     * is checked, so pending checks applied afterwards reach it. A missing description key gives
     * null and hides that row's description.
     */
    private void addRows() {
        for (int i = 0; i < itemLabels.size(); i++) {
            CheckboxRow row = new CheckboxRow(getActivity());
            row.setId(itemLabels.keyAt(i));
            row.setName(itemLabels.valueAt(i));
            if (checkedListener != null) {
                row.setOnItemCheckedListener(checkedListener);
            }
            if (itemDescriptions != null) {
                row.setDescription(itemDescriptions.get(itemLabels.keyAt(i)));
            }
            itemContainer.addView(row);
        }
    }

    /**
     * Returns the checked ids in row order, or an empty list if none are checked.
     */
    public ArrayList<Integer> getCheckedIds() {
        ArrayList<Integer> checkedIds = new ArrayList<Integer>();
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            CheckboxRow row = (CheckboxRow) itemContainer.getChildAt(i);
            if (row.isChecked()) {
                checkedIds.add(row.getId());
            }
        }
        return checkedIds;
    }

    public void setItemLabels(SparseArray<String> itemLabels) {
        this.itemLabels = itemLabels;
    }

    /**
     * Stops at the first row with that id; unchecking fires the listener if the box was checked.
     */
    public void uncheckItem(int id) {
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            CheckboxRow row = (CheckboxRow) itemContainer.getChildAt(i);
            if (row.getId() == id) {
                row.setChecked(false);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int resource;
        if (panelLayout) {
            resource = R.layout.checkbox_picker_fragment_panel_layout;
        } else {
            resource = R.layout.checkbox_picker_fragment_layout;
        }
        View root = inflater.inflate(resource, container, false);
        itemContainer = (ViewGroup) root.findViewById(R.id.items);
        // Without labels, no rows are built and the pending checks are not applied.
        if (itemLabels != null) {
            addRows();
            checkPendingItems();
        }
        viewCreated = true;
        return root;
    }

    private void checkPendingItems() {
        if (pendingCheckedIds != null) {
            for (Integer itemId : pendingCheckedIds) {
                checkItem(itemId);
            }
        }
    }


    public void setPanelLayout(boolean panelLayout) {
        this.panelLayout = panelLayout;
    }

    /**
     * Before the view exists, the new list replaces any earlier pending list rather than adding to
     * it.
     */
    public void checkItems(ArrayList<Integer> itemIds) {
        if (viewCreated) {
            for (Integer itemId : itemIds) {
                checkItem(itemId);
            }
        } else {
            this.pendingCheckedIds = itemIds;
        }
    }

    public void setCheckedListener(OnItemCheckedListener checkedListener) {
        this.checkedListener = checkedListener;
    }

    /**
     * Enables or disables every row with that id through setRowEnabled; it does not change the
     * check state.
     */
    public void setItemChecked(int itemId, boolean checked) {
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            CheckboxRow row = (CheckboxRow) itemContainer.getChildAt(i);
            if (row.getId() == itemId) {
                row.setRowEnabled(checked);
            }
        }
    }

    /**
     * Each row whose state actually changes reports to the listener.
     */
    public void setAllChecked(boolean checkedState) {
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            CheckboxRow row = (CheckboxRow) itemContainer.getChildAt(i);
            row.setChecked(checkedState);
        }
    }

    /**
     * Updates existing rows right away and keeps the array for rows built later; before the view
     * exists, it is only stored.
     */
    public void setItemDescriptions(SparseArray<String> itemDescriptions) {
        if (viewCreated) {
            for (int i = 0; i < itemContainer.getChildCount(); i++) {
                CheckboxRow row = (CheckboxRow) itemContainer.getChildAt(i);
                row.setDescription(itemDescriptions.get(row.getId()));
            }
        }
        this.itemDescriptions = itemDescriptions;
    }

    public void checkItem(int itemId) {
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            CheckboxRow row = (CheckboxRow) itemContainer.getChildAt(i);
            if (row.getId() == itemId) {
                row.setChecked(true);
                break;
            }
        }
    }
}
