/*
 * Shows one client's details: organization, name, email, two phone numbers, primary and secondary
 * addresses, extra contacts, and one outstanding-balance ticker per currency. Each onResume
 * reloads the client from the "extra_local_id" extra, binds the views, and shows the cached
 * ClientReport rows. When the user is logged in and online, it then clears those rows and starts
 * an OutstandingAmountsTask that reports to a ClientDetailCallback. Binding derives canEdit and
 * canDelete from the client's folder, and these gate the edit menu item, the button bar and the
 * delete action. Address taps open a geo: map search. Results from request codes 1 and 2 open a
 * new invoice or estimate detail screen.
 */
package com.evvivel.android.activity;

import android.app.ActionBar;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.evvivel.android.R;
import com.evvivel.android.model.Client;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.ActionItem;
import com.evvivel.android.util.CurrencyUtils;
import com.evvivel.android.util.DateUtils;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.util.NetworkUtils;
import com.evvivel.android.view.ActionDialog;
import com.evvivel.android.view.FreshTextView;

import app.task.OutstandingAmountsTask;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

public class ClientDetailActivity extends BaseActivity {
    private TextView phoneText;
    private TextView homePhoneText;

    private LinearLayout mainAddressLayout;
    private ViewFlipper summaryFlipper;
    /**
     * Reloaded on every onResume. If loading returns null, the activity shows a toast and finishes
     * before anything reads this field.
     */
    Client client;
    private ActionBar actionBar;
    private Menu optionsMenu;
    private OutstandingAmountsTask clientReportTask;
    /**
     * Tracks the contact views this activity added, so the next bind removes exactly those before
     * adding fresh ones. Without it, each resume would stack a duplicate set of contacts.
     */
    private ArrayList<View> additionalContactViews;
    /**
     * Built in bindClient by joining non-empty address parts with '+'. It is an empty string, not
     * null, when every part is empty.
     */
    private String primaryMapQuery;
    private String secondaryMapQuery;
    /**
     * The client's currency, used for the zero ticker shown when there are no report rows or the
     * user is not logged in.
     */
    private String currencyCode;

    /**
     * Both flags stay false until bindClient runs. After that they are false only for clients in
     * the "deleted" folder.
     */
    private boolean canEdit;
    private boolean canDelete;

    /**
     * Replaces the tickers with one view per ClientReport row for this client, or with a single
     * zero ticker when there are no rows. For example, rows for USD and CAD give two tickers that
     * alternate every 3000 ms.
     */
    final void loadOutstandingTickers() {
        summaryFlipper.removeAllViews();
        final Cursor report = getContentResolver().query(EvvivelContract.ClientReport.CONTENT_URI,
                new String[] { "outstanding", "currency_code" },
                "client_id = ?",
                new String[] { Integer.toString(client.getRowId()) },
                null);
        // The count is saved before the cursor is closed in the finally block, because the
        // flipping decision below runs after close.
        final int count = report.getCount();
        try {
            if (report.getCount() == 0) {
                showEmptyTicker();
            } else {
                summaryFlipper.removeAllViews();
                while (report.moveToNext()) {
                    // The amount is read as text into a BigDecimal, so its decimal digits are kept
                    // exactly. A non-numeric value throws NumberFormatException.
                    BigDecimal outstandingAmount = new BigDecimal(report.getString(report.getColumnIndex("outstanding")));
                    String currencyCode = report.getString(report.getColumnIndex("currency_code"));

                    addTickerView(outstandingAmount, currencyCode);
                }
            }
        } finally {
            report.close();
        }

        // With one ticker or none there is nothing to alternate, so flipping starts only above
        // one.
        if (count > 1) {
            summaryFlipper.setFlipInterval(3000);
            summaryFlipper.startFlipping();
        }
    }

    /**
     * Uses the currencyCode set by bindClient, so it gives a meaningful label only after binding.
     */
    private void showEmptyTicker() {
        addTickerView(BigDecimal.ZERO, currencyCode);
    }

    /**
     * Soft delete: the row stays, flagged with state_delete = 1, a change time in epoch seconds,
     * and the "deleted" folder. The next bind therefore sets canEdit and canDelete to false.
     */
    final void markClientDeleted() {
        ContentValues values = new ContentValues();
        values.put("state_delete", 1);
        values.put("state_change_date", DateUtils.toEpochSeconds(new Date()));
        values.put("folder", "deleted");
        getContentResolver().update(EvvivelContract.Client.CONTENT_URI, values, "_id = ?", new String[] { Integer.toString(client.getRowId()) });
    }

