/*
 * Groups cursor rows into titled sections for a pinned-header list. A caller-supplied
 * SectionKeyProvider yields a key for each row, and buildSections records each distinct key in
 * first-seen order with the cursor positions that carry it. The base class maps flat list
 * positions to (section, row); this class answers by moving the cursor to the stored position and
 * binding through SimpleCursorAdapter. swapCursor rebuilds the grouping before the superclass
 * swap, whose data-change notification clears the base class caches.
 */
package app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evvivel.android.R;

import java.util.ArrayList;
import java.util.List;

public class GroupedCursorAdapter extends PinnedSectionCursorAdapter implements SectionIndexer {

    public static interface SectionKeyProvider {
        String getSectionKey(Cursor c);
    }

    private List<String> sectionKeys;
    /**
     * Maps a section index, which is also the index into sectionKeys, to that section's cursor
     * positions in cursor order.
     */
    private SparseArray<List<Integer>> sectionPositions;

    private LayoutInflater inflater;

    private SectionKeyProvider keyProvider;

    public GroupedCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, LayoutInflater inflater,
            SectionKeyProvider provider) {
        super(context, layout, c, from, to, flags);
        this.inflater = inflater;
        this.keyProvider = provider;

        buildSections(c);
    }

    /**
     * Rows with the same key join one section even when they are not adjacent: keys A, A, B, A
     * give sections [A, B] with positions {0: [0, 1, 3], 1: [2]}. A null cursor leaves both
     * collections empty, so there are no sections.
     */
    private void buildSections(Cursor cursor) {
        sectionKeys = new ArrayList<String>();
        sectionPositions = new SparseArray<List<Integer>>();

        if (cursor != null) {

            // Reads from the cursor's current position onward and leaves it past the last row.
            while (cursor.moveToNext()) {
                String key = keyProvider.getSectionKey(cursor);
                if (!sectionKeys.contains(key)) {
                    sectionKeys.add(key);
                }
                if (sectionPositions.get(sectionKeys.indexOf(key)) != null) {
                    sectionPositions.get(sectionKeys.indexOf(key)).add(cursor.getPosition());
                } else {
                    List<Integer> positions = new ArrayList<Integer>();
                    positions.add(cursor.getPosition());
                    sectionPositions.put(sectionKeys.indexOf(key), positions);
                }
            }

        }
    }

    @Override
    public Object getChild(int section, int row) {
        // Not implemented.
        return null;
    }

    @Override
    public View getChildView(int section, int row, View convertView, ViewGroup parent) {
        Cursor c = getCursor();
        c.moveToPosition(sectionPositions.get(section).get(row));
        if (convertView == null) {
            convertView = newView(mContext, getCursor(), parent);
        }
        bindView(convertView, mContext, getCursor());
        return convertView;
    }

    @Override
    public long getChildId(int section, int row) {
        // A header position arrives with row -1, its index within the section, so its id is -1 and
        // no cursor lookup is made.
        if (row >= 0 && getCursor() != null) {
            getCursor().moveToPosition(sectionPositions.get(section).get(row));
            // Reads the "_id" column as an int, so the cursor must include that column.
            return getCursor().getInt(getCursor().getColumnIndex("_id"));
        } else {
            return row;
        }
    }

    @Override
    public int getSectionCount() {
        return sectionKeys.size();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        int result = 0;
        int x = sectionPositions.indexOfKey(sectionIndex);

        // Adds each earlier section's rows plus one for its header to get this header's flat
        // position: with section sizes 3 and 1, section 1 starts at 4. An index with no entry
        // gives a negative indexOfKey, and so 0.
        for (int i = 0; i < x; ++i) {
            result += sectionPositions.get(i).size() + 1;
        }
        return result;
    }

    @Override
    public int getRowCountInSection(int sectionIndex) {
        return sectionPositions.get(sectionIndex).size();
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[sectionKeys.size()];
        for (int i = 0; i < sectionKeys.size(); i++) {
            sections[i] = sectionKeys.get(i);
        }
        return sections;
    }

    @Override
    public boolean isEnabled(int position) {
        // Section headers can't be clicked or selected.
        return !isSectionHeader(position);
    }

    @Override
    public View getSectionHeaderView(int sectionIndex, View convertView, ViewGroup parent) {
        // Inflates a new header on every call, without attaching it to parent.
        convertView = inflater.inflate(R.layout.list_header, null, false);
        String text = sectionKeys.get(sectionIndex);
        TextView tv = (TextView) convertView.findViewById(R.id.text);
        tv.setText(text);

        return convertView;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        buildSections(cursor);
        return super.swapCursor(cursor);
    }

}
