/*
 * Drives the client screens with Robolectric against the stub server and the app's content
 * provider. Most tests sign in on the device, seed entities on the server and run a full sync.
 * They then open screens from home, tap rows or menu items, and check what is shown, what is
 * stored locally or what is synced back. PhoneContacts stands for the system contacts provider
 * with an in-memory SQLite table, so the import screen reads real rows. The screens a test records
 * are torn down after it, newest first.
 */
package com.evvivel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.ServerTestBase;
import com.evvivel.android.model.Client;
import com.evvivel.android.model.Contact;
import com.evvivel.android.provider.EvvivelContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * The client screens: create, validate, pick, import from the phone, the detail's outstanding
 * amount, and the company address's required country.
 */
public class ClientScreensTest extends ServerTestBase {
    /** The screens the test opened are destroyed, the latest first, their list loaders too. */
    @After
    public void closeScreens() {
        // The map keeps opening order, so reversing a copy of its controllers tears down each
        // later screen before the one that started it.
        List<ActivityController<?>> opened = new ArrayList<>(screens.values());
        Collections.reverse(opened);
        for (ActivityController<?> screen : opened) {
            // Each controller goes through pause, stop and destroy in the order the activity
            // lifecycle requires.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void createsClientWithContactAndSyncsIt() throws Exception {
        // The account must be on the device, because runRequestedSync runs the adapter for the
        // session's signed-in account.
        signInOnDevice();
        ClientListActivity list = fromHome(R.id.home_clients);
        Shadows.shadowOf(list).clickMenuItem(R.id.add);
        ClientEditActivity edit = next(list);
        ((EditText) edit.findViewById(R.id.organization_name)).setText("Acme Ltd");
        ((EditText) edit.findViewById(R.id.email_address)).setText("ann@acme.test");
        // Adds a contact row, which the test expects as child 0 of contacts_container and fills in
        // below.
        edit.findViewById(R.id.add_another_contact).performClick();
        View contact = ((LinearLayout) edit.findViewById(R.id.contacts_container)).getChildAt(0);
        ((EditText) contact.findViewById(R.id.email_address)).setText("bob@acme.test");
        ((EditText) contact.findViewById(R.id.firstName)).setText("Bob");
        edit.findViewById(R.id.menu_save).performClick();
        // RESULT_OK shows that saving passed validation, and the contact must then already be in
        // the local table before any sync has run.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(edit).getResultCode());
        Cursor c = edit.getContentResolver().query(EvvivelContract.Contact.CONTENT_URI, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("bob@acme.test", c.getString(c.getColumnIndex("email")));
        c.close();

        // Saving requested a sync, and running it uploads the client, so the server's first client
        // holds the organization and the contact's email.
        runRequestedSync();
        Element stored = account.get("client", account.ids("client").get(0));
        assertEquals("Acme Ltd", stored.getElementsByTagName("organization").item(0).getTextContent());
        assertEquals("bob@acme.test", ((Element) stored.getElementsByTagName("contact").item(0))
                .getElementsByTagName("email").item(0).getTextContent());
    }

    @Test
    public void anEmptyOrganizationShowsItsError() {
        ClientEditActivity edit = open(ClientEditActivity.class, null);
        ((EditText) edit.findViewById(R.id.email_address)).setText("ann@acme.test");
        edit.findViewById(R.id.menu_save).performClick();
        EditText organization = (EditText) edit.findViewById(R.id.organization_name);
        // Saving with an email but no organization sets the error on the organization field and
        // keeps the screen open.
        assertEquals(edit.getString(R.string.organization_name_error), organization.getError().toString());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void theDetailShowsTheOutstandingAmountOfTheClientsInvoices() throws Exception {
        signInOnDevice();
        int serverId = account.add("client", "<organization>Acme Ltd</organization><currency_code>USD</currency_code>");
        // One line of 80 with quantity 2 gives 160, which is the client's outstanding amount in
        // USD.
        account.add("invoice", "<client_id>" + serverId + "</client_id><status>sent</status><currency_code>USD</currency_code>"
                + "<lines><line><name>Design</name><unit_cost>80</unit_cost><quantity>2</quantity></line></lines>");
        fullSync();

        ClientListActivity list = fromHome(R.id.home_clients);
        // Two rows are expected: the section header and the one client.
        ListView rows = clientList(list, 2);
        // Row 0 is the section header "A".
        rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
        ClientDetailActivity detail = next(list);
        // The amount is filled in after the screen opens, so the looper runs until the text
        // mentions 160 before the exact formatted text is checked.
        idleUntil(() -> ((TextView) detail.findViewById(R.id.client_ticker_amount)).getText().toString().contains("160"));
        assertEquals("$160.00", ((TextView) detail.findViewById(R.id.client_ticker_amount)).getText().toString());
    }

    /** The synced clients' list, opened from home, once it shows that many rows. */
    private ListView clientList(ClientListActivity list, int rows) throws Exception {
        ListView view = (ListView) list.findViewById(android.R.id.list);
        // idleUntil fails the test if the count is not reached within 500 rounds of 20 ms, about
        // ten seconds.
        idleUntil(() -> view.getCount() == rows);
        return view;
    }

    @Test
    public void theSyncedClientsShowUnderTheirLettersAndATapOpensOne() throws Exception {
        signInOnDevice();
        // Names are seeded out of order and in mixed case: 1st Bank should fall under #, acme and
        // Apex under A, and Beta Co under B.
        for (String name : new String[] { "Beta Co", "acme", "Apex", "1st Bank" }) {
            account.add("client", "<organization>" + name + "</organization>");
        }
        fullSync();

        ClientListActivity list = fromHome(R.id.home_clients);
        ListView rows = clientList(list, 7);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Header rows are disabled and show their letter in R.id.text, while client rows are
            // enabled and show the name in R.id.title.
            View row = rows.getAdapter().getView(i, null, rows);
            shown.add(((TextView) row.findViewById(rows.getAdapter().isEnabled(i) ? R.id.title : R.id.text)).getText().toString());
        }
        // Seven rows are three headers and four clients, and acme sorting before Apex shows that
        // case is ignored in the ordering.
        assertEquals(Arrays.asList("#", "1st Bank", "A", "acme", "Apex", "B", "Beta Co"), shown);
        // Row 6 is the last row, Beta Co under B.
        rows.performItemClick(rows.getChildAt(6), 6, rows.getItemIdAtPosition(6));
        ClientDetailActivity detail = next(list);
        assertEquals("Beta Co", ((TextView) detail.findViewById(R.id.organization_name)).getText().toString());
    }

    @Test
    public void theDetailsActionsOpenEditorsWithTheClientAndDeleteIt() throws Exception {
        signInOnDevice();
        account.add("client", "<organization>Acme Ltd</organization>");
        fullSync();
        ClientListActivity list = fromHome(R.id.home_clients);
        ListView rows = clientList(list, 2);
        rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
        ClientDetailActivity detail = next(list);
        // This is the client's local row id, which the invoice and estimate editors must preselect
        // in their client spinner.
        int id = detail.client.getRowId();
        // Each action opens an editor from the detail's action dialog. Invoice and estimate both
        // open InvoiceEstimateEditActivity and select the client by id, while the project editor
        // shows the client's name.
        for (int action : new int[] { R.string.new_invoice, R.string.new_estimate, R.string.new_project }) {
            detail.findViewById(R.id.more_actions).performClick();
            InvoiceScreensTest.tap(ShadowDialog.getLatestDialog(), detail.getString(action));
            Activity editor = next(detail);
            if (editor instanceof InvoiceEstimateEditActivity) {
                assertEquals(id, ((InvoiceEstimateEditActivity) editor).clientSpinner.getSelectedItemId());
            } else {
                assertEquals("Acme Ltd", ((TextView) editor.findViewById(R.id.client_text)).getText().toString());
            }
        }
        detail.findViewById(R.id.more_actions).performClick();
        InvoiceScreensTest.tap(ShadowDialog.getLatestDialog(), detail.getString(R.string.delete_client));
        // Deleting asks for confirmation. The positive button finishes the detail and requests a
        // sync, which removes the client from the server.
        InvoiceScreensTest.tap(ShadowDialog.getLatestDialog(), detail.getString(R.string.positive));
        assertTrue(detail.isFinishing());
        runRequestedSync();
        assertTrue(account.ids("client").isEmpty());
    }

    @Test
    public void theCompanyAddressWithoutACountryShowsItsError() throws Exception {
        signInOnDevice();
        // The full sync brings the account's settings and the owner's staff id.
        fullSync();
        CompanyInfoActivity company = open(CompanyInfoActivity.class, null);
        ((Spinner) company.findViewById(R.id.countrySpinner)).setSelection(0);
        // Position 0 of the country spinner was just selected, leaving the address without a
        // country, so saving must flag the country prompt.
        Shadows.shadowOf(company).clickMenuItem(R.id.menu_save);
        TextView countryPrompt = (TextView) company.addressView.getDefaultCountryView();
        assertEquals(company.getString(R.string.country_text_error), countryPrompt.getError().toString());
        assertFalse(company.isFinishing());
    }

    /** The phone's contacts: rows of ContactsContract.Data in a table that answers real queries. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) makes an in-memory database that lasts only as long as this
         * provider.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Column names match the ContactsContract.Data constants the rows are inserted with:
            // LOOKUP_KEY, DISPLAY_NAME, DATA1 and MIMETYPE.
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT, data1 TEXT, mimetype TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The uri is ignored and every query goes to the one table, so the caller's
            // projection, selection and sort order are applied by SQLite.
            return db.query("data", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the given uri, which is the form an insert result
            // takes.
            return ContentUris.withAppendedId(uri, db.insert("data", null, values));
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Adds one data row. Rows that share a lookup key belong to the same phone contact, each row
     * with its own mime type and value.
     */
    private static void addPhoneContact(ContentResolver resolver, String lookup, String name, String mimeType, String data) {
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.LOOKUP_KEY, lookup);
        row.put(ContactsContract.Data.DISPLAY_NAME, name);
        row.put(ContactsContract.Data.MIMETYPE, mimeType);
        row.put(ContactsContract.Data.DATA1, data);
        resolver.insert(ContactsContract.Data.CONTENT_URI, row);
    }

    @Test
    public void importsTwoPhoneContactsAsClients() throws Exception {
        // Registers PhoneContacts under the contacts authority, so the app's ContactsContract.Data
        // queries reach it.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String email = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
        addPhoneContact(resolver, "a", "Ann Lee", email, "ann@lee.test");
        addPhoneContact(resolver, "a", "Ann Lee", ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, "Lee Design");
        addPhoneContact(resolver, "b", "Bob Ray", email, "bob@ray.test");
        addPhoneContact(resolver, "c", "No Mail", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "555");

        ClientImportActivity importer = open(ClientImportActivity.class, null);
        ListView list = (ListView) importer.findViewById(android.R.id.list);
        // Ann's two rows make one contact; the one without an email address is left out.
        idleUntil(() -> list.getCount() == 2);
        // Tapping both rows selects both contacts before Done is pressed.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        ArrayList<View> done = new ArrayList<>();
        // Done is found by its text in the window rather than by a view id.
        importer.getWindow().getDecorView().findViewsWithText(done, importer.getString(R.string.done), View.FIND_VIEWS_WITH_TEXT);
        done.get(0).performClick();

        assertTrue(importer.isFinishing());
        // Sorting by organization puts Bob Ray first: his row has no organization and takes his
        // display name, while Ann's comes from her organization row.
        Cursor c = resolver.query(EvvivelContract.Client.CONTENT_URI, null, null, null, "organization");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("Bob Ray", c.getString(c.getColumnIndex("organization")));
        c.moveToNext();
        assertEquals("Lee Design", c.getString(c.getColumnIndex("organization")));
        assertEquals("ann@lee.test", c.getString(c.getColumnIndex("email")));
        // The first name comes from splitting the display name Ann Lee.
        assertEquals("Ann", c.getString(c.getColumnIndex("first_name")));
        c.close();
    }

    @Test
    public void picksContactsOfTheInvoicesClient() {
        Client client = new Client();
        client.setOrganization("Acme Ltd");
        client.setEmail("office@acme.test");
        Contact bob = new Contact();
        bob.setEmail("bob@acme.test");
        client.addNewContact(bob);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        int id = client.save(resolver);
        // The contact's row id exists only after saving, so it is read back from the stored
        // client.
        int bobId = Client.loadById(resolver, id).getContacts().iterator().next().getRowId();

        // An empty list of selected ids means no contact starts selected.
        Intent intent = new Intent().putExtra("extra_client_id", id)
                .putIntegerArrayListExtra("extra_selected_contact_ids", new ArrayList<Integer>());
        ContactPickerActivity picker = open(ContactPickerActivity.class, intent);
        ArrayList<View> rows = new ArrayList<>();
        // Rows are found by the email they show, and the click goes to the parent of that text
        // view, which is the row itself.
        picker.getWindow().getDecorView().findViewsWithText(rows, "bob@acme.test", View.FIND_VIEWS_WITH_TEXT);
        ((View) rows.get(0).getParent()).performClick();
        ArrayList<View> done = new ArrayList<>();
        picker.getWindow().getDecorView().findViewsWithText(done, picker.getString(R.string.done), View.FIND_VIEWS_WITH_TEXT);
        done.get(0).performClick();
        // The result must list exactly the id of the one contact that was picked.
        assertEquals(Arrays.asList(bobId), Shadows.shadowOf(picker).getResultIntent()
                .getIntegerArrayListExtra("extra_selected_contact_ids"));
    }

    @Test
    public void picksAClient() throws Exception {
        Client client = new Client();
        client.setOrganization("Acme Ltd");
        int id = client.save(RuntimeEnvironment.getApplication().getContentResolver());
        ClientPickerActivity picker = open(ClientPickerActivity.class, null);
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        // The panel's top and bottom, the client and the create footer.
        idleUntil(() -> list.getCount() == 4);
        // Row 1 is the client, after the panel's top row; its local id is passed as the item id
        // and comes back as extra_local_id.
        list.performItemClick(list.getChildAt(1), 1, id);
        assertEquals(id, Shadows.shadowOf(picker).getResultIntent().getIntExtra("extra_local_id", -1));
    }
}
