package com.evvivel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v7.widget.GridLayout;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.ServerTestBase;
import com.evvivel.android.model.Client;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.view.AddLineDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The invoice jobs from the home screen, signed in to a stand-in account whose client, tax and
 * company details are in the provider.
 */
public class InvoiceScreensTest extends ServerTestBase {
    private ContentResolver resolver;

    @Before
    public void signedInWithAClientAndATax() {
        signInOnDevice();
        // The owner's staff id, as the first sync stores it.
        android.accounts.AccountManager.get(RuntimeEnvironment.getApplication()).setUserData(
                com.evvivel.android.global.EvviVelApplication.getInstance().getSession().getAccount(), "staff_id", "1");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Client client = new Client();
        client.setOrganization("Acme Ltd");
        client.setEmail("ann@acme.test");
        client.setCurrencyCode("USD");
        client.save(resolver);
        ContentValues tax = new ContentValues();
        tax.put("name", "GST");
        tax.put("rate", "5");
        resolver.insert(EvvivelContract.Tax.CONTENT_URI, tax);
        ContentValues names = new ContentValues();
        names.put("first_name", "Olive");
        names.put("last_name", "Owner");
        resolver.update(EvvivelContract.Staff.CONTENT_URI, names, "staff_id = 1", null);
        ContentValues company = new ContentValues();
        company.put("country", "United States");
        company.put("currency_code", "USD");
        resolver.insert(EvvivelContract.System.CONTENT_URI, company);
    }

    /** The intent of the last screen followed. */
    static Intent started;

    static <T extends Activity> T follow(Activity from, Class<T> type) {
        started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Hands the result of a screen to the one that started it. */
    static void returnTo(Activity caller, Intent request, Activity callee) {
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** Adds an item line through the line dialog, with the taxes picked in the tax picker. */
    static void addItem(InvoiceEstimateEditActivity edit, String name, String cost, String quantity, boolean taxed) {
        (edit.lineItemsSection.getChildCount() == 0 ? edit.addLineEmptySpinner : edit.addLineSpinner).setSelection(1);
        ShadowLooper.idleMainLooper();
        AddLineDialog dialog = (AddLineDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(1);
        ShadowLooper.idleMainLooper();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        ((EditText) dialog.findViewById(R.id.task_rate)).setText(cost);
        ((EditText) dialog.findViewById(R.id.hours)).setText(quantity);
        if (taxed) {
            dialog.findViewById(R.id.tax_row).performClick();
            TaxPickerActivity picker = follow(edit, TaxPickerActivity.class);
            ((android.view.ViewGroup) picker.findViewById(R.id.tax_list)).getChildAt(0).performClick();
            picker.findViewById(R.id.done).performClick();
            returnTo(edit, started, picker);
        }
        dialog.findViewById(R.id.button_right).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void anInvoiceWithTwoLinesAndATaxShowsItsTotals() {
        LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        home.findViewById(R.id.home_invoices).performClick();
        InvoiceListActivity list = follow(home, InvoiceListActivity.class);
        shadowOf(list).clickMenuItem(R.id.add);
        InvoiceEditActivity edit = follow(list, InvoiceEditActivity.class);
        Intent editRequest = started;

        ((Spinner) edit.findViewById(R.id.client_spinner)).setSelection(2);
        ShadowLooper.idleMainLooper();
        addItem(edit, "Design", "50.00", "2.00", true);
        addItem(edit, "Hosting", "20.00", "1.00", false);
        edit.findViewById(R.id.menu_save).performClick();

        returnTo(list, editRequest, edit);
        InvoiceDetailActivity detail = follow(list, InvoiceDetailActivity.class);
        assertEquals("$120.00", ((TextView) detail.findViewById(R.id.subtotal)).getText().toString());
        GridLayout rows = (GridLayout) detail.findViewById(R.id.subtotal_container);
        assertEquals("GST - 5%", ((TextView) rows.getChildAt(2)).getText().toString());
        assertEquals("$5.00", ((TextView) rows.getChildAt(3)).getText().toString());
        assertEquals("$125.00", ((TextView) detail.findViewById(R.id.balance_total_amount)).getText().toString());
    }
}
