/*
 * Shows entities in a list grouped into sections by a GroupedCursorAdapter. Tapping a row posts an
 * ItemSelectedEvent on the shared bus. setupListView records whether the platform supports fast
 * scroll. Each finished load then counts the rows plus headers to turn the fast-scroll thumb on or
 * off.
 */
package com.evvivel.android.view;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.evvivel.android.R;
import com.evvivel.android.util.FreshLog;
import app.adapters.GroupedCursorAdapter;
import app.state.BusHolder;
import app.state.ItemSelectedEvent;

public class SectionEntityListFragment extends EntityListFragment {
    private static final String TAG4 = FreshLog.tagFor(SectionEntityListFragment.class);

    private boolean fastScrollSupported;
    private boolean fastScrollAllowed = true;

    private GroupedCursorAdapter.SectionKeyProvider sectionClickListener;

    @TargetApi(11)
    private void updateFastScrollVisibility(int count) {
        // Does nothing on API 10 and below, or while listView is null.
        if (fastScrollSupported && listView != null) {
            // The thumb shows only past 30 items. For example, 25 rows plus one header gives 26
            // and hides it, while 30 rows plus one header gives 31 and shows it.
            boolean shouldDisplay = fastScrollAllowed && count > 30;
            listView.setFastScrollAlwaysVisible(shouldDisplay);
            listView.setFastScrollEnabled(shouldDisplay);
        }
    }

    public void setSectionClickListener(GroupedCursorAdapter.SectionKeyProvider sectionClickListener) {
        this.sectionClickListener = sectionClickListener;
    }

    @Override
    protected void setupListView(View v) {
        super.setupListView(v);

        // fast scroll is only used above API 10
        fastScrollSupported = Build.VERSION.SDK_INT > 10;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The row id is narrowed to an int client id; a long id outside int range wraps.
        int clientId = (int) id;

        BusHolder.getBus().post(new ItemSelectedEvent(clientId));
    }

    @Override
    protected SimpleCursorAdapter createAdapter() {
        // The adapter starts with no cursor. sectionClickListener is read only here, so a later
        // setSectionClickListener call does not reach an adapter that already exists.
        SimpleCursorAdapter adapter = new GroupedCursorAdapter(
                getActivity(),
                itemLayout,
                null,
                projection,
                toViewIds,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,
                getActivity().getLayoutInflater(),
                sectionClickListener);

        // The view binder is optional; without one, SimpleCursorAdapter uses its default binding
        // of columns to views.
        if (viewBinder != null) {
            adapter.setViewBinder(viewBinder);
        }

        return adapter;
    }

    /**
     * If set to true the fast scrolling indicator can be displayed.
     */
    public void setFastScrollAllowed(boolean fastScrollAllowed) {
        // The new value takes effect only on the next finished load, because
        // updateFastScrollVisibility runs only from onLoadFinished.
        this.fastScrollAllowed = fastScrollAllowed;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Header views are counted too, so they count toward the 30-item threshold.
        int count = cursor.getCount() + getListView().getHeaderViewsCount();
        super.onLoadFinished(loader, cursor);
        updateFastScrollVisibility(count);
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.section_entity_list_fragment;
    }
}
