package com.evvivel.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose adapter groups rows into sections: the header of the section at the top stays
 * drawn there while its rows scroll under it, and the next header pushes it up.
 */
public class PinnedHeaderListView extends ListView {

    public interface PinnedSectionedHeaderAdapter {
        boolean isSectionHeader(int position);

        int getSectionForPosition(int position);

        View getSectionHeaderView(int section, View convertView, ViewGroup parent);

        int getSectionHeaderViewType(int section);

        int getCount();
    }

    private View currentHeader;
    private int currentSection = -1;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private PinnedSectionedHeaderAdapter sectionAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedSectionedHeaderAdapter ? (PinnedSectionedHeaderAdapter) adapter : null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        PinnedSectionedHeaderAdapter adapter = sectionAdapter();
        int position = getFirstVisiblePosition() - getHeaderViewsCount();
        if (adapter == null || getChildCount() == 0 || position < 0 || position >= adapter.getCount()) {
            return;
        }

        int section = adapter.getSectionForPosition(position);
        if (section != currentSection || currentHeader == null) {
            currentHeader = adapter.getSectionHeaderView(section, currentHeader, this);
            currentSection = section;
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            currentHeader.measure(widthSpec, heightSpec);
            currentHeader.layout(0, 0, currentHeader.getMeasuredWidth(), currentHeader.getMeasuredHeight());
        }

        // The next section's header pushes the pinned one up as it reaches it.
        int offset = 0;
        if (getChildCount() > 1 && position + 1 < adapter.getCount() && adapter.isSectionHeader(position + 1)) {
            offset = Math.min(0, getChildAt(1).getTop() - currentHeader.getHeight());
        }
        canvas.save();
        canvas.translate(0, offset);
        currentHeader.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // The rows may have changed: the header is looked up again.
        currentSection = -1;
    }
}
