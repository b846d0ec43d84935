/*
 * Tests sync between the test server and the local provider: a full download, uploads of local
 * changes, paging, parent links, permission errors and the trial-over paywall. Setup adds a client
 * on the server before signing in, so every test can refer to it by server id. Each test builds
 * server state through account, runs fullSync or runRequestedSync, and then reads either the
 * provider or the server's records. Local rows keep their own _id, and their foreign keys point at
 * local ids while separate columns hold the server ids.
 */
package com.evvivel.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.evvivel.android.ServerTestBase;
import com.evvivel.android.activity.LaunchActivity;
import com.evvivel.android.activity.PaywallTrialOverActivity;
import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.global.PermissionStore;
import com.evvivel.android.model.Client;
import com.evvivel.android.model.Invoice;
import com.evvivel.android.model.Line;
import com.evvivel.android.model.TimeEntry;
import com.evvivel.android.provider.EvvivelContract;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

public class SyncTest extends ServerTestBase {
    private ContentResolver resolver;
    private int clientId;

    @Before
    public void signInWithAClient() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        clientId = account.add("client", "<organization>Acme</organization><email>ap@acme.test</email>");
        signInOnDevice();
    }

    /**
     * Asserts that at least one row matches and leaves the cursor on the first row, so callers can
     * read columns at once.
     */
    private Cursor query(Uri uri, String selection, String... args) {
        Cursor cursor = resolver.query(uri, null, selection, args, null);
        assertTrue(cursor.moveToFirst());
        return cursor;
    }

    private static int intOf(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndex(column));
    }

    @Test
    public void fullSyncFillsTheProviderFromTheServer() throws Exception {
        // Two lines, 40 × 2 + 15 × 1, give 95.00, and the payment of 30 below leaves 65.00
        // outstanding.
        int invoiceId = account.add("invoice", "<client_id>" + clientId + "</client_id><lines>"
                + "<line><name>Design</name><unit_cost>40</unit_cost><quantity>2</quantity></line>"
                + "<line><name>Hosting</name><unit_cost>15</unit_cost><quantity>1</quantity></line></lines>");
        account.add("payment", "<invoice_id>" + invoiceId + "</invoice_id><amount>30</amount>");

        fullSync();

        Cursor client = query(EvvivelContract.Client.CONTENT_URI, "client_id = ?", "" + clientId);
        assertEquals("Acme", client.getString(client.getColumnIndex("organization")));
        Cursor invoice = query(EvvivelContract.Invoice.CONTENT_URI, "invoice_id = ?", "" + invoiceId);
        // The invoice's client_id column holds the client's local _id and not its server id.
        assertEquals(intOf(client, "_id"), intOf(invoice, "client_id"));
        assertEquals("95.00", invoice.getString(invoice.getColumnIndex("amount")));
        assertEquals("65.00", invoice.getString(invoice.getColumnIndex("amount_outstanding")));
        // Line rows are keyed by the invoice's local _id.
        Cursor lines = query(EvvivelContract.Line.CONTENT_URI, "invoice_id = ?", "" + intOf(invoice, "_id"));
        assertEquals(2, lines.getCount());
        Cursor payment = query(EvvivelContract.Payment.CONTENT_URI, null);
        assertEquals(intOf(invoice, "_id"), intOf(payment, "invoice_id"));
        assertEquals("30", payment.getString(payment.getColumnIndex("amount")));
    }

    @Test
    public void aLocalInvoiceReachesTheServerOnTheNextSyncAndGetsItsServerId() throws Exception {
        fullSync();
        Invoice invoice = new Invoice(resolver, null, "USD");
        Cursor client = query(EvvivelContract.Client.CONTENT_URI, "client_id = ?", "" + clientId);
        invoice.setClient(Client.loadById(resolver, intOf(client, "_id")));
        Line line = new Line();
        line.setName("Consulting");
        line.setUnitCost(new BigDecimal("50"));
        line.setQuantity(new BigDecimal("3"));
        invoice.addLine(resolver, line);
        invoice.calculateTotals();
        // save returns the local _id and requests a sync with the upload extra, which the
        // assertion below checks.
        int localId = invoice.save(resolver);
        assertTrue(ShadowContentResolver.getStatus(EvviVelApplication.getInstance().getSession().getAccount(),
                EvvivelContract.BASE_URI.getAuthority()).syncExtras.getBoolean("upload"));

        runRequestedSync();

        Cursor row = query(EvvivelContract.Invoice.CONTENT_URI, "_id = ?", "" + localId);
        // After the upload, state_create returns to 0 and invoice_id holds the server id.
        assertEquals(0, intOf(row, "state_create"));
        int serverId = intOf(row, "invoice_id");
        // Exactly one invoice exists on the server, so the upload did not create a duplicate.
        assertEquals(Collections.singletonList(serverId), account.ids("invoice"));
        // The local client reference is sent as the client's server id.
        assertEquals("" + clientId, account.get("invoice", serverId).getElementsByTagName("client_id").item(0).getTextContent());
        // 50 × 3 gives the uploaded total of 150.00.
        assertEquals("150.00", account.get("invoice", serverId).getElementsByTagName("amount").item(0).getTextContent());
    }

    @Test
    public void aTimeEntryCreatedAndDeletedHereDoesNotHoldBackTheNextOne() throws Exception {
        fullSync();
        int staffId = EvviVelApplication.getInstance().getSession().getStaff().getId();
        TimeEntry dropped = new TimeEntry(staffId);
        dropped.setHours(BigDecimal.ONE);
        ContentValues deleted = new ContentValues();
        deleted.put("state_delete", 1);
        // The entry is saved and then marked deleted before any sync, so it never exists on the
        // server.
        resolver.update(EvvivelContract.TimeEntry.CONTENT_URI, deleted, "_id = ?", new String[]{"" + dropped.save(resolver)});
        TimeEntry kept = new TimeEntry(staffId);
        kept.setHours(new BigDecimal("2"));
        kept.setNotes("Kept");
        kept.save(resolver);

        runRequestedSync();

        // Only the kept entry reaches the server, so the deleted local one did not stop the queue
        // behind it.
        assertEquals(1, account.ids("time_entry").size());
        assertEquals("Kept", account.get("time_entry", account.ids("time_entry").get(0))
                .getElementsByTagName("notes").item(0).getTextContent());
    }

    @Test
    public void fullSyncKeepsTimeEntriesPastTheFirstPage() throws Exception {
        // Adds 101 entries, one more than 100, so that a full sync must read past the first page.
        for (int i = 1; i <= 101; i++) {
            account.add("time_entry", "<hours>1</hours><notes>entry " + i + "</notes>");
        }

        fullSync();

        assertEquals(101, query(EvvivelContract.TimeEntry.CONTENT_URI, null).getCount());
    }

    @Test
    public void aProjectWithAnEmptyHourBudgetSyncsBesideAPlainOne() throws Exception {
        // An empty hours element inside budget is synced next to a project that has no budget
        // element at all.
        int unbudgeted = account.add("project", "<name>Support</name><budget><hours></hours></budget>");
        int plain = account.add("project", "<name>Website</name>");

        fullSync();

        Cursor project = query(EvvivelContract.Project.CONTENT_URI, "project_id = ?", "" + unbudgeted);
        assertEquals("Support", project.getString(project.getColumnIndex("name")));
        // This query checks only that the plain project's row exists, through the moveToFirst
        // assertion.
        query(EvvivelContract.Project.CONTENT_URI, "project_id = ?", "" + plain);
    }

    @Test
    public void aNewChildCategoryIsStoredUnderItsNewParent() throws Exception {
        // The child names its parent by server id, and the stored parent_id must resolve to the
        // parent's local _id.
        int root = account.add("category", "<name>Travel2</name>");
        int child = account.add("category", "<name>Taxis</name><parent_id>" + root + "</parent_id>");

        fullSync();

        Cursor parent = query(EvvivelContract.Category.CONTENT_URI, "category_id = ?", "" + root);
        Cursor row = query(EvvivelContract.Category.CONTENT_URI, "category_id = ?", "" + child);
        assertEquals(intOf(parent, "_id"), intOf(row, "parent_id"));
    }

    @Test
    public void aPermissionErrorMarksItsTableAsNotPermitted() throws Exception {
        // The server refuses project for the owner, and the denial is recorded only for that
        // table.
        account.denied.put(OWNER, Collections.singleton("project"));

        fullSync();

        PermissionStore permissions = new PermissionStore(RuntimeEnvironment.getApplication());
        assertFalse(permissions.hasPermission("project"));
        assertTrue(permissions.hasPermission("client"));
    }

    @Test
    public void aTrialOverAnswerRaisesThePaywall() throws Exception {
        // Setting the trial end one second in the past makes the server answer as trial over.
        account.trialEnds = System.currentTimeMillis() - 1000;
        LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        fullSync();
        // Runs the main looper so that the start of the paywall activity, posted during sync,
        // reaches the home screen.
        ShadowLooper.idleMainLooper();

        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(PaywallTrialOverActivity.class.getName(), next.getComponent().getClassName());
    }
}
