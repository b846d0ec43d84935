package app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.evvivel.android.view.PinnedHeaderListView;

/**
 * A base adapter that divides a list into multiple "sections", each with a header view, that can be pinned to the top
 * of the list.
 */
public abstract class PinnedSectionCursorAdapter extends SimpleCursorAdapter implements
        PinnedHeaderListView.PinnedSectionedHeaderAdapter {

    // default view type returned for row views
    private static int ITEM_VIEW_TYPE = 0;

    // default view type returned for header views
    private static int HEADER_VIEW_TYPE = 0;

    /**
     * Per-position caches of the section and of the row within the section, plus row counts per
     * section. All are cleared only in notifyDataSetChanged and notifyDataSetInvalidated.
     */
    private SparseArray<Integer> sectionByPosition = new SparseArray<Integer>();

    private SparseArray<Integer> positionInSection = new SparseArray<Integer>();

    private SparseArray<Integer> sectionCounts = new SparseArray<Integer>();

    /**
     * -1 means the value is not yet computed, since a real count is never negative.
     */
    private int cachedCount = -1;
private int cachedSectionCount = -1;

    @Override
    public final int getCount() {
        // Flat layout: each section is one header followed by its rows. E.g. sections of 2 and 3
        // rows give (2+1) + (3+1) = 7 positions.
        if (cachedCount < 0) {
            int count = 0;
            for (int section = 0; section < getCachedSectionCount(); ++section) {
                count += getCachedRowCount(section) + 1; // add one for the header view
            }
            cachedCount = count;
        }

        return cachedCount;
    }

    private int getCachedSectionCount() {
        if (cachedSectionCount < 0) {
            cachedSectionCount = getSectionCount();
        }

        return cachedSectionCount;
    }

    private int getCachedRowCount(int section) {
        Integer cached = this.sectionCounts.get(section);
        if (cached != null) {
            return cached;
        } else {
            int rowCount = getRowCountInSection(section);
            this.sectionCounts.put(section, rowCount);
            return rowCount;
        }
    }

    @Override
    public final Object getItem(int position) {
        return getChild(getSectionForPosition(position), getItemIndexInSection(position));
    }

    @Override
    public final long getItemId(int position) {
        // TODO also add getHeaderId ?
        return getChildId(getSectionForPosition(position), getItemIndexInSection(position));
    }

    @Override
    public final int getViewTypeCount() {
        return getHeaderViewTypeCount() + getItemViewTypeCount();
    }

    @Override
    public final int getItemViewType(int position) {
        if (isSectionHeader(position)) {
            // Header types are offset by getItemViewTypeCount. With the defaults, rows are type
            // 0 and headers type 1, within a getViewTypeCount of 2.
            return getItemViewTypeCount() + getSectionHeaderViewType(getSectionForPosition(position));
        } else {
            return getChildViewType(getSectionForPosition(position),
                    getItemIndexInSection(position));
        }
    }

    @Override
    public int getSectionHeaderViewType(int section) {
        return PinnedSectionCursorAdapter.HEADER_VIEW_TYPE;
    }

    @Override
    public final int getSectionForPosition(int position) {
        // optimistic caching first
        Integer cached = this.sectionByPosition.get(position);
        if (cached != null) {
            return cached;
        }

        int posSoFar = 0;

        // Section s covers [posSoFar, posSoFar + rows + 1). With rows 2 and 3, section 0 covers
        // positions 0 to 2 and section 1 covers 3 to 6.
        for (int section = 0; section < getCachedSectionCount(); ++section) {
            int nextPosAfterSection = posSoFar + getCachedRowCount(section) + 1;

            if (position >= posSoFar && position < nextPosAfterSection) {
                this.sectionByPosition.put(position, section);
                return section;
            }

            posSoFar = nextPosAfterSection;
        }

        // Positions past the end map to section 0 and are not cached.
        return 0;
    }

    public int getItemIndexInSection(int position) {
        Integer cached = this.positionInSection.get(position);
        if (cached != null) {
            return cached;
        }

        int posSoFar = 0;

        for (int section = 0; section < getCachedSectionCount(); ++section) {
            int nextPosAfterSection = posSoFar + getCachedRowCount(section) + 1;

            if (position >= posSoFar && position < nextPosAfterSection) {
                // A header position gives -1 and the first row gives 0. E.g. with rows 2 and 3,
                // position 4 is row 0 of section 1.
                int result = position - posSoFar - 1; // subtract 1 for the header view for this section
                this.positionInSection.put(position, result);

                return result;
            }

            posSoFar = nextPosAfterSection;
        }

        // Positions past the end give row 0 and are not cached.
        return 0;
    }

    @Override
    public final boolean isSectionHeader(int position) {
        // Not cached; walks the sections on every call. True only where a section starts.
        int posSoFar = 0;

        for (int section = 0; section < getCachedSectionCount(); ++section) {
            if (position == posSoFar) { // this is the header view
                return true;
            } else if (position < posSoFar) { // this index would be before this section header view
                return false;
            }

            posSoFar += getCachedRowCount(section) + 1; // add one for the header view
        }

        return false;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (isSectionHeader(position)) {
            return getSectionHeaderView(getSectionForPosition(position), convertView, parent);
        } else {
            return getChildView(getSectionForPosition(position), getItemIndexInSection(position),
                    convertView, parent);
        }
    }

    @Override
    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    /**
     * Returns the number of different kinds of "row views" this adapter can return
     */
    public int getItemViewTypeCount() {
        return 1;
    }

    /**
     * Returns the number of different kinds of "header views" this adapter can return
     */
    public int getHeaderViewTypeCount() {
        return 1;
    }

    /**
     * Same as {@link android.widget.Adapter#getItemViewType(int)} but only for item views.
     */
    public int getChildViewType(int section, int row) {
        return PinnedSectionCursorAdapter.ITEM_VIEW_TYPE;
    }

    /**
     * get the number of sections this list supports
     */
    public abstract int getSectionCount();

    /**
     * get the number of rows this section contains.
     *
     * @param section the section whose row count you want to retrieve
     */
    public abstract int getRowCountInSection(int section);

    /**
     * get the item at the specified section and row.
     */
    public abstract Object getChild(int section, int row);

    /**
     * get the ID of the item at the specified section and row.
     */
    public abstract long getChildId(int section, int row);

    /**
     * get the view at the specified section and row.
     */
    public abstract View getChildView(int section, int row, View convertView, ViewGroup parent);


	public PinnedSectionCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}

	@Override
	public void notifyDataSetChanged() {
		// The caches are reset before super notifies, so observers that query counts again see the
		// new data.
		this.sectionByPosition.clear();
		this.positionInSection.clear();
		this.sectionCounts.clear();

		cachedCount = -1;
		cachedSectionCount = -1;
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		this.sectionByPosition.clear();
		this.positionInSection.clear();
		this.sectionCounts.clear();

		cachedCount = -1;
		cachedSectionCount = -1;
		super.notifyDataSetInvalidated();
	}

}