    private void configureActionBar() {
        actionBar = getActionBar();
        actionBar.setIcon(R.drawable.evvivel_leaf);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    /**
     * Fills every client view from the loaded client and rebuilds the contact list. The phone rows
     * and the address blocks each show or hide their icon together with their text.
     */
    private void bindClient() {
        if (client.getRowId() < 0) {
            FreshLog.logWarning(TAG, "No client ID was supplied.  Stopping data binding.");
            return;
        }

        actionBar.setTitle(client.getOrganization());
        setTextViewText(R.id.organization_name, client.getOrganization());
        String fullName = joinName(client.getFirstName(), client.getLastName());
        if (!TextUtils.isEmpty(fullName)) {
            setTextViewText(R.id.name, fullName);
            findViewById(R.id.name).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.name).setVisibility(View.GONE);
        }

        setTextViewText(R.id.email_text, client.getEmail());

        String workPhoneNo = client.getWorkPhone();
        if (!TextUtils.isEmpty(workPhoneNo)) {
            phoneText.setText(workPhoneNo);
            phoneText.setVisibility(View.VISIBLE);
            findViewById(R.id.phone_icon).setVisibility(View.VISIBLE);
        } else {
            phoneText.setVisibility(View.GONE);
            findViewById(R.id.phone_icon).setVisibility(View.GONE);
        }

        String mobilePhoneNo = client.getMobile();
        if (!TextUtils.isEmpty(mobilePhoneNo)) {
            homePhoneText.setText(mobilePhoneNo);
            homePhoneText.setVisibility(View.VISIBLE);
            findViewById(R.id.home_phone_icon).setVisibility(View.VISIBLE);
        } else {
            homePhoneText.setVisibility(View.GONE);
            findViewById(R.id.home_phone_icon).setVisibility(View.GONE);
        }

        String pStreet1 = client.getPStreet1();
        String pStreet2 = client.getPStreet2();
        String pCity = client.getPCity();
        String pState = client.getPState();
        String pCountry = client.getPCountry();
        String pCode = client.getPCode();
        // The map query and the display block come from the same six parts. The block decides
        // visibility, and a block that is blank after trimming hides the whole address row.
        primaryMapQuery = joinMapQuery(pStreet1, pStreet2, pCity, pState, pCountry, pCode);
        String primaryAddressBlock = buildAddressBlock(pStreet1, pStreet2, pCity, pState, pCountry, pCode);
        if (primaryAddressBlock.trim().isEmpty()) {
            mainAddressLayout.setVisibility(View.GONE);
            findViewById(R.id.address_icon).setVisibility(View.GONE);
        } else {
            View v = mainAddressLayout;
            // The first address line goes in one TextView and the remaining lines in the other.
            setAddressText(primaryAddressBlock, (TextView) v.findViewById(R.id.address_first_line), (TextView) v.findViewById(R.id.address_additional_lines));
            mainAddressLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.address_icon).setVisibility(View.VISIBLE);
        }

        String sStreet1 = client.getSStreet1();
        String sStreet2 = client.getSStreet2();
        String sCity = client.getSCity();
        String sState = client.getSState();
        String sCountry = client.getSCountry();
        String sCode = client.getSCode();
        secondaryMapQuery = joinMapQuery(sStreet1, sStreet2, sCity, sState, sCountry, sCode);
        String secondaryAddressBlock = buildAddressBlock(sStreet1, sStreet2, sCity, sState, sCountry, sCode);
        if (secondaryAddressBlock.trim().isEmpty()) {
            findViewById(R.id.secondary_address).setVisibility(View.GONE);
            findViewById(R.id.secondary_address_icon).setVisibility(View.GONE);
        } else {
            View v = findViewById(R.id.secondary_address);
            setAddressText(secondaryAddressBlock, (TextView) v.findViewById(R.id.secondary_address_first_line), (TextView) v.findViewById(R.id.secondary_address_additional_lines));
            findViewById(R.id.secondary_address).setVisibility(View.VISIBLE);
            findViewById(R.id.secondary_address_icon).setVisibility(View.VISIBLE);
        }

        currencyCode = client.getCurrencyCode();

        String clientFolder = client.getFolder();
        // Deleted clients can be neither edited nor deleted again, so the button bar is hidden.
        canDelete = !"deleted".equals(clientFolder);
        canEdit = !"deleted".equals(clientFolder);
        if(!canDelete) findViewById(R.id.buttonBar).setVisibility(View.GONE);

