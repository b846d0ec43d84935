package com.evvivel.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;

import com.evvivel.android.ServerTestBase;
import com.evvivel.android.activity.PaywallTrialOverActivity;
import com.evvivel.android.auth.AuthCredentials;
import com.evvivel.android.auth.AuthHelper;
import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.global.PermissionStore;
import com.evvivel.android.model.Client;
import com.evvivel.android.model.Invoice;
import com.evvivel.android.model.Line;
import com.evvivel.android.provider.EvvivelContract;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

public class SyncTest extends ServerTestBase {
    private static final String AUTHORITY = EvvivelContract.BASE_URI.getAuthority();
    private Context context;
    private ContentResolver resolver;
    private int clientId;

    @Before
    public void signInOnDevice() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        clientId = account.add("client", "<organization>Acme</organization><email>ap@acme.test</email>");
        String[] tokens = signIn();
        AuthHelper.addOrUpdateAccount(context, AuthCredentials.createRefresh(context, account.subdomain,
                server.domainSetting(), OWNER, tokens[0], tokens[1]));
    }

    /** Runs the sync adapter as the system does: SyncService's binder, started for the account. */
    private void sync(String extra) throws Exception {
        Bundle extras = new Bundle();
        extras.putBoolean(extra, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        SyncService service = Robolectric.setupService(SyncService.class);
        CountDownLatch finished = new CountDownLatch(1);
        ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter"))).startSync(
                new ISyncContext.Stub() {
                    @Override
                    public void sendHeartbeat() {
                    }

                    @Override
                    public void onFinished(SyncResult result) {
                        finished.countDown();
                    }
                }, AUTHORITY, EvviVelApplication.getInstance().getSession().getAccount(), extras);
        assertTrue(finished.await(60, TimeUnit.SECONDS));
    }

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
        int invoiceId = account.add("invoice", "<client_id>" + clientId + "</client_id><lines>"
                + "<line><name>Design</name><unit_cost>40</unit_cost><quantity>2</quantity></line>"
                + "<line><name>Hosting</name><unit_cost>15</unit_cost><quantity>1</quantity></line></lines>");
        account.add("payment", "<invoice_id>" + invoiceId + "</invoice_id><client_id>" + clientId
                + "</client_id><amount>30</amount>");

        sync("full");

        Cursor client = query(EvvivelContract.Client.CONTENT_URI, "client_id = ?", "" + clientId);
        assertEquals("Acme", client.getString(client.getColumnIndex("organization")));
        Cursor invoice = query(EvvivelContract.Invoice.CONTENT_URI, "invoice_id = ?", "" + invoiceId);
        assertEquals(intOf(client, "_id"), intOf(invoice, "client_id"));
        assertEquals("95.00", invoice.getString(invoice.getColumnIndex("amount")));
        assertEquals("65.00", invoice.getString(invoice.getColumnIndex("amount_outstanding")));
        Cursor lines = query(EvvivelContract.Line.CONTENT_URI, "invoice_id = ?", "" + intOf(invoice, "_id"));
        assertEquals(2, lines.getCount());
        Cursor payment = query(EvvivelContract.Payment.CONTENT_URI, null);
        assertEquals(intOf(invoice, "_id"), intOf(payment, "invoice_id"));
        assertEquals("30", payment.getString(payment.getColumnIndex("amount")));
    }

    @Test
    public void aLocalInvoiceReachesTheServerOnTheNextSyncAndGetsItsServerId() throws Exception {
        sync("full");
        Invoice invoice = new Invoice(resolver, null, "USD");
        Cursor clientRow = query(EvvivelContract.Client.CONTENT_URI, "client_id = ?", "" + clientId);
        invoice.populateFrom(Client.loadById(resolver, intOf(clientRow, "_id")));
        Line line = new Line();
        line.setName("Consulting");
        line.setUnitCost(new BigDecimal("50"));
        line.setQuantity(new BigDecimal("3"));
        invoice.addLine(resolver, line);
        invoice.calculateTotals();
        int localId = invoice.save(resolver);
        assertEquals(1, ShadowContentResolver.getStatus(
                EvviVelApplication.getInstance().getSession().getAccount(), AUTHORITY).syncRequests);

        sync("upload");

        Cursor row = query(EvvivelContract.Invoice.CONTENT_URI, "_id = ?", "" + localId);
        assertEquals(0, intOf(row, "state_create"));
        int serverId = intOf(row, "invoice_id");
        assertEquals(Collections.singletonList(serverId), account.ids("invoice"));
        assertEquals("" + clientId, account.get("invoice", serverId).getElementsByTagName("client_id").item(0).getTextContent());
        assertEquals("150.00", account.get("invoice", serverId).getElementsByTagName("amount").item(0).getTextContent());
    }

    @Test
    public void aPermissionErrorMarksItsTableAsNotPermitted() throws Exception {
        account.denied.put(OWNER, Collections.singleton("project"));

        sync("full");

        PermissionStore permissions = new PermissionStore(context);
        assertFalse(permissions.hasPermission("project"));
        assertTrue(permissions.hasPermission("client"));
    }

    @Test
    public void aTrialOverAnswerRaisesThePaywall() throws Exception {
        account.trialEnds = System.currentTimeMillis() - 1000;
        org.robolectric.android.controller.ActivityController<com.evvivel.android.activity.HelpActivity> screen =
                Robolectric.buildActivity(com.evvivel.android.activity.HelpActivity.class).setup();

        sync("full");
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        Intent next = org.robolectric.Shadows.shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(PaywallTrialOverActivity.class.getName(), next.getComponent().getClassName());
    }
}
