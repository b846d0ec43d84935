package app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.evvivel.android.R;

import java.util.ArrayList;
import java.util.List;

/*
 * Add headers to a spinner - the actual item data should come from a cursor.
 * 
 */
public class HeaderSpinnerCursorAdapter extends SimpleCursorAdapter {

	/**
	 * Position 0 is the prompt, positions 1 to headers.size() are headers, then cursor rows
	 * shifted by 1 + headers.size(). E.g. with 2 headers, cursor row 0 is position 3.
	 */
	private View spacerView;

	private TextView promptView;

	private List<String> headers = new ArrayList<String>();

	private Context context;

	/**
	 * @param context
	 *            The context where the View associated with this SimpleCursorAdapter is running
	 * @param layout
	 *            resource identifier of a layout file that defines the views for this list item. Unless you override
	 *            them later, this will define both the item views and the drop down views.
	 * @param c
	 *            The database cursor. Can be null if the cursor is not available yet.
	 * @param from
	 *            List of column names representing the data to bind to the UI. Can be null if the cursor is not
	 *            available yet.
	 * @param to
	 *            The views that should display column in the "from" parameter. These should all be TextViews. The first
	 *            N views in this list are given the values of the first N columns in the from parameter.
	 */
	public HeaderSpinnerCursorAdapter(Context context, int layout, int promptId, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to, 0);

		this.context = context;

		// Stands in for position 0 in the drop-down, so the prompt row shows nothing there.
		spacerView = new View(context);

		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

		spacerView.setLayoutParams(params);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		promptView = (TextView) inflater.inflate(R.layout.nothing_selected, null);
		promptView.setText(promptId);
	}

	/**
	 * Adding a header sends no notification to observers.
	 */
	public void addHeader(String header) {
		headers.add(header);
	}

	@Override
	public int getCount() {
		return super.getCount() + (1 + headers.size());
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		if (position == 0) {
			return spacerView;
		} else if (position <= headers.size()) {

			View v;
			// The spacer is a plain View, so it is never reused as a header row.
			if (convertView == null || convertView == spacerView) {
				v = newDropDownView(context, getCursor(), parent);
			} else {
				v = convertView;
			}

			if (v instanceof TextView) {
				TextView tv = (TextView) v;
				setViewText(tv, headers.get(position - 1));
				tv.setTypeface(null, Typeface.BOLD);
			}
			return v;
		} else {

			// Drops the spacer and clears the bold left by a header row before a recycled view
			// goes to the cursor rows.
			if (convertView == spacerView) {
				convertView = null;
			} else if (convertView != null) {
				if (convertView instanceof TextView) {
					((TextView) convertView).setTypeface(null, Typeface.NORMAL);
				}
			}

			return super.getDropDownView(position - (1 + headers.size()), convertView, parent);
		}

	}

	@Override
	public Object getItem(int position) {
		if (position == 0) {
			return null;
		} else if (position <= headers.size()) {
			return headers.get(position - 1);
		} else {
			return super.getItem(position - (1 + headers.size()));
		}
	}

	@Override
	public long getItemId(int position) {

		if (position == 0) {
			// The prompt and all header rows report id 0.
			return 0;
		} else if (position <= headers.size()) {
			return 0;
		} else {
			return super.getItemId(position - (1 + headers.size()));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (position == 0) {
			return promptView;
		} else if (position <= headers.size()) {
			// When the spinner is closed, header positions show the prompt as well.
			return promptView;

		} else {
			return super.getView(position - (1 + headers.size()), convertView, parent);
		}
	}

	public int getPositionForId(long id) {

		Cursor cursor = getCursor();

		// Saves the cursor position and restores it after the scan, so other readers keep their
		// place.
		int originalPosition = cursor.getPosition();
		int idIndex = cursor.getColumnIndex("_id");

		int position = -1;

		cursor.moveToPosition(-1);

		while (cursor.moveToNext()) {
			if (id == cursor.getLong(idIndex)) {
				position = cursor.getPosition();
				break;
			}

		}

		cursor.moveToPosition(originalPosition);

		// When the id is not found, the result is -1 + 1 + headers.size() = headers.size(), the
		// last header or, with no headers, the prompt.
		return position + 1 + headers.size();

	}

}
