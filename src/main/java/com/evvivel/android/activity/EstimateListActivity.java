package com.evvivel.android.activity;

import android.content.Intent;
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

/**
 * The estimates, newest first, searchable by number and organization and filtered by date and
 * status; as the invoice list.
 */
public class EstimateListActivity extends ListActivity {

	private static final String[] listColumns = new String[] {"organization", "number", "amount", "date", "status"};
	private static final int[] viewIds = new int[] {R.id.title, R.id.subtitle, R.id.amount, R.id.date, R.id.status};
	private static final String[] searchColumns = new String[]{"number", "organization"};

	/**
	 * As the invoice rows: number with its prefix, amount in the row's currency, short date, and
	 * the status colored (accepted and invoiced green, declined red).
	 */
	private class EstimateRowViewBinder implements SimpleCursorAdapter.ViewBinder {
		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			switch (view.getId()) {
			case R.id.status:
				String status = cursor.getString(columnIndex);
				int color = "accepted".equals(status) || "invoiced".equals(status) ? R.color.listview_green_text_selector
						: "declined".equals(status) ? R.color.listview_red_text_selector : R.color.listview_text_selector;
				((TextView) view).setTextColor(getResources().getColorStateList(color));
				break;
			case R.id.subtitle:
				((TextView) view).setText(cursor.getString(columnIndex) == null ? "" : getString(R.string.number_prefix) + cursor.getString(columnIndex));
				return true;
			case R.id.date:
				((TextView) view).setText(DateUtils.formatSlashDateFromEpoch(cursor.getInt(columnIndex)));
				return true;
			case R.id.amount:
				((TextView) view).setText(CurrencyUtils.formatCurrency(DbUtils.getDecimal(cursor, columnIndex), DbUtils.getString(cursor, "currency_code")));
				return true;
			}
			return false;
		}
	}

	@Override
	protected void refreshData() {
		reloadList(EvvivelContract.Estimate.CONTENT_URI, listColumns, buildWhereClause("estimate", searchColumns, R.array.estimate_status), null,
				"date desc, _id desc");
	}

	@Override
	protected Uri getContentUri() {
		return EvvivelContract.Estimate.CONTENT_URI;
	}

	@Override
	protected void attachFragment(Fragment f) {
		if (f instanceof InterstitialSimpleFragment) {
			InterstitialSimpleFragment interstitial = (InterstitialSimpleFragment) f;
			interstitial.setTitleRes(R.string.estimate_splash_title);
			interstitial.setImageRes(R.drawable.invoice);
			interstitial.setToolTipRes(R.string.new_estimate_tool_tip);
		}
	}

	@Override
	protected void attachListFragment(EntityListFragment listFragment) {
		listFragment.setToViewIds(viewIds);
		listFragment.setItemLayout(R.layout.invoice_estimate_list_row);
		listFragment.setViewBinder(new EstimateRowViewBinder());
	}

	@Override
	protected Fragment createInterstitialFragment() {
		InterstitialSimpleFragment fragment = new InterstitialSimpleFragment();
		attachFragment(fragment);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		filterBarView = findViewById(R.id.refine_search_container);
		filterSummaryText = (TextView) findViewById(R.id.refine_search_text);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		searchMenuItem.setOnActionExpandListener(new EstimateListActionExpandListener(this));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onMenuItemClicked(item);
		switch (item.getItemId()) {
			case R.id.add:
				startActivityForResult(new Intent(this, EstimateEditActivity.class), 1);
				break;
			case R.id.search:
				filterBarView.setVisibility(View.VISIBLE);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@com.squareup.otto.Subscribe
	public void estimateSelected(ItemSelectedEvent estimate) {
		Intent intent = new Intent(this, EstimateDetailActivity.class);
		intent.putExtra("id", estimate.getItemId());
		startActivity(intent);
	}

	@com.squareup.otto.Subscribe
	public void syncStatusChanged(SyncStateEvent status) {
		setRefreshing(status.isActive());
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			// a new estimate was created
			case 1:
				Intent intent = new Intent(this, EstimateDetailActivity.class);
				intent.putExtra("id", data.getIntExtra("id", -1));
				intent.putExtra("extra_is_new_estimate", true);
				startActivity(intent);
				break;
			// search filter result
			case 3:
				startDate = (Date) data.getSerializableExtra("filter_dated_after");
				endDate = (Date) data.getSerializableExtra("filter_dated_before");
				statusFilterIndex = data.getIntExtra("filter_status", 0);
				refreshData();
				updateFilterSummary(R.array.estimate_status_display);
				break;
		}
	}

	@Override
	protected void clearFilters() {
		super.clearFilters();
		updateFilterSummary(R.array.estimate_status_display);
	}

	public void onSearchFilterClicked(View view) {
		Intent intent = new Intent(this, SearchFilterActivity.class);
		intent.putExtra("search_type", 2);
		intent.putExtra("filter_dated_after", startDate);
		intent.putExtra("filter_dated_before", endDate);
		intent.putExtra("filter_status", statusFilterIndex);
		startActivityForResult(intent, 3);
	}

	@Override
	protected int getMenuResId() {
		return R.menu.list_menu;
	}

	@Override
	protected int getSearchHintResId() {
		return R.string.search_estimates;
	}

	@Override
	protected int getTitleResId() {
		return R.string.estimates;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tabbed_list_activity;
	}
}
