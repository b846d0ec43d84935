/*
 * Integration tests that run the HTTP API client against the test server set up by ServerTestBase,
 * for the account it provides. Before each test, connect signs in, gives the first token to a
 * BearerAuthorizer and builds a new client for the account's subdomain at the server's /api/xml
 * address. The tests walk one invoice through create, list, read, update and delete, check that an
 * error answer turns into an ApiException with code, field and message, and check that a refused
 * token is renewed once through the reauthorizer, which puts a fresh access token into that same
 * authorizer.
 */
package com.evvivel.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evvivel.android.ServerTestBase;
import com.evvivel.client.models.InvoiceModel;
import com.evvivel.client.models.LineModel;
import com.evvivel.client.request.ItemFields;
import com.evvivel.client.request.DatedFolderFilter;
import com.evvivel.client.request.InvoiceFields;
import com.evvivel.client.request.LineItem;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.transport.ApiStatusException;
import com.evvivel.client.transport.BearerAuthorizer;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import app.http.client.ApiClientFactory;
import app.http.client.MasterlockClient;
import com.evvivel.services.http.MasterlockHttp;

public class EvviVelApiTest extends ServerTestBase {
    /**
     * From signIn: element 0 is the access token handed to the authorizer, element 1 the refresh
     * token that the renewal test exchanges.
     */
    private String[] tokens;
    /**
     * Kept as a field so the reauthorizer can give it a new token with setToken instead of
     * building a new authorizer.
     */
    private BearerAuthorizer authorizer;
    private EvviVelApiImpl api;

    @Before
    public void connect() {
        tokens = signIn();
        authorizer = new BearerAuthorizer(tokens[0]);
        // Built anew before each test, so a reauthorizer set by one test does not carry into the
        // next.
        api = (EvviVelApiImpl) ApiFactory.create(account.subdomain, server.domainSetting() + "/api/xml", "test");
        api.setConnectionAuthorizer(authorizer);
    }

    /**
     * Decimal strings keep their exact scale, so "2.5" stays 2.5; text that is not a number throws
     * NumberFormatException.
     */
    private static LineItem line(String name, String cost, String quantity) {
        LineItem line = new LineItem();
        line.setName(name);
        line.setUnitCost(new BigDecimal(cost));
        line.setQuantity(new BigDecimal(quantity));
        return line;
    }

    @Test
    public void invoiceWithLinesIsCreatedListedReadUpdatedAndDeleted() throws Exception {
        InvoiceFields invoice = new InvoiceFields();
        invoice.setClientId(account.add("client", "<organization>Acme</organization>"));
        invoice.setLines(new LineItem[]{line("Design", "40", "2.5"), line("Hosting", "15", "1")});
        int id = api.createInvoice(invoice);

        DatedFolderFilter filter = new DatedFolderFilter();
        filter.setPage(1);
        filter.setPerPage(10);
        // Exactly one invoice is expected on page 1, so the account must hold no other invoice
        // when this test starts.
        List<InvoiceModel> listed = api.listInvoices(filter).getItems();
        assertEquals(1, listed.size());
        assertEquals(Integer.valueOf(id), listed.get(0).getInvoiceId());
        InvoiceModel read = api.getInvoice(id);
        // The amount is the sum of cost times quantity: 40 × 2.5 = 100 plus 15 × 1 = 15 gives 115,
        // and BigDecimal.equals also compares scale, so the server must answer with two decimals.
        assertEquals(new BigDecimal("115.00"), read.getAmount());
        assertEquals("Acme", read.getOrganization());
        List<LineModel> lines = read.getLines();
        // Lines come back in the order sent, so Hosting is at index 1.
        assertEquals("Hosting", lines.get(1).getName());

        invoice.setLines(new LineItem[]{line("Design", "40", "3")});
        api.updateInvoice(id, invoice);
        assertEquals(new BigDecimal("120.00"), api.getInvoice(id).getAmount());

        api.deleteInvoice(id);
        try {
            api.getInvoice(id);
            // Reached only if reading the deleted invoice succeeded.
            fail();
        } catch (ApiException e) {
            assertEquals(10021, e.getErrorCode());
        }
    }

    @Test
    public void errorAnswerBecomesApiExceptionWithCodeAndField() throws Exception {
        try {
            // An ItemFields with no name set; the server's answer names the missing field.
            api.createItem(new ItemFields());
            fail();
        } catch (ApiException e) {
            assertEquals(40010, e.getErrorCode());
            assertEquals("name", e.getField());
            assertEquals("name is required", e.getErrorMessage());
        }
    }

    @Test
    public void refusedTokenIsRenewedOnceAndTheCallSentAgain() throws Exception {
        MasterlockClient auth = new ApiClientFactory(server.domainSetting(), "test").masterlockClient();
        // A one-element array, since a lambda can only change captured state through an object,
        // not through a local int.
        int[] renewals = {0};
        // Counts every call, stores the new access token in the shared authorizer and returns
        // true, or returns false if the refresh fails for any reason.
        api.setReauthorizer(() -> {
            renewals[0]++;
            try {
                authorizer.setToken(auth.refreshToken(new MasterlockHttp.RefreshTokenRequest(tokens[1], account.subdomain,
                        "app", "secret")).access_token);
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        // the upload is sent again as the multipart it is
        server.expireAccessTokens(account);
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        int expense = account.add("expense", "<amount>20</amount><vendor>Shell</vendor>");
        // The first call after expiry is refused, the reauthorizer runs once and the upload is
        // sent again; the byte-for-byte read back below shows the resent request still carried the
        // photo.
        api.createReceipt(expense, photo);
        assertArrayEquals(photo, api.getReceipt(expense).getBody());
        assertEquals(1, renewals[0]);

        // the refresh token is spent now: the renewal fails and the refusal stands
        server.expireAccessTokens(account);
        try {
            api.currentSystem();
            fail();
        } catch (ApiStatusException e) {
            assertEquals(401, e.getStatusCode());
            // Two means one more renewal was tried for this refusal and, once it failed, the call
            // was not retried again.
            assertEquals(2, renewals[0]);
        }
    }
}
