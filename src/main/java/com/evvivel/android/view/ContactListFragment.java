/*
 * Lists the device's contacts as selectable rows and keeps only contacts that have a valid email
 * address. When the activity is created, a ShowProgressRunnable is posted to the UI thread. When
 * the loader delivers a cursor, its rows are merged into one Contact per id, filtered by email,
 * and placed into the adapter, and then a DismissProgressRunnable is posted. Tapping a row flips
 * its checkbox and records the matching selection in the adapter.
 */
package com.evvivel.android.view;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import app.adapters.SelectableContactAdapter;
import app.adapters.SelectableContactAdapter.Contact;

import com.evvivel.android.R;
import com.evvivel.android.util.AppLog;
import com.evvivel.android.util.AppUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ContactListFragment extends EntityListFragment {
	private static final String TAG5 = AppLog.tagFor(ContactListFragment.class);

	ProgressDialog progressDialog;

	private SelectableContactAdapter contactsAdapter;
	
	@Override
	protected void setupListView(View view) {
		listView = (ListView) view.findViewById(android.R.id.list);
		// The adapter is built with the inherited item layout and kept in a field, so that
		// onLoadFinished can refill it.
		contactsAdapter = new SelectableContactAdapter(getActivity(), itemLayout);
		setListAdapter(contactsAdapter);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		getActivity().runOnUiThread(new ShowProgressRunnable(this));
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		AppLog.logInfo(TAG5, "item clicked");
		
		// The checkbox state is read before toggle() runs, so a checked row is deselected in the
		// adapter and then unchecked, and an unchecked row is selected and then checked.
		CheckBox checkbox = (CheckBox) view.findViewById(R.id.contact_selected);
		if (checkbox.isChecked()) {
			((SelectableContactAdapter) getListAdapter()).deselectPosition(position);
		} else {
			((SelectableContactAdapter) getListAdapter()).selectPosition(position);
		}
		checkbox.toggle();
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
		AppLog.logInfo(TAG5, "onLoaderReset");
		
		// A reset is handled as an empty load: a null cursor skips the row loop, which leaves the
		// map empty, so the adapter is cleared and the progress dialog is dismissed.
		onLoadFinished(loader, null);
	}
	
	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
		AppLog.logInfo(TAG5, "onLoadFinished");
		
		Map<String, Contact> contacts = new HashMap<String, Contact>();
		
		// A null or empty cursor produces no contacts, but the adapter is still cleared further
		// down.
		if ((data != null) && (data.getCount() > 0)) {
			int lookupIndex = data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY);
			int displayNameIndex = data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			int dataIndex = data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1);
			int mimeIndex = data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.MIMETYPE);
			
			while (data.moveToNext()) {
				String lookup = data.getString(lookupIndex);
				String displayName = data.getString(displayNameIndex);
				
				String mimeType = data.getString(mimeIndex);
				
				String email = null;
				String name = null;
				
				// Organization rows carry the company name, all other rows the email address
				if (TextUtils.equals(mimeType, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
					name = data.getString(dataIndex);
				} else {
					email = data.getString(dataIndex);
				}
				
				Contact contact = new Contact(lookup, displayName, name, email);
				
				// Merge several data rows of the same contact into one entry
				if (contacts.containsKey(contact.id)) {
					Contact existing = contacts.get(contact.id);
					
					if (existing.displayName == null) {
						existing.displayName = contact.displayName;
					}
					
					if (existing.email == null) {
						existing.email = contact.email;
					}
					
					String existingName = existing.name;
					
					if (existingName == null) {
						existing.name = contact.name;
					} else {
						// A name that is already set but passes as an email address is replaced by
						// this row's name when this row's email is not valid.
						if (AppUtils.isValidEmail(existingName) && !AppUtils.isValidEmail(contact.email)) {
							existing.name = contact.name;
						}
					}
				} else {
					contacts.put(contact.id, contact);
				}
			}
			// The cursor is moved back to before its first row, so a later pass over the same
			// cursor starts at the beginning.
			data.moveToPosition(-1);
		}
		
		// Keep only contacts with a valid email address
		for (Iterator<Map.Entry<String, Contact>> iterator = contacts.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, Contact> entry = iterator.next();
			
			Contact contact = entry.getValue();
			
			// isEmpty also covers a null email, so contacts that only came from organization rows
			// are removed.
			if (TextUtils.isEmpty(contact.email) || !AppUtils.isValidEmail(contact.email)) {
				iterator.remove();
			}
		}
		
		// The adapter is cleared before adding, so entries from an earlier load do not stay
		// alongside the new ones.
		contactsAdapter.clear();
		contactsAdapter.addAll(contacts.values());
		
		getActivity().runOnUiThread(new DismissProgressRunnable(this));
	}
	
	@Override
	public int getDefaultLayout() {
		return R.layout.contact_list_fragment;
	}
}
