/*
 * Lets the user choose one or more contacts of a client and returns their row ids. loadIntentData
 * reads the preselected ids and client id, loads the client, and cancels at once if there is none.
 * It then builds the labels and shows a checkbox fragment with the earlier choices ticked. Done
 * returns the checked ids under the same extra key with RESULT_OK, but only when at least one is
 * checked. Leaving through home compares the checked ids with the originals to decide whether to
 * confirm a discard.
 */
package com.evvivel.android.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.model.Client;
import com.evvivel.android.model.Contact;
import com.evvivel.android.view.CheckboxPickerFragment;
import com.evvivel.android.view.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public class ContactPickerActivity extends BaseActivity {

	private ArrayList<Integer> selectedContactIds;
    private Client client;
	private List<Contact> contacts;
	private CheckboxPickerFragment contactListFragment;

	private SparseArray<String> buildContactNames() {
		SparseArray<String> result = new SparseArray<String>();
		// Key 0 labels the client itself; each contact is keyed by its row id. For a client with
		// contacts 5 and 9 the map is {0, 5, 9}.
		result.put(0, this.client.getDisplayName()); // This is for the client
        for (Contact contact : this.contacts) {
             String cleanedName = contact.getDisplayName();
             result.put(contact.getRowId(), cleanedName);
         }
         return result;
	}

    private void loadIntentData() {
        this.selectedContactIds = this.getIntent().getIntegerArrayListExtra("extra_selected_contact_ids");
         // -1 marks a missing extra; the client then stays null and the activity cancels.
         int clientId = this.getIntent().getIntExtra("extra_client_id", -1);
         if (clientId != -1) {
             this.client = Client.loadById(this.getContentResolver(), Integer.valueOf(clientId));
         }
         if (this.client == null) {
             this.setResult(Activity.RESULT_CANCELED);
             this.finish();
             // Returning here skips building the views, which all need the client and its
             // contacts.
             return;
         }
         this.contacts = new ArrayList<Contact>(this.client.getContacts());
        this.setupActionBar();
        this.setupHelpText();
        this.showContactFragment();

    }

    private void setupActionBar() {
        final ActionBar actionBar = this.getActionBar();
        actionBar.setIcon(R.drawable.evvivel_leaf);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.contacts);
    }

    private void setupHelpText() {
        final TextView helpText = (TextView) this.findViewById(R.id.help_text);
        helpText.setText(this.getString(R.string.select_contacts));
    }

    private void showContactFragment() {
         // A fragment containing a checkbox listview
         this.contactListFragment = new CheckboxPickerFragment();
         // The labels and the starting checks are given to the fragment before it is added.
         this.contactListFragment.setPanelLayout(true);
         this.contactListFragment.setItemLabels(this.buildContactNames());
         this.contactListFragment.checkItems(this.selectedContactIds);
         final FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
         transaction.replace(R.id.container, this.contactListFragment);
         transaction.commit();

         // Trigger the automatic load immediately
         this.getSupportFragmentManager().executePendingTransactions();
    }

    private void confirmSelection() {
        // Build up the result and pass it back to the caller
         final ArrayList<Integer> checkedIds = this.contactListFragment.getCheckedIds();
         // We need to validate at least one item selected.
         if (checkedIds.size() > 0) {
             final Intent intent = new Intent();
             // The result uses the same extra key the caller passed in, so the caller can feed it
             // back on the next launch.
             intent.putIntegerArrayListExtra("extra_selected_contact_ids", checkedIds);
             this.setResult(Activity.RESULT_OK, intent);
             this.finish();
         } else {
             // We only show invalid if no contacts are selected
             this.showErrorMessage(this.getString(R.string.invalid_selection));
             final MessageDialog dialog = new MessageDialog(this);
             dialog.setTitle(this.getString(R.string.invalid_selection));
             dialog.setMessage(this.getString(R.string.must_select_one_contact));
             dialog.setPositiveButton(this.getString(R.string.OK), new ContactPickerDismissListener(this));
             dialog.show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.picker_activity);

        this.loadIntentData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.done_menu, menu);
        final MenuItem item = menu.findItem(R.id.done);
        final View view = item.getActionView();
        view.setOnClickListener(new ContactPickerMenuClickListener(this, item));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        this.onMenuItemPrepared(item);

        switch (item.getItemId()) {
        case android.R.id.home:
            this.confirmDiscardOrFinish();
            break;
        case R.id.done:
            this.confirmSelection();
            break;
        }

        // Returns true for every item, so unknown ids are not passed to super.
        return true;
    }

    @Override
    protected boolean hasUnsavedChanges() {
        // We want to know if the selected contact ids change
        final ArrayList<Integer> checkedIds = this.contactListFragment.getCheckedIds();
        // The answer ignores order. Originals [3, 5] against checked [5, 3] give false, while
        // checked [3, 7] gives true because 7 is not among the originals.
        if (this.selectedContactIds.size() != checkedIds.size()) {
            // The number of selected items changed
            return true;
        } else {
            for (final Integer id : checkedIds) {
                if (!this.selectedContactIds.contains(id)) {
                    // An id was checked that isn't in the original list
                    return true;
                }
            }

            // The lists have the same count, and all ids in checkedIds were in selectedContactIds
            // Therefore, both lists must have the same content
            return false;
        }
    }

}
