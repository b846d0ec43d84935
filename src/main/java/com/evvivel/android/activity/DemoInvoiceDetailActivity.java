/*
 * Shows a fixed sample invoice for the demo by reusing the shared invoice/estimate detail screen
 * with a demo layout, filling its views from string resources instead of a stored record.
 * bindViews lets the base class bind first, then applies the demo views and text; the model id,
 * document type name and share URI are all null, and the data-bound and setModelId hooks do
 * nothing. Back presses are swallowed, so the primary button, which opens the demo payment amount
 * screen, is the way forward, while a new intent with EXIT_DEMO set to true closes the screen.
 * Each resume records in default shared preferences that the card reader intro was seen.
 */
package com.evvivel.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.payments.DemoPaymentAmountActivity;
import com.evvivel.android.util.DemoUtils;
import com.evvivel.android.view.FreshTextView;

public class DemoInvoiceDetailActivity extends InvoiceEstimateBaseDetailActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.demo_invoice_detail;
    }

    @Override
    protected void onDataBound() {
        //No-op
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        //Clear any menu items and return
        menu.clear();
        // Returning true keeps the now empty menu in place, so no inherited actions appear on the
        // demo.
        return true;
    }

    @Override
    protected void bindViews() {
        // The base binding runs before the demo changes so that the visibility and text set below
        // are applied after it.
        super.bindViews();

        initScrollView();

        //Show the total paid section
        lineItemsGrid = (GridLayout) findViewById(R.id.total_paid_container);
        lineItemsGrid.setVisibility(View.VISIBLE);

        //Hide the PO number
        poNumberRow.setVisibility(View.GONE);
        // More actions is hidden because the sample has no stored record to act on.
        findViewById(R.id.more_actions).setVisibility(View.GONE);

        DemoUtils.bindDisclaimerView(this);

        //Replace string values with demo sample data
        bindHeaderLabels();
        // The single sample line is added here; createLineItemView inflates it without attaching,
        // so this call is what puts it on screen.
        lineContainer.addView(createLineItemView());
        bindSummaryLabels();
        bindNotesLabels();
    }

    public void onClickPrimaryCTA(View view) {
        trackClick(view);
        Intent demoPayment = new Intent();
        demoPayment.setClass(this, DemoPaymentAmountActivity.class);
        startActivity(demoPayment);
    }

    @Override
    protected Integer getModelId() {
        // A null id means no stored invoice backs this screen.
        return null;
    }

    @Override
    public void onBackPressed() {
        /* do nothing */
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The extra defaults to false, so a new intent without it leaves the demo open.
        boolean exitDemo = intent.getBooleanExtra("EXIT_DEMO", false);
        if (exitDemo) {
            finish();
        }
    }

    @Override
    protected String getDocumentTypeName() { return null; }

    @Override
    protected Uri getShareUri() { return null; }

    @Override
    protected void onResume() {
        super.onResume();
        //Mark that the card reader intro has been viewed
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("hasSeenCardReaderIntro", true);
        // commit writes the flag synchronously before onResume returns.
        editor.commit();
    }

    @Override
    protected void setModelId(Integer modelId) {
        //Unimplemented
    }

    private void bindHeaderLabels(){
        actionBar.setTitle(R.string.demo_invoice_number);
        actionBar.setHomeButtonEnabled(false /* disabled */);
        actionBar.setDisplayHomeAsUpEnabled(false /* no up */);

        statusRibbon.setImageResource(R.drawable.status_ribbon_sent);
        amount.setText(R.string.demo_invoice_outstanding);
        amountSubheading.setText(R.string.demo_invoice_outstanding_currency);
        clientName.setText(R.string.demo_invoice_client_name);
        organizationName.setText(R.string.demo_invoice_company);
        date.setText(R.string.demo_invoice_date);

    }

    private LinearLayout createLineItemView(){
        LayoutInflater inflater = getLayoutInflater();
        // Inflating against lineContainer with attachToRoot false gives the row that container's
        // layout params while leaving the addView to the caller.
        LinearLayout lineItem = (LinearLayout) inflater.inflate(R.layout.invoice_line_item, lineContainer, false);

        TextView itemName = (TextView) lineItem.findViewById(R.id.line_description);
        // These casts throw ClassCastException if the line item layout stops using FreshTextView
        // for these ids.
        TextView quantity = (FreshTextView) lineItem.findViewById(R.id.line_hours);
        TextView cost = (FreshTextView) lineItem.findViewById(R.id.line_unit_cost);
        TextView total = (FreshTextView) lineItem.findViewById(R.id.line_total);

        itemName.setText(R.string.demo_invoice_item_name);
        cost.setText(R.string.demo_invoice_item_cost);
        quantity.setText(R.string.demo_invoice_item_quantity);
        total.setText(R.string.demo_invoice_item_total);

        return lineItem;
    }

    private void bindSummaryLabels(){
        // The inherited secondaryText and invoiceNumber fields are repointed to the total and
        // amount paid views, so invoiceNumber here shows the paid amount, not a number.
        secondaryText = (TextView) findViewById(R.id.total);
        invoiceNumber = (TextView) findViewById(R.id.amount_paid);

        subtotal.setText(R.string.demo_invoice_item_total);
        secondaryText.setText(R.string.demo_invoice_outstanding);
        balanceTotalText.setText(R.string.demo_invoice_balance_currency);
        balanceTotalAmount.setText(R.string.demo_invoice_balance);
        invoiceNumber.setText(R.string.demo_invoice_paid);
    }

    private void bindNotesLabels(){
        notes.setText(R.string.demo_invoice_notes);
        terms.setText(R.string.demo_invoice_terms);
    }

    private void initScrollView(){
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        // Touches on the scroll view are routed to a TouchConsumeListener built with this
        // activity.
        scrollView.setOnTouchListener(new TouchConsumeListener(this));
    }

    /**
     * Set by initScrollView during bindViews; null before that.
     */
    protected ScrollView scrollView;
}