        Cursor contactCursor = getContentResolver().query(EvvivelContract.Contact.CONTENT_URI, null, "client_id = ?",
                new String[] { Integer.toString(client.getRowId()) }, null);
        LinearLayout additionalContactsLayout = (LinearLayout) findViewById(R.id.additional_contacts);
        // Removes only the views added by earlier binds, leaving the layout's own children in
        // place.
        for (View contactView : additionalContactViews) {
            additionalContactsLayout.removeView(contactView);
        }
        try {
            // Each contact row becomes a new ContactView, which is also recorded so the next bind
            // can remove it.
            for (contactCursor.moveToFirst(); !contactCursor.isAfterLast(); contactCursor.moveToNext()) {
                View contactView = new ContactView(ClientDetailActivity.this);
                ((ContactView) contactView).bindContact(contactCursor);
                additionalContactsLayout.addView(contactView);
                additionalContactViews.add(contactView);
            }
        } finally {
            if (contactCursor != null) {
                contactCursor.close();
            }
        }
    }

    /**
     * A contact entry that reuses the client row layout pieces. It shows only name, email and two
     * phone numbers, so every address row and icon is hidden at construction.
     */
    private class ContactView extends LinearLayout {
        private TextView emailText;
        private TextView nameText;
        private TextView phoneText;
        private TextView homePhoneText;
        private LinearLayout contactLayout;

        public ContactView(Context context) {
            super(context);

            // With attachToRoot set to true, inflate adds the layout under this view and returns
            // this view itself, which is why the cast to LinearLayout holds.
            contactLayout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.additional_contact, this, true);

            emailText = (TextView) findViewById(R.id.email_text);
            nameText = (TextView) findViewById(R.id.name);
            phoneText = (TextView) findViewById(R.id.phone_text);
            homePhoneText = (TextView) findViewById(R.id.home_phone_text);
            findViewById(R.id.main_address).setVisibility(View.GONE);
            findViewById(R.id.address_icon).setVisibility(View.GONE);
            findViewById(R.id.secondary_address).setVisibility(android.view.View.GONE);
            findViewById(R.id.secondary_address_icon).setVisibility(View.GONE);
        }

        /**
         * Reads the "email", "first_name", "last_name", "phone1" and "phone2" columns at the
         * cursor's current row. phone1 fills the work phone and phone2 the home phone. Empty
         * values hide their row and icon. Views are only ever hidden here, never re-shown, so each
         * instance should be bound once.
         */
        public void bindContact(Cursor cursor) {
            emailText.setText(cursor.getString(cursor.getColumnIndex("email")));
            String fullName = joinName(cursor.getString(cursor.getColumnIndex("first_name")),
                                       cursor.getString(cursor.getColumnIndex("last_name")));
            if (!TextUtils.isEmpty(fullName)) {
                nameText.setText(fullName);
            } else {
                nameText.setVisibility(View.GONE);
            }

            String workPhoneNo = cursor.getString(cursor.getColumnIndex("phone1"));
            if (!TextUtils.isEmpty(workPhoneNo)) {
                phoneText.setText(workPhoneNo);
            } else {
                phoneText.setVisibility(View.GONE);
                findViewById(R.id.phone_icon).setVisibility(View.GONE);
            }

            String mobilePhoneNo = cursor.getString(cursor.getColumnIndex("phone2"));
            if (!TextUtils.isEmpty(mobilePhoneNo)) {
                homePhoneText.setText(mobilePhoneNo);
            } else {
                homePhoneText.setVisibility(View.GONE);
                findViewById(R.id.home_phone_icon).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must run after setContentView, because the lookups search the inflated layout. It also
     * creates the list of tracked contact views.
     */
    private void findViews() {
        phoneText = (TextView) findViewById(R.id.phone_text);
        homePhoneText = (TextView) findViewById(R.id.home_phone_text);
        mainAddressLayout = (LinearLayout) findViewById(R.id.main_address);
        summaryFlipper = (ViewFlipper) findViewById(R.id.summary);
        additionalContactViews = new ArrayList<View>();
    }

    /**
     * Deletes this client's cached report rows first, then runs the task with the client's row id
     * and owner id, with a ClientDetailCallback as its listener.
     */
    private void refreshClientReport() {
        String[] queryParams = { Integer.toString(client.getRowId()) };
        getContentResolver().delete(EvvivelContract.ClientReport.CONTENT_URI, "client_id = ?", queryParams);

        ClientDetailCallback callback = new ClientDetailCallback(this);
        clientReportTask = new OutstandingAmountsTask();
        clientReportTask.setListener(callback);
        clientReportTask.setContentResolver(getContentResolver());
        clientReportTask.execute(Integer.valueOf(client.getRowId()), Integer.valueOf(client.getOwnerId()));
    }

    /**
     * The runnable that acts on confirmation is wrapped in an ActionItem together with the
     * dialog's title and message. The denial string is passed alongside it.
     */
    final void confirmDeleteClient() {
        ClientDetailFinishRunnable deleteClient = new ClientDetailFinishRunnable(this);
        ActionItem action = new ActionItem(R.string.delete_client_dialog_title, R.string.delete_client_dialog_msg, deleteClient);
        showConfirmDialog(getString(R.string.delete_client_denied), action);
    }

    /**
     * Ignores cancelled results. Request code 1 opens InvoiceDetailActivity and code 2 opens
     * EstimateDetailActivity, each with the returned "id" (-1 if absent) and a flag marking the
     * document as new.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }

        Intent detailIntent;

        switch (requestCode) {
            case 1:
                detailIntent = new Intent(this, InvoiceDetailActivity.class);
                detailIntent.putExtra("id", data.getIntExtra("id", -1));
                detailIntent.putExtra("extra_is_new_invoice", true);
                startActivity(detailIntent);
                break;
            case 2:
                detailIntent = new Intent(this, EstimateDetailActivity.class);
                detailIntent.putExtra("id", data.getIntExtra("id", -1));
                detailIntent.putExtra("extra_is_new_estimate", true);
                startActivity(detailIntent);
                break;
        }
    }

    /**
     * Offers new invoice, estimate and project actions, and the delete action only when canDelete
     * is set. Each listener receives this activity.
     */
    public void onClickMoreActions(View v) {
        onViewClicked(v);

        ArrayList<ActionDialog.ActionItem> actions = new ArrayList<ActionDialog.ActionItem>();
        actions.add(new ActionDialog.ActionItem(R.string.new_invoice, R.drawable.ic_invoice, new ClientDetailNewInvoiceListener(this)));
        actions.add(new ActionDialog.ActionItem(R.string.new_estimate, R.drawable.ic_dollar_bubble, new ClientDetailNewEstimateListener(this)));
        actions.add(new ActionDialog.ActionItem(R.string.new_project, R.drawable.ic_hammer, new ClientDetailNewProjectListener(this)));
        if(canDelete) actions.add(new ActionDialog.ActionItem(R.string.delete_client, R.drawable.ic_trash, new ClientDetailClickListener(this)));

        ActionDialog dlg = new ActionDialog(this, actions);
        dlg.setTitle(R.string.more_actions_menu_item);
        dlg.addDefaultCancelButton();
        dlg.show();
    }

    /**
     * Only inflates views and configures the action bar. Data binding is left to onResume, so
     * returning from the edit screen shows the reloaded client.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.client_detail_activity);
        findViews();
        configureActionBar();
    }

    /**
     * The edit item is removed for clients that cannot be edited. Only the menu from the first
     * call is kept in optionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_menu, menu);
        if(!canEdit) menu.removeItem(R.id.edit);
        if (optionsMenu == null) {
            optionsMenu = menu;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onMenuItemPrepared(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // The editor receives the same "extra_local_id" key this screen reads in onResume.
            case R.id.edit:
                Intent i = new Intent(ClientDetailActivity.this, ClientEditActivity.class);
                i.putExtra("extra_local_id", client.getRowId());
                startActivity(i);
                break;
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // -1 is the value when the extra is absent.
        int localClientId = getIntent().getIntExtra("extra_local_id", -1);
        client = Client.loadById(getContentResolver(), localClientId);
        if (client == null) {
            showToastResource(R.string.invalid_client_id, Toast.LENGTH_SHORT);
            finish();
            return;
        }

        bindClient();
        loadOutstandingTickers();
        // Logged in and online: the cache is cleared and the task is started. Logged out: only the
        // zero ticker is shown. Logged in but offline: the cached tickers loaded above stay in
        // place.
        if (isLoggedIn() && NetworkUtils.isNetworkAvailable(this)) {
            refreshClientReport();
        } else if (!isLoggedIn()) {
            // Flipping is stopped because loadOutstandingTickers may have started it for multiple
            // rows.
            summaryFlipper.removeAllViews();
            summaryFlipper.stopFlipping();
            showEmptyTicker();
        }
    }

    public void onTappedAddress(View v) {
        onViewClicked(v);

        Intent intent = null;

        if (v.getId() == R.id.address_first_line && primaryMapQuery != null) {
            // Zero coordinates with a "q" parameter make this a search for the address text.
            // Example: "geo:0,0?q=1%20Main%20St+Toronto+ON".
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(primaryMapQuery, "+")));
        } else if (v.getId() == R.id.secondary_address_first_line && secondaryMapQuery != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(secondaryMapQuery, "+")));
        }

        // Taps on any other view, or with no query, do nothing.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Adds one ticker view to the flipper. The amount is formatted by CurrencyUtils for the given
     * currency code, and the code is also put into the "outstanding and currency" label string.
     */
    private void addTickerView(BigDecimal outstandingAmount, String currencyCode) {
        // Inflate new flipper view
        View tickerView = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.client_detail_ticker_view, null);

        // Bind data to flipper view
        String formattedAmount = CurrencyUtils.formatCurrency(outstandingAmount, currencyCode);
        String formattedCurrencyCode = getString(R.string.outstanding_and_currency, currencyCode);

        ((FreshTextView) tickerView.findViewById(R.id.client_ticker_amount)).setText(formattedAmount);
        ((FreshTextView) tickerView.findViewById(R.id.client_ticker_currency)).setText(formattedCurrencyCode);

        // Add to flipper view
        summaryFlipper.addView(tickerView);
    }

    /**
     * Builds a newline-separated address with city and state on one line, and country and postal
     * code on one line. For example, "1 Main St", "", "Toronto", "ON", "Canada", "" gives "1 Main
     * St\nToronto, ON\nCanada\n". All-empty input gives "".
     */
    private String buildAddressBlock(String street1, String street2, String city, String state, String country, String pCode) {
        StringBuilder address = new StringBuilder("");

        if (!TextUtils.isEmpty(street1)) {
            address.append(street1);
            address.append("\n");
        }

        if (!TextUtils.isEmpty(street2)) {
            address.append(street2);
            address.append("\n");
        }

        if (!TextUtils.isEmpty(city)) {
            address.append(city);
            if (!TextUtils.isEmpty(state)) {
                address.append(", ");
            } else {
                address.append("\n");
            }
        }

        if (!TextUtils.isEmpty(state)) {
            address.append(state);
            address.append("\n");
        }

        if (!TextUtils.isEmpty(country)) {
            address.append(country);
            if (!TextUtils.isEmpty(pCode)) {
                address.append(", ");
            } else {
                address.append("\n");
            }
        }

        if (!TextUtils.isEmpty(pCode)) {
            address.append(pCode);
            address.append("\n");
        }

        return address.toString();
    }

    /**
     * Joins the two names with a single space. Only a first name leaves a trailing space, e.g.
     * "Ann ". Both empty give "", which callers test with isEmpty.
     */
    protected String joinName(String firstName, String lastName) {
        String name = "";
        if (!TextUtils.isEmpty(firstName)) {
            name += firstName + " ";
        }

        if (!TextUtils.isEmpty(lastName)) {
            name += lastName;
        }

        return name;
    }

    /**
     * String.split drops trailing empty strings, so the final newline from buildAddressBlock adds
     * no blank line. For "1 Main St\nToronto, ON\nCanada\n" the first view gets "1 Main St" and
     * the second gets "Toronto, ON\nCanada".
     */
    private void setAddressText(String address, TextView mainAddress, TextView additionalAddress) {
        String lines[] = address.split("\n");

        StringBuilder remainingLines = new StringBuilder();
        for (int i = 1; i < lines.length; i++) {
            remainingLines.append(lines[i]);
            if (i != lines.length - 1) {
                remainingLines.append("\n");
            }
        }
        mainAddress.setText(lines[0]);
        additionalAddress.setText(remainingLines);
    }

    /**
     * Joins non-empty parts with '+' for the geo: query. For example, "1 Main St", "", "Toronto",
     * "ON", "", "" gives "1 Main St+Toronto+ON". A '+' goes before every part after street1, so an
     * empty street1 leaves a leading '+'.
     */
    private String joinMapQuery(String street1, String street2, String city, String state, String country, String pCode) {
        StringBuilder marker = new StringBuilder("");

        if (!TextUtils.isEmpty(street1)) {
            marker.append(street1);
        }

        if (!TextUtils.isEmpty(street2)) {
            marker.append("+");
            marker.append(street2);
        }

        if (!TextUtils.isEmpty(city)) {
            marker.append("+");
            marker.append(city);
        }

        if (!TextUtils.isEmpty(state)) {
            marker.append("+");
            marker.append(state);
        }

        if (!TextUtils.isEmpty(country)) {
            marker.append("+");
            marker.append(country);
        }

        if (!TextUtils.isEmpty(pCode)) {
            marker.append("+");
            marker.append(pCode);
        }

        return marker.toString();
    }
}
