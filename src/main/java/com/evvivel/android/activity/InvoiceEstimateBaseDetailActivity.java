/*
 * Base for screens that show a saved invoice or estimate read-only. onCreate inflates the layout,
 * sets up the action bar and binds the views; subclasses then pass a model to bindModel, which
 * fills in line items, client, PO number, totals, discount and tax rows and terms before calling
 * the onDataBound hook. Subclasses supply the id, the share Uri and the document type name through
 * the abstract methods. Sending and emailing go through the same checks on sync and network, with
 * a progress dialog shown while the server id is looked up.
 */
package com.evvivel.android.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.callback.ResultCallback;

import com.evvivel.android.R;
import com.evvivel.android.model.InvoiceEstimateBase;
import com.evvivel.android.model.Line;
import com.evvivel.android.util.CurrencyUtils;
import com.evvivel.android.util.DateUtils;
import com.evvivel.android.util.DecimalSeparators;
import com.evvivel.android.util.NetworkUtils;
import com.evvivel.android.util.ServerIdLookup;
import com.evvivel.android.view.FreshButtonView;
import com.evvivel.android.view.FreshTextView;

import java.math.BigDecimal;

public abstract class InvoiceEstimateBaseDetailActivity extends BaseActivity {

    /**
     * hideActions suppresses the options menu and the more_actions view, so it must be set before
     * the menu is created and before bindModel runs; termsExpanded records whether the terms text
     * is collapsed to a single line.
     */
    protected boolean hideActions, termsExpanded;
    protected ActionBar actionBar;
    protected FreshButtonView ctaButton;
    protected GridLayout lineItemsGrid;
    protected ImageView statusRibbon;
    protected LinearLayout lineContainer, poNumberRow;
    protected RelativeLayout termsHeaderRow;
    protected TextView amount, amountSubheading, organizationName, clientName, poNumber, date,
            subtotal, balanceTotalAmount, balanceTotalText, notes, terms, invoiceNumber, secondaryText;
    protected View caret, termsBottomDivider;
    protected GridLayout subtotalContainer;

    protected abstract Integer getModelId();

    protected abstract void setModelId(final Integer id);

    protected abstract String getDocumentTypeName();

    protected abstract Uri getShareUri();

    protected abstract void onDataBound();

    protected void clearLineItems() {
        lineContainer.removeAllViews();
        // The first two children of the subtotal grid come from the layout and are kept; each row
        // added by addSubtotalRow is two views, so removing from index 2 to the end clears every
        // added row. This relies on the layout holding at least those two children.
        subtotalContainer.removeViews(2, subtotalContainer.getChildCount() - 2);
    }

