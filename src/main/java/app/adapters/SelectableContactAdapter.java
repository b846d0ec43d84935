/*
 * Shows contacts as rows with a main label, a secondary label and a checkbox bound to each
 * contact's selected flag. Rows come from a private list kept beside ArrayAdapter's own storage;
 * getCount and getView read only that list. addAll sorts the list case-insensitively by display
 * name through ContactNameComparator. selectAll and deselectAll refresh the view, but addAll,
 * selectPosition and deselectPosition change data without notifying, so callers must call
 * notifyDataSetChanged for rows to update.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.util.FreshLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * A simple adapter for a list of basic contacts with a checkbox to select them
 * 
 */

public class SelectableContactAdapter extends ArrayAdapter<SelectableContactAdapter.Contact> {

	private static final String TAG = FreshLog.tagFor(SelectableContactAdapter.class);


	private LayoutInflater inflater;

	private ArrayList<Contact> items = new ArrayList<Contact>();

	public static class Contact {
		public String id;
		public String name;
		public String email;
		public String displayName;
		public boolean selected;

		/**
		 * Arguments come in the order id, name, displayName, email, and every contact starts
		 * unselected.
		 */
		public Contact(String id, String name, String displayName, String email) {
			super();
			this.name = name;
			this.displayName = displayName;
			this.email = email;
			this.id = id;
			this.selected = false;
		}
	}

	private int layoutResId;

	public SelectableContactAdapter(Context context, int resourceId) {
		super(context, resourceId);

		this.inflater = LayoutInflater.from(context);
		layoutResId = resourceId;
	}

	/**
	 * Adds the contacts to the list and sorts it by display name.
	 */
	@Override
	public void addAll(Collection<? extends Contact> collection) {
		items.addAll(collection);
		// Re-sorts the whole list after each add, so existing contacts can move to new positions.
		Collections.sort(items, new ContactNameComparator(this));
	}

	/**
	 * Deselect a position in the list
	 */
	public void deselectPosition(int position) {
		items.get(position).selected = false;
	}

	/**
	 * Deselect the entire list.
	 */
	public void deselectAll() {
		for (Contact c : items) {
			c.selected = false;
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A position out of range fails earlier, inside items.get.
		if (items.get(position) == null) {
			throw new IllegalStateException("no entry for that position " + position);
		}

		View message = null;

		if (convertView == null) {
			message = inflater.inflate(layoutResId, parent, false);
		} else {
			message = convertView;
		}

		bindView(message, items.get(position));

		return message;

	}

	private void bindView(View message, Contact contact) {
		TextView tvMain = (TextView) message.findViewById(R.id.main_identifier);
		TextView tvSub = (TextView) message.findViewById(R.id.sub_identifier);
		CheckBox cbContactSelected = (CheckBox) message.findViewById(R.id.contact_selected);

		String main = getDisplayName(contact);
		String sub = contact.name;

		// Hides the subtitle when it repeats the title, as when displayName is null and
		// getDisplayName falls back to name.
		if (main.equals(sub)) {
			sub = "";
		}
		tvMain.setText(main);
		tvSub.setText(sub);
		cbContactSelected.setChecked(contact.selected);

	}

	/**
	 * Select the entire list.
	 */

	public void selectAll() {
		for (Contact c : items) {
			c.selected = true;
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Select a position in the list.
	 */

	public void selectPosition(int position) {
		items.get(position).selected = true;
	}

	/**
	 * Returns the backing list itself, so changes to it alter the adapter's rows without
	 * notifying.
	 */
	public ArrayList<Contact> getItems() {
		return this.items;
	}

	/**
	 * Picks the first non-null of displayName, name and email, or else an empty string, so the
	 * comparator and row binding never receive null.
	 */
	String getDisplayName(Contact contact) {
		String name = contact.displayName;

		if (name == null) {
			name = contact.name;
			if (name == null) {
				name = contact.email;
				if (name == null) {
					name = "";
				}
			}
		}

		return name;
	}

}
