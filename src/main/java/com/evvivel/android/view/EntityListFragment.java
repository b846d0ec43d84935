/*
 * List fragment that shows rows from a content URI through a SimpleCursorAdapter fed by a
 * CursorLoader. Callers set the query, item layout, view ids, binder, header, footer and panel
 * mode through setters. onCreateView then builds the adapter, inflates either the panel layout or
 * the default layout, attaches headers and footers in setupListView and starts loader 0. Each
 * finished load replaces the adapter's cursor and shows or hides a no-results view that lives in
 * the host activity. The fragment stays registered on the shared bus from onCreate until
 * onDestroy.
 */
package com.evvivel.android.view;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.util.FreshLog;
import app.state.BusHolder;
import app.state.ItemSelectedEvent;

/**
 * Loads rows from uri with a CursorLoader. A click posts the row's _id on the bus as an
 * ItemSelectedEvent.
 * All setters must be called before onCreateView, except setQuery and setViewBinder.
 */
public class EntityListFragment extends ListFragment
   implements LoaderManager.LoaderCallbacks<Cursor>
{
   private static final String TAG = FreshLog.tagFor(EntityListFragment.class);
   private TextView noResultsView;
   private Uri uri;
   private String sortOrder;
   /**
    * Used only as the adapter's from-columns; the loader passes a null projection and so queries
    * all columns.
    */
   protected String[] projection;
   protected String selection;
   protected String[] selectionArgs;
   protected ListView listView;

   protected SimpleCursorAdapter mAdapter;

   /**
    * itemLayout and toViewIds are read only when createAdapter runs in onCreateView.
    */
   protected int itemLayout;
   protected SimpleCursorAdapter.ViewBinder viewBinder;
   protected int[] toViewIds;
   protected View headerView;
   protected View footerView;
   private boolean panelMode;
   /**
    * Reset to false in onCreate, so setShowEmptyOnLoad has an effect only if it is called after
    * onCreate.
    */
   private boolean showEmptyOnLoad;
   private AbsListView.OnScrollListener scrollListener;
   /**
    * When set, a blank header is added in setupListView and removed again in onStart.
    */
   private boolean hasSpacer = false;
   private View spacerView;

   /**
    * The adapter starts with no cursor, and onLoadFinished supplies one. An override may build
    * another adapter, but it must still be a SimpleCursorAdapter, since other code casts to that
    * type.
    */
   protected SimpleCursorAdapter createAdapter()
   {
      SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(),
         itemLayout, null, projection, toViewIds, 2);
      adapter.setViewBinder(viewBinder);
      return adapter;
   }

   public void setShowEmptyOnLoad(boolean showEmptyOnLoad)
   {
      this.showEmptyOnLoad = showEmptyOnLoad;
   }

   /**
    * The order of headers decides click positions. In panel mode the non-selectable top padding
    * comes first and counts toward getHeaderViewsCount, which onListItemClick subtracts. For
    * example, panel mode with one custom header gives two headers, so a click at position 2 reads
    * cursor row 0.
    */
   protected void setupListView(View view)
   {
      listView = (ListView) view.findViewById(android.R.id.list);
      if(isPanelMode()) {
         View topPadding = new View(getActivity());
         topPadding.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
         topPadding.setBackgroundResource(R.drawable.panel_white_top);
         // Added as non-selectable, so taps on the panel edge produce no item click.
         listView.addHeaderView(topPadding, null, false);

         View extraHeader = getHeaderView();
         if(extraHeader != null) {
            listView.addHeaderView(extraHeader);
         }

         View bottomPadding = new View(getActivity());
         bottomPadding.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
         bottomPadding.setBackgroundResource(R.drawable.panel_white_bottom);
         listView.addFooterView(bottomPadding, null, false);

         extraHeader = getFooterView();
         if(extraHeader != null) {
            listView.addFooterView(extraHeader);
         }

         // A cache color hint of 0 keeps the list transparent over the panel drawables while
         // scrolling.
         listView.setCacheColorHint(0);
         listView.setVerticalFadingEdgeEnabled(false);
      }
      else {
         View extraHeader = getHeaderView();
         if(extraHeader != null) {
            listView.addHeaderView(extraHeader);
         }

         extraHeader = getFooterView();
         if(extraHeader != null) {
            listView.addFooterView(extraHeader);
         }
      }

      // Added after all other headers, so it is the last header.
      if(hasSpacer) {
         spacerView = new View(getActivity());
         listView.addHeaderView(spacerView);
      }
      // mAdapter must already exist here, which is why onCreateView calls createAdapter first.
      setListAdapter(mAdapter);
      if(scrollListener != null)
      {
         listView.setOnScrollListener(scrollListener);
      }
   }


   public View getHeaderView()
   {
      return headerView;
   }

   public boolean isPanelMode()
   {
      return panelMode;
   }

   protected void hideEmptyMessage()
   {
      if(noResultsView != null) {
         noResultsView.setVisibility(View.GONE);
      }
   }

   public void enableSpacer()
   {
      hasSpacer = true;
   }

   /**
    * Returns the view found in setupListView, so it is null before onCreateView.
    */
   @Override
   public ListView getListView()
   {
      return listView;
   }

   protected void showEmptyMessage()
   {
      if(noResultsView != null) {
         noResultsView.setVisibility(View.VISIBLE);
      }
   }

   @Override
   public void onAttach(Activity activity)
   {
      super.onAttach(activity);
      // no_results is looked up in the activity's layout, not in this fragment's, and may be
      // absent; both message helpers accept null.
      noResultsView = (TextView) getActivity().findViewById(R.id.no_results);
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      showEmptyOnLoad = false;
      BusHolder.getBus().register(this);
   }

   @Override
   public Loader<Cursor> onCreateLoader(int i, Bundle bundle)
   {
      FreshLog.logVerbose(TAG, "onCreateLoader");
      FreshLog.logVerbose(TAG, "uri: " + uri);
      FreshLog.logVerbose(TAG, "selection: " + selection);
      FreshLog.logVerbose(TAG, "selection args: " + selectionArgs);
      FreshLog.logVerbose(TAG, "sort order: " + sortOrder);
      return new CursorLoader(getActivity(), uri, null, selection, selectionArgs, sortOrder);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      mAdapter = createAdapter();
      View view = inflater.inflate( isPanelMode() ? R.layout.entity_list_fragment_panel : getDefaultLayout() , container, false );
      setupListView(view);
      // initLoader reuses an existing loader 0 after recreation instead of starting a new query;
      // setQuery restarts the same id.
      getLoaderManager().initLoader(0, null, this);
      return view;
   }

   @Override
   public void onDestroy()
   {
      BusHolder.getBus().unregister(this);
      super.onDestroy();
   }

   @Override
   public void onDetach()
   {
      super.onDetach();
      // Drops the reference to the activity's view once the fragment is detached.
      noResultsView = null;
   }

   @Override
   public void onListItemClick(ListView l, View v, int position, long id)
   {
      FreshLog.logInfo(TAG, "item clicked");
      SimpleCursorAdapter adapter = (SimpleCursorAdapter) getListAdapter();
      Cursor cursor = adapter.getCursor();

      // check to see if this position lies between the header / footer views
      if((position - listView.getHeaderViewsCount()) >= 0 &&
         (position - listView.getHeaderViewsCount()) < cursor.getCount())
      {
         cursor.moveToPosition(position - listView.getHeaderViewsCount());
         int itemId = cursor.getInt(cursor.getColumnIndex("_id"));
         BusHolder.getBus().post(new ItemSelectedEvent(itemId));
      }
   }

   @Override
   public void onLoaderReset(Loader<Cursor> loader)
   {
      FreshLog.logVerbose(TAG, "onLoaderReset");
      mAdapter.swapCursor(null);
   }

   @Override
   public void onStart()
   {
      super.onStart();
      // Removing the spacer here shrinks the header count that onListItemClick uses. Removing it
      // again on a later onStart changes nothing.
      if(hasSpacer) {
         listView.removeHeaderView(spacerView);
      }
   }

   public void setHeaderView(View headerView)
   {
      this.headerView = headerView;
   }

   /**
    * Before the fragment is attached only the fields change, and the initLoader call in
    * onCreateView uses them. Once attached, the loader restarts so the new query runs at once. A
    * new projection does not change the from-columns of an adapter that has already been built.
    */
   public void setQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
   {
      this.uri = uri;
      this.projection = projection;
      this.selection = selection;
      this.selectionArgs = selectionArgs;
      this.sortOrder = sortOrder;
      if(getActivity() != null) {
         getLoaderManager().restartLoader(0, null, this);
      }
   }

   @Override
   public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
   {
      FreshLog.logVerbose(TAG, "onLoadFinished");
      // The empty message shows only for an empty result when showEmptyOnLoad is true; otherwise
      // it is hidden.
      if(cursor.getCount() == 0 && showEmptyOnLoad) {
         showEmptyMessage();
      }
      else {
         hideEmptyMessage();
      }
      // swapCursor, unlike changeCursor, does not close the old cursor, because the loader owns
      // it.
      mAdapter.swapCursor(cursor);
   }

   public void setPanelMode(boolean panelMode)
   {
      this.panelMode = panelMode;
   }

   public void setToViewIds(int[] toViewIds)
   {
      this.toViewIds = toViewIds;
   }

   /**
    * Takes effect at once if the adapter exists; otherwise createAdapter applies it.
    */
   public void setViewBinder(SimpleCursorAdapter.ViewBinder binder)
   {
      viewBinder = binder;
      if(mAdapter != null) {
         mAdapter.setViewBinder(binder);
      }
   }

   public void setFooterView(View footerView)
   {
      this.footerView = footerView;
   }

   public void setScrollListener(AbsListView.OnScrollListener scrollCallback)
   {
      this.scrollListener = scrollCallback;
   }

   public void setItemLayout(int resourceId)
   {
      itemLayout = resourceId;
   }

   public View getFooterView()
   {
      return footerView;
   }

   /**
    * Used when panel mode is off; an override must return a layout that contains
    * android.R.id.list.
    */
   public int getDefaultLayout()
   {
      return R.layout.entity_list_fragment;
   }
}
