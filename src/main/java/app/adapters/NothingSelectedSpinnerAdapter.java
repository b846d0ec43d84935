/*
 * Wraps an ArrayAdapter of text items so a spinner shows a prompt at position 0 until the user
 * picks something. Every spinner position is one more than the wrapped adapter's index. Position 0
 * yields the prompt view, a null item and id 0; all other calls shift by one and delegate.
 * Observer registration also delegates, so changes to the wrapped adapter reach the spinner.
 */
package app.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.evvivel.android.R;

public class NothingSelectedSpinnerAdapter implements SpinnerAdapter {

	private boolean boldFirstItem;

	public int findPosition(CharSequence needLocationText) {
		return adapter.getPosition(needLocationText);
	}

	/**
	 * Converts a wrapped index to a spinner position: text at index 2 gives 3, and missing text
	 * gives 0, the prompt. findPosition instead returns the unshifted index, or -1.
	 */
	public int getSpinnerPosition(CharSequence needLocationText) {
		int pos = adapter.getPosition(needLocationText);
		if (pos == -1) {
			return 0;
		} else {
			return pos + 1;
		}
	}

	@Override
	public int getCount() {
		return (adapter.getCount() + 1);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		if (position == 0) {
			// A blank view stands in for the prompt so that the prompt does not appear in the open
			// drop-down list.
			return new View(parent.getContext());
		}

		View v = adapter.getDropDownView(position - 1, null, parent);
		v.setBackgroundColor(v.getResources().getColor(android.R.color.white));

		// Assumes the wrapped drop-down view is a TextView.
		if (boldFirstItem && position == 1) {

			((TextView) v).setTypeface(null, Typeface.BOLD);

		}

		return v;
	}

	@Override
	public Object getItem(int position) {
		return (position == 0) ? null : adapter.getItem(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return (position == 0) ? position : adapter.getItemId(position - 1);
	}

	@Override
	public int getItemViewType(int position) {
		// The prompt uses the last of the wrapped adapter's view types.
		return (position == 0) ? (getViewTypeCount() - 1) : adapter.getItemViewType(position - 1);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Passes null instead of convertView, so the wrapped adapter never receives the prompt
		// view to reuse.
		return (position == 0) ? headerView : adapter.getView(position - 1, null, parent);
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public boolean isEmpty() {
		return adapter.isEmpty();
	}

	private ArrayAdapter<CharSequence> adapter;

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}

	private TextView headerView;

	public NothingSelectedSpinnerAdapter(int promptId, ViewGroup parent) {
		// Starts with an empty wrapped adapter that uses the simple_spinner_item layout.
		this(new ArrayAdapter<CharSequence>(parent.getContext(), R.layout.simple_spinner_item), promptId, parent);
	}

	public NothingSelectedSpinnerAdapter(ArrayAdapter<CharSequence> spinnerAdapter, int promptId, ViewGroup parent) {
		this.adapter = spinnerAdapter;

		LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = (TextView) inflater.inflate(R.layout.nothing_selected, parent, false);
		headerView.setText(promptId);
	}

	/**
	 * @return the headerView
	 */
	public TextView getHeaderView() {
		return headerView;
	}

	public void setBoldFirstItem(boolean b) {
		boldFirstItem = b;
	}
}
