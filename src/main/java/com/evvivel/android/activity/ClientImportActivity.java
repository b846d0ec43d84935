package com.evvivel.android.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.evvivel.android.R;
import com.evvivel.android.model.Client;
import com.evvivel.android.view.ContactListFragment;

import app.adapters.SelectableContactAdapter;

/**
 * Lists the phone's contacts that have an email address; the ticked ones become new clients.
 */
public class ClientImportActivity extends BaseActivity {

    private static final String[] PROJECTION = {
            ContactsContract.Data.LOOKUP_KEY,
            ContactsContract.Data.DISPLAY_NAME,
            ContactsContract.Data.DATA1,
            ContactsContract.Data.MIMETYPE };

    private ContactListFragment contactListFragment;

    /**
     * The organization is the contact's company, else its name, else its email address.
     */
    private Client toClient(SelectableContactAdapter.Contact contact) {
        Client client = new Client();
        String organization = contact.displayName != null ? contact.displayName
                : contact.name != null ? contact.name : contact.email;
        client.setOrganization(organization);
        client.setEmail(contact.email);
        if (contact.name != null && !contact.name.equals(contact.email)) {
            int space = contact.name.indexOf(' ');
            client.setFirstName(space < 0 ? contact.name : contact.name.substring(0, space));
            client.setLastName(space < 0 ? "" : contact.name.substring(space + 1));
        }
        client.setCurrencyCode(getSession().getCurrencyCode());
        return client;
    }

    private void importSelectedContacts() {
        SelectableContactAdapter adapter = (SelectableContactAdapter) contactListFragment.getListAdapter();
        int imported = 0;
        for (SelectableContactAdapter.Contact contact : adapter.getItems()) {
            if (contact.selected && toClient(contact).save(getContentResolver()) > 0) {
                imported++;
            }
        }
        if (imported == 0) {
            showErrorMessage(getString(R.string.must_select_one_contact));
            return;
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_activity);

        ActionBar actionBar = getActionBar();
        actionBar.setIcon(R.drawable.evvivel_leaf);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.import_contacts);
        setTextViewText(R.id.help_text, getString(R.string.select_contacts));

        contactListFragment = new ContactListFragment();
        contactListFragment.setItemLayout(R.layout.selectable_contact_row);
        contactListFragment.setQuery(ContactsContract.Data.CONTENT_URI, PROJECTION,
                ContactsContract.Data.MIMETYPE + " IN (?, ?)",
                new String[] { ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE },
                ContactsContract.Data.DISPLAY_NAME);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, contactListFragment);
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_menu, menu);
        MenuItem item = menu.findItem(R.id.done);
        item.getActionView().setOnClickListener(new ClientImportMenuClickListener(this, item));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onMenuItemPrepared(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.done:
                importSelectedContacts();
                break;
        }
        return true;
    }
}
