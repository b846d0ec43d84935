/*
 * Shows invoices from the invoice content provider in a searchable, filterable list. It supplies
 * the URI, columns, row layout, binder and resource ids that the ListActivity superclass uses to
 * build and reload that list. Each row goes through InvoiceRowViewBinder, which formats the
 * number, date and amount and colors the status. Otto events open an invoice's details and drive
 * the refresh indicator. Child screens report back through onActivityResult: request 1 means an
 * invoice was created, 2 asks to compose another, and 3 carries new filter values, which are
 * stored before refreshData and the summary update.
 */
package com.evvivel.android.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.CurrencyUtils;
import com.evvivel.android.util.DateUtils;
import com.evvivel.android.util.DbUtils;
import com.evvivel.android.view.EntityListFragment;
import com.evvivel.android.view.InterstitialSimpleFragment;

import app.state.ItemSelectedEvent;
import app.state.SyncStateEvent;

import java.util.Date;

public class InvoiceListActivity extends ListActivity {

	/**
	 * Paired by position with viewIds: organization fills title, invoice_number fills subtitle,
	 * and so on. Both arrays must keep the same length and order.
	 */
	private static final String[] listColumns = new String[] {"organization", "invoice_number", "amount", "date", "status"};
	private static final int[] viewIds = new int[] {R.id.title, R.id.subtitle, R.id.amount, R.id.date, R.id.status};
	/**
	 * Columns that the typed search text is matched against in buildWhereClause.
	 */
	private static final String[] searchColumns = new String[]{"invoice_number", "organization"};

	
	/**
	 * Returning true means the binder has set the view itself. Returning false lets the adapter
	 * apply its default text binding.
	 */
	private class InvoiceRowViewBinder implements SimpleCursorAdapter.ViewBinder {
		private String numberPrefix;

		public InvoiceRowViewBinder() {
			numberPrefix = getString(R.string.number_prefix);
		}

		/**
		 * String literals are compared first, so a null status is handled safely. A null or
		 * unlisted status falls to the plain selector, the same one used for draft or sent.
		 */
		private ColorStateList statusColor(String status) {
			if("paid".equals(status) || "auto-paid".equals(status)) {
				return getResources().getColorStateList(R.color.listview_green_text_selector);
			} else if("draft".equals(status) || "sent".equals(status) || "viewed".equals(status) || "retry".equals(status)){
				return getResources().getColorStateList(R.color.listview_text_selector);
			} else if("disputed".equals(status) || "declined".equals(status) || "failed".equals(status) || "outstanding".equals(status)){
				return getResources().getColorStateList(R.color.listview_red_text_selector);
			} else if("partial".equals(status) || "pending".equals(status)) {
				return getResources().getColorStateList(R.color.listview_orange_text_selector);
			} else {
				return getResources().getColorStateList(R.color.listview_text_selector);
			}
		}

		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			switch(view.getId()) {
			case R.id.status:
				// Status gets only a color here. The break leads to return false, so the adapter
				// still writes the status text.
				String status = cursor.getString(cursor.getColumnIndex("status"));
				((TextView) view).setTextColor(statusColor(status));
				break;
			case R.id.subtitle:
				((TextView) view).setText(cursor.getString(columnIndex) == null ? "" : numberPrefix + cursor.getString(columnIndex));
				return true;
			case R.id.date:
				String date = DateUtils.formatSlashDateFromEpoch(cursor.getInt(columnIndex));
				((TextView) view).setText(date);
				return true;
			case R.id.amount:
				// The currency is read by name from the same row, so the amount is formatted in
				// that invoice's own currency.
				String amt = CurrencyUtils.formatCurrency(DbUtils.getDecimal(cursor,  columnIndex), DbUtils.getString(cursor, "currency_code"));
				((TextView) view).setText(amt);
				return true;
			}

