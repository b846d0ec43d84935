/*
 * Runs GetInvoiceTask twice against the stub server, once for a seeded invoice and once for an id
 * offset by 100 from it, with one shared callback. The callback records the invoice amount as
 * plain text on success and the task's API error code on failure. The test checks that the first
 * run gives the amount and the second gives the error code.
 */
package app.task;

import static org.junit.Assert.assertEquals;

import com.evvivel.android.ServerTestBase;
import com.evvivel.client.ApiFactory;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.models.InvoiceModel;
import com.evvivel.client.transport.BearerAuthorizer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class ApiTaskTest extends ServerTestBase {

    @Test
    public void getInvoiceTaskHandsOnTheInvoiceOrTheApiErrorCode() throws Exception {
        EvviVelApi api = ApiFactory.create(account.subdomain, server.domainSetting() + "/api/xml", "test");
        api.setConnectionAuthorizer(new BearerAuthorizer(signIn()[0]));
        int invoiceId = account.add("invoice", "<lines><line><name>Design</name><unit_cost>80</unit_cost></line></lines>");
        List<Object> results = new ArrayList<>();
        ApiTask.Callback<InvoiceModel> callback = new ApiTask.Callback<InvoiceModel>() {
            @Override
            public void onSuccess(ApiTask task, InvoiceModel invoice) {
                results.add(invoice.getAmount().toPlainString());
            }

            @Override
            public void onFailure(ApiTask task) {
                results.add(task.getErrorCode());
            }
        };

        // get() waits for each task's background work; idling the main looper afterwards lets any
        // callbacks they posted there run before the assertions.
        new GetInvoiceTask(api, callback).execute(invoiceId).get();
        new GetInvoiceTask(api, callback).execute(invoiceId + 100).get();
        ShadowLooper.idleMainLooper();

        // Results keep call order, so index 0 belongs to the existing invoice and index 1 to the
        // id that matches no invoice.
        assertEquals("80.00", results.get(0));
        assertEquals(10021, results.get(1));
    }
}
