/*
 * Inflates three buttons into this layout and treats them as tabs with indices 0, 1 and 2. A click
 * maps the button's id to its index, tells the registered TabSelectionListener if one is set, and
 * then marks only that button as selected. selectTab changes the highlight without telling the
 * listener.
 */
package com.evvivel.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evvivel.android.R;

public class FolderTabBarView extends LinearLayout implements View.OnClickListener {

    private Button activeButton, archivedButton, deletedButton;
    private TabSelectionListener folderTabBarViewHandler;

    public FolderTabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.aad_button_bar, this);

        activeButton = (Button) findViewById(R.id.active_button);
        archivedButton = (Button) findViewById(R.id.archived_button);
        deletedButton = (Button) findViewById(R.id.deleted_button);

        activeButton.setOnClickListener(this);
        archivedButton.setOnClickListener(this);
        deletedButton.setOnClickListener(this);

        // The first tab starts out highlighted.
        highlightTab(0);

    }

    public void selectTab(int index) {
        highlightTab(index);
    }

    /**
     * Exactly one button is selected for an index of 0 to 2. Any other index leaves all three
     * unselected.
     */
    protected void highlightTab(int index) {
        activeButton.setSelected(0 == index);
        archivedButton.setSelected(1 == index);
        deletedButton.setSelected(2 == index);
    }

    public TabSelectionListener getFolderTabBarViewHandler() {
        return folderTabBarViewHandler;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // A click from a view that is none of the three buttons is treated as index 0.
        int index = 0;
        if (id == R.id.active_button) {
            index = 0;
        } else if (id == R.id.archived_button) {
            index = 1;
        } else if (id == R.id.deleted_button) {
            index = 2;
        }

        // The listener runs before the highlight is updated, so if a listener calls selectTab, the
        // clicked index overrides it.
        if (null != folderTabBarViewHandler) {
            folderTabBarViewHandler.onTabSelected(index);
        }

        highlightTab(index);
    }

    public void setFolderTabBarViewHandler(final TabSelectionListener folderTabBarViewHandler) {
        this.folderTabBarViewHandler = folderTabBarViewHandler;
    }

    public interface TabSelectionListener {
        void onTabSelected(int index);
    }


}