			// Title and any other unhandled views get the adapter's default binding.
			return false;
		}
	}
	
	@Override
	protected void refreshData() {
		// Newest dates come first, and invoices with the same date are ordered by their latest
		// update. The status array lets the where clause turn statusFilterIndex into a status.
		reloadList(EvvivelContract.Invoice.CONTENT_URI, listColumns, buildWhereClause("invoice", searchColumns, R.array.invoice_status), null,
				"date desc, updated desc");
	}
	
	@Override
	protected Uri getContentUri() {
		return EvvivelContract.Invoice.CONTENT_URI;
	}
	
	@Override
	protected void attachFragment(Fragment f) {
		// Only interstitial fragments are set up; any other fragment is left unchanged.
		if(f instanceof InterstitialSimpleFragment) {
			InterstitialSimpleFragment interstitial = (InterstitialSimpleFragment) f;
			interstitial.setTitleRes(R.string.invoice_splash_title);
			interstitial.setImageRes(R.drawable.invoice);
			interstitial.setToolTipRes(R.string.new_invoice_tool_tip);
		}
	}
	
	@Override
	protected void attachListFragment(EntityListFragment listFragment) {
		listFragment.setToViewIds(viewIds);
		listFragment.setItemLayout(R.layout.invoice_estimate_list_row);
		listFragment.setViewBinder(new InvoiceRowViewBinder());
	}

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inherited filter-bar fields, used by the search menu case and the filter summary
		// updates.
		filterBarView = findViewById(R.id.refine_search_container);
		filterSummaryText = (TextView) findViewById(R.id.refine_search_text);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The inherited searchMenuItem gets this expand listener right after the superclass has
		// built the menu.
		searchMenuItem.setOnActionExpandListener(new InvoiceSearchExpandListener(this));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Runs for every item before the switch, and the superclass still handles the item
		// afterwards.
		onMenuItemClicked(item);
		switch(item.getItemId()) {
		case R.id.add:
			launchNewInvoice();
			break;
		case R.id.search:
			filterBarView.setVisibility(View.VISIBLE);
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@com.squareup.otto.Subscribe
	public void invoiceSelected(ItemSelectedEvent invoice) {
		Intent intent = new Intent(this, InvoiceDetailActivity.class);
		// The selected item's id goes under the "id" extra that the detail screen is opened with.
		intent.putExtra("id", invoice.getItemId());
		startActivity(intent);
	}

	@com.squareup.otto.Subscribe
	public void syncStatusChanged(SyncStateEvent status) {
		// The refresh indicator follows whether a sync is active.
		setRefreshing(status.isActive());
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are ignored, so earlier filters and the list stay as they were.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {

		// request to compose another invoice
		case 2:
			Intent intent = new Intent(InvoiceListActivity.this, InvoiceEditActivity.class);
			// Opens the editor again with request 1, so its result comes back through case 1.
			startActivityForResult(intent, 1);
			break;
			
		// a new invoice was created
		case 1:
			Intent intentResult = new Intent(InvoiceListActivity.this, InvoiceDetailActivity.class);
			// If the result has no id, -1 is passed on.
			intentResult.putExtra("id", data.getIntExtra("id", -1));
			intentResult.putExtra("extra_is_new_invoice", true);
			startActivity(intentResult);
			break;
			
		// search filter result
		case 3:
			// Either date may be null when the filter screen left it unset. A missing status
			// defaults to index 0.
			startDate = (Date) data.getSerializableExtra("filter_dated_after");
			endDate = (Date) data.getSerializableExtra("filter_dated_before");
			statusFilterIndex = data.getIntExtra("filter_status", 0);
			refreshData();
			// Runs after the reload and shows the display labels for the chosen filters.
			updateFilterSummary(R.array.invoice_status_display);
			break;
		}
	}	

	@Override
	protected void clearFilters() {
		super.clearFilters();

		// Refreshes the summary after the superclass has reset the filters.
		updateFilterSummary(R.array.invoice_status_display);
	}

	public void onSearchFilterClicked(View view) {
		Intent intent = new Intent(this, SearchFilterActivity.class);
		// The current filters are sent so the filter screen starts from them. Its answer returns
		// as request 3 under the same extra keys.
		intent.putExtra("search_type", 1);
		intent.putExtra("filter_dated_after", startDate);
		intent.putExtra("filter_dated_before", endDate);
		intent.putExtra("filter_status", statusFilterIndex);
		startActivityForResult(intent, 3);
	}

	private void launchNewInvoice() {
		Intent intent = new Intent(this, InvoiceEditActivity.class);
		// Request 1 leads to the detail screen once an invoice is created.
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected Fragment createInterstitialFragment() {
		InterstitialSimpleFragment fragment = new InterstitialSimpleFragment();
		// Reuses attachFragment to set the splash title, image and tooltip.
		attachFragment(fragment);
		return fragment;
	}
	
	@Override
	protected int getDefaultFolderTab() {
		// Counts invoices outside the "active" folder, and that count is the default tab index:
		// none gives tab 0.
		return countRecords("folder != ?", new String[] {"active"});
	}
	
	@Override
	protected int getMenuResId() {
		return R.menu.list_menu;
	}

	@Override
	protected int getSearchHintResId() {
		return R.string.search_invoices;
	}

	@Override
	protected int getTitleResId() {
		return R.string.invoices;
	}

	@Override	
	protected int getLayoutId() {
		return R.layout.tabbed_list_activity;
	}
}