    protected void setupActionBar() {
        actionBar = getActionBar();
        actionBar.setIcon(R.drawable.evvivel_leaf);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    protected int getLayoutResId() {
        return R.layout.invoice_estimate_detail_activity;
    }

    protected void bindViews() {
        amount = (TextView) findViewById(R.id.amount);
        amountSubheading = (TextView) findViewById(R.id.amount_subheading);
        organizationName = (TextView) findViewById(R.id.organization_name);
        clientName = (TextView) findViewById(R.id.client_name);
        poNumberRow = (LinearLayout) findViewById(R.id.po_number_row);
        poNumber = (TextView) findViewById(R.id.po_number);
        date = (TextView) findViewById(R.id.date);
        subtotal = (TextView) findViewById(R.id.subtotal);
        balanceTotalAmount = (TextView) findViewById(R.id.balance_total_amount);
        balanceTotalText = (TextView) findViewById(R.id.balance_total_text);
        notes = (TextView) findViewById(R.id.notes);
        terms = (TextView) findViewById(R.id.terms);
        lineContainer = (LinearLayout) findViewById(R.id.line_container);
        subtotalContainer = (GridLayout) findViewById(R.id.subtotal_container);
        statusRibbon = (ImageView) findViewById(R.id.status_ribbon);
        termsHeaderRow = (RelativeLayout) findViewById(R.id.terms_header_row);
        termsBottomDivider = findViewById(R.id.terms_bottom_divider);
        caret = findViewById(R.id.caret);
        ctaButton = (FreshButtonView) findViewById(R.id.cta_button);
    }

    protected void collapseTerms() {
        terms.setSingleLine(true);
        terms.setEllipsize(TextUtils.TruncateAt.END);
        termsExpanded = false;
        // Terms shrink to one ellipsized line and the caret points down.
        caret.setBackgroundResource(R.drawable.caret_down);
    }

    protected void expandTerms() {
        // Lets the terms text wrap, then attaches a listener that runs after the next layout pass;
        // removeLayoutListener detaches it again from the same view.
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new InvoiceEstimateLayoutListener(this);

        terms.setSingleLine(false);
        terms.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Subclasses stop their updates here when the screen pauses.
     */
    protected void cleanUpOnPause() {
    }

    protected void setTermsVisible(final boolean visible) {
        // The header, the text and the divider below it are shown or hidden together.
        final int visibility = visible ? View.VISIBLE : View.GONE;

        termsHeaderRow.setVisibility(visibility);
        terms.setVisibility(visibility);
        termsBottomDivider.setVisibility(visibility);
    }

    /*
     * Lifecycle
     */

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutResId());
        setupActionBar();
        // The layout must be inflated before bindViews, because every findViewById there reads
        // from it.
        bindViews();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        if (!hideActions) {
            // When actions are hidden no menu is inflated, but true is still returned.
            getMenuInflater().inflate(R.menu.detail_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every item is reported to onMenuItemClicked and consumed with true; only Home is acted
        // on here, by closing the screen.
        onMenuItemClicked(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        cleanUpOnPause();
        super.onPause();
    }

    protected void bindModel(final InvoiceEstimateBase model) {
        // A null model leaves the screen as it was.
        if (model != null) {

            // Rows from an earlier bind are removed first so that binding twice does not duplicate
            // lines, discounts or taxes.
            clearLineItems();

            for (final Line line : model.getLines(getContentResolver())) {
                addLineItem(line, model.getCurrencyCode());
            }

            organizationName.setText(model.getOrganization());

            if (TextUtils.isEmpty(model.getFullName())) {
                clientName.setVisibility(View.GONE);
            } else {
                clientName.setText(model.getFullName());
                clientName.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(model.getPoNumber())) {
                poNumberRow.setVisibility(View.GONE);
            } else {
                poNumber.setText(model.getPoNumber());
                poNumberRow.setVisibility(View.VISIBLE);
            }

            date.setText(DateUtils.formatLongDate(model.getIssueDate()));
            subtotal.setText(CurrencyUtils.formatCurrency(model.getSubtotal(), model.getCurrencyCode()));
            balanceTotalText.setText(getString(R.string.balance, model.getCurrencyCode()));
            notes.setText(model.getNotes());
            terms.setText(model.getTerms());
            actionBar.setTitle(model.getNumber() == null ? "" : "#" + model.getNumber());

            //Do not add a discount line if the discount is ZERO
            if (model.getDiscountPercent() != null && BigDecimal.ZERO.compareTo(model.getDiscountPercent()) != 0) {
                addSubtotalRow(getString(R.string.discount), model.getDiscountPercent(), BigDecimal.ZERO.subtract(model.getDiscountAmount()), model.getCurrencyCode());
            }

            // One row per tax name; the rate is looked up in the rates map under the same name.
            for (final String taxName : model.getTaxAmounts().keySet()) {
                addSubtotalRow(taxName, model.getTaxRates().get(taxName), model.getTaxAmounts().get(taxName), model.getCurrencyCode());
            }

            if (hideActions) {
                findViewById(R.id.more_actions).setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(model.getTerms())) {
                setTermsVisible(false);
            } else {
                setTermsVisible(true);
                // Non-empty terms are shown and expanded right away.
                expandTerms();
            }

            onDataBound();
        }
    }

    protected void addLineItem(Line line, String currencyCode) {
        // Empty lines get no row.
        if (!line.isEmpty()) {
            LinearLayout parent = (LinearLayout) getLayoutInflater().inflate(R.layout.invoice_line_item, lineContainer, false);

            TextView lineDescription = (TextView) parent.findViewById(R.id.line_description);
            FreshTextView lineHours = (FreshTextView) parent.findViewById(R.id.line_hours);
            FreshTextView lineUnitCost = (FreshTextView) parent.findViewById(R.id.line_unit_cost);
            FreshTextView lineTotal = (FreshTextView) parent.findViewById(R.id.line_total);

            String label;
            // Label fallback order: name, then description, then the time string for lines of type
            // "Time", then the item string.
            if (!TextUtils.isEmpty(line.getName())) {
                label = line.getName();
            } else if (!TextUtils.isEmpty(line.getDescription())) {
                label = line.getDescription();
            } else if (line.getType().equals("Time")){
                label = getString(R.string.time);
            } else {
                label = getString(R.string.item);
            }
            lineDescription.setText(label);

            // Localize decimal separator in line items
            DecimalSeparators decimalSeparators = new DecimalSeparators();

            if (line.getType().equals("Time")) {
                // Time lines use the hours format and all other lines the units format; both pass
                // through toLocalDecimal so the quantity gets the local separator.
                lineHours.setText(decimalSeparators.toLocalDecimal(getString(R.string.hours_quantity, line.getQuantity())));
            } else {
                lineHours.setText(decimalSeparators.toLocalDecimal(getString(R.string.units_quantity, line.getQuantity())));
            }
            lineUnitCost.setText("@ " + CurrencyUtils.formatCurrency(line.getUnitCost(), currencyCode));
            lineTotal.setText(CurrencyUtils.formatCurrency(line.getAmount(), currencyCode));

            lineContainer.addView(parent);
        }
    }

    protected void addSubtotalRow(final String description, final BigDecimal percentage, final BigDecimal taxTotal, final String currencyCode) {
        final TextView subtotalText, subtotalTotal;
        GridLayout.LayoutParams subtotalTotalParams;

        // Localize decimal separator in subtotal row (i.e. tax)
        DecimalSeparators decimalSeparators = new DecimalSeparators();

        // A row with no description and a zero total is skipped; a zero total with a description,
        // or an empty description with a non-zero total, is still shown.
        if (TextUtils.isEmpty(description) && taxTotal.compareTo(BigDecimal.ZERO) == 0) {
            return;
        }

        subtotalText = new TextView(InvoiceEstimateBaseDetailActivity.this);
        subtotalText.setTextAppearance(this, R.style.InvoiceEstimateTextNormal);
        // The label reads description, a dash and the percentage with a percent sign, e.g. "VAT -
        // 20%", with its decimal separator localized.
        subtotalText.setText(decimalSeparators.toLocalDecimal(description + " - " + percentage + "%"));

        subtotalTotalParams = new GridLayout.LayoutParams();
        // The amount cell fills the rest of the grid row and is right-aligned, so amounts line up
        // with the subtotal above.
        subtotalTotalParams.setGravity(Gravity.FILL_HORIZONTAL);
        subtotalTotal = new TextView(InvoiceEstimateBaseDetailActivity.this);
        subtotalTotal.setLayoutParams(subtotalTotalParams);
        subtotalTotal.setTextAppearance(this, R.style.InvoiceEstimateTextNormal);
        subtotalTotal.setGravity(Gravity.END);
        subtotalTotal.setText(CurrencyUtils.formatCurrency(taxTotal, currencyCode));

        subtotalContainer.addView(subtotalText);
        subtotalContainer.addView(subtotalTotal);
    }

    protected class ProgressDialogCallback implements ResultCallback {
        /**
         * Set through setProgressDialog; a null dialog, or one already hidden, is left as it is.
         */
        private ProgressDialog progressDialog;

        private void dismissDialog() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onSuccess() {
            dismissDialog();
        }

        @Override
        public void onError(final String errorString) {
            dismissDialog();
            // On error the dialog is dismissed before the message is toasted.
            showToast(errorString, Toast.LENGTH_SHORT);
        }

        public void setProgressDialog(final ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }
    }

    final void openEmailEditor(final int invoiceId, final boolean isInvoice) {
        // Opens the editor only when the network is up and sync is on; with sync on but no network
        // the user is told sending is denied, and with sync off nothing happens.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext()) && getSession().isSyncEnabled()) {
            Intent emailIntent = new Intent(InvoiceEstimateBaseDetailActivity.this, EmailEditorActivity.class);
            emailIntent.putExtra("extra_model_id", invoiceId);
            emailIntent.putExtra("extra_type_invoice", isInvoice);
            startActivity(emailIntent);
        } else if (!NetworkUtils.isNetworkAvailable(getApplicationContext()) && getSession().isSyncEnabled()) {
            // Trying to email, but no network
            showToastResource(isInvoice ? R.string.send_invoice_denied : R.string.send_estimate_denied, Toast.LENGTH_LONG);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void removeLayoutListener(final ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        // Before Jelly Bean only the older removeGlobalOnLayoutListener name exists, so the call
        // is chosen by SDK level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            terms.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        } else {
            terms.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Looks up the document's server id and sends it, showing a progress dialog meanwhile.
     *
     * @param isInvoice Is the document an invoice/estimate ({@code true}/{@code false})
     */
    protected void sendDocument(final boolean isInvoice) {
        // Nothing happens when sync is off; with sync on but no network a denial toast is shown
        // instead.
        if (getSession().isSyncEnabled()) {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.calling_the_internet));
                // The dialog cannot be dismissed by back or outside touches, so it stays up until
                // the listener is given it and the lookup reports back.
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();

                // The lookup is keyed by the subclass's share Uri and document type name; the
                // result listener receives the dialog and the document type.
                new ServerIdLookup(this, getShareUri(), getDocumentTypeName()).observeServerId(
                        new InvoiceEstimateResultListener(this, progressDialog, isInvoice));
            } else {
                showToastResource(isInvoice ? R.string.send_invoice_denied : R.string.send_estimate_denied, Toast.LENGTH_LONG);
            }
        }
    }
}
