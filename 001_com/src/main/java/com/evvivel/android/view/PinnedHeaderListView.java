package com.evvivel.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The list of a sectioned adapter: each section's header view sits above its rows.
 */
public class PinnedHeaderListView extends ListView {

    /**
     * An adapter whose positions are section headers followed by their rows.
     */
    public interface PinnedSectionedHeaderAdapter extends ListAdapter {
        boolean isSectionHeader(int position);

        int getSectionForPosition(int position);

        View getSectionHeaderView(int section, View convertView, ViewGroup parent);

        int getSectionHeaderViewType(int section);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
