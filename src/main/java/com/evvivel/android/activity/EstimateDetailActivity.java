package com.evvivel.android.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import app.task.AcceptEstimateTask;

import com.evvivel.android.R;
import com.evvivel.android.model.Estimate;
import com.evvivel.android.model.Invoice;
import com.evvivel.android.model.Line;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.CurrencyUtils;
import com.evvivel.android.util.DateUtils;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.util.NetworkUtils;
import com.evvivel.android.util.ServerIdLookup;
import com.evvivel.android.util.SyncRequester;
import com.evvivel.android.view.ActionDialog;
import com.evvivel.android.view.MessageDialog;

import java.util.ArrayList;
import java.util.Date;

/**
 * One estimate, by its local id ("id"): lines and totals, and its actions (send by email, PDF,
 * accept, convert to an invoice, delete). Reloaded on every resume.
 */
public class EstimateDetailActivity extends InvoiceEstimateBaseDetailActivity {

    Estimate estimate;
    private int localId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localId = getIntent().getIntExtra("id", -1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadEstimate();
        if (estimate == null) {
            showToast(String.format(getString(R.string.loading_error), getString(R.string.estimate)), Toast.LENGTH_SHORT);
            finish();
            return;
        }
        showEstimate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.edit) {
            Intent intent = new Intent(this, EstimateEditActivity.class);
            intent.putExtra("id", localId);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    final void loadEstimate() {
        estimate = Estimate.findById(getContentResolver(), localId);
        if (estimate != null) {
            // The tax and discount rows come from the lines.
            estimate.getLines(getContentResolver());
            estimate.calculateTotals();
        }
    }

    final void showEstimate() {
        bindModel(estimate);
    }

    @Override
    protected void onDataBound() {
        amount.setText(CurrencyUtils.formatCurrency(estimate.getTotal(), estimate.getCurrencyCode()));
        amountSubheading.setText(getString(R.string.estimate_total, estimate.getCurrencyCode()));
        balanceTotalText.setText(getString(R.string.estimate_total, estimate.getCurrencyCode()));
        balanceTotalAmount.setText(CurrencyUtils.formatCurrency(estimate.getTotal(), estimate.getCurrencyCode()));
        statusRibbon.setImageResource(isAccepted() ? R.drawable.status_ribbon_billed : R.drawable.status_ribbon_sent);
        ctaButton.setText(getString(isAccepted() ? R.string.convert_to_invoice : R.string.accept_estimate));
    }

    private boolean isAccepted() {
        return "accepted".equals(estimate.getStatus()) || "invoiced".equals(estimate.getStatus());
    }

    @Override
    protected Integer getModelId() {
        return localId;
    }

    /**
     * The server id, once the estimate has one.
     */
    @Override
    protected void setModelId(Integer id) {
        estimate.setServerId(id);
    }

    @Override
    protected String getDocumentTypeName() {
        return "estimate_id";
    }

    @Override
    protected Uri getShareUri() {
        return EvvivelContract.Estimate.CONTENT_URI.buildUpon().appendPath(Integer.toString(localId)).build();
    }

    /*
     * Actions
     */

    public void onClickMoreActions(View view) {
        onViewClicked(view);
        ArrayList<ActionDialog.ActionItem> actions = new ArrayList<ActionDialog.ActionItem>();
        actions.add(new ActionDialog.ActionItem(R.string.send_estimate, R.drawable.ic_envelope_blue, new SendEmailMenuListener(this)));
        actions.add(new ActionDialog.ActionItem(R.string.view_pdf, R.drawable.ic_invoice, new ViewPdfMenuListener(this)));
        if (!isAccepted()) {
            actions.add(new ActionDialog.ActionItem(R.string.accept_estimate, R.drawable.ic_dollar_bubble, new AcceptMenuListener(this)));
        }
        actions.add(new ActionDialog.ActionItem(R.string.convert_to_invoice, R.drawable.ic_invoice, new ConvertToInvoiceListener(this)));
        actions.add(new ActionDialog.ActionItem(R.string.delete_estimate, R.drawable.ic_trash, new DeleteMenuListener(this)));
        ActionDialog dialog = new ActionDialog(this, actions);
        dialog.setTitle(R.string.more_actions_menu_item);
        dialog.addDefaultCancelButton();
        dialog.show();
    }

    /**
     * The estimate's next step: accepted, it becomes an invoice; otherwise it is accepted.
     */
    public void onClickPrimaryCTA(View view) {
        onViewClicked(view);
        onEstimateAction(isAccepted());
    }

    final void onEstimateAction(boolean convert) {
        if (convert) {
            convertIfAllowed();
        } else {
            acceptIfOnline();
        }
    }

    /**
     * Acceptance is the server's: it needs a connection and the estimate on the server.
     */
    final void acceptIfOnline() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(R.string.no_network_connection, Toast.LENGTH_SHORT);
        } else if (estimate.getEstimateId() == null) {
            SyncRequester.requestUploadSync();
            showToast(R.string.estimate_not_synced, Toast.LENGTH_LONG);
        } else {
            ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.calling_the_internet), true, false);
            new AcceptEstimateTask(new AcceptEstimateCallback(this, dialog), getContentResolver())
                    .execute(estimate.getEstimateId());
        }
    }

    final void onAcceptFinished() {
        FreshLog.logInfo(TAG, "Estimate " + estimate.getEstimateId() + " accepted");
    }

    /**
     * A new draft invoice from the estimate, with copies of its lines; it opens once stored.
     */
    final void convertIfAllowed() {
        if (!getAppComponent().canCreate()) {
            showToast(R.string.cannot_create, Toast.LENGTH_LONG);
            return;
        }
        Invoice invoice = new Invoice(getContentResolver(), estimate);
        for (Line line : estimate.getLines(getContentResolver())) {
            invoice.addLine(getContentResolver(), Line.copyOf(line));
        }
        invoice.calculateTotals();
        try {
            int invoiceId = invoice.save(getContentResolver());
            Intent intent = new Intent(this, InvoiceDetailActivity.class);
            intent.putExtra("id", invoiceId);
            intent.putExtra("extra_is_new_invoice", true);
            startActivity(intent);
        } catch (Exception e) {
            showError(getString(R.string.saving_error, getString(R.string.invoice)));
        }
    }

    public void onClickViewPdf(View view) {
        onViewClicked(view);
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(R.string.no_network_connection, Toast.LENGTH_SHORT);
            return;
        }
        // Waits for the estimate's server id, sending it first if need be.
        if (estimate.getEstimateId() == null) {
            SyncRequester.requestUploadSync();
        }
        ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.downloading_pdf), true, false);
        new ServerIdLookup(this, getShareUri(), getDocumentTypeName()).observeServerId(new EstimateConvertCallback(this, dialog));
    }

    final void confirmDelete() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(getString(R.string.delete_estimate));
        dialog.setMessage(getString(R.string.delete_estimate_message));
        dialog.setPositiveButton(getString(R.string.positive), new DeleteConfirmListener(this));
        dialog.setNegativeButton(getString(R.string.negative), new DeleteCancelListener(this));
        dialog.show();
    }

    /**
     * A soft delete: the row moves to the "deleted" folder and the upload sync deletes it on the
     * server.
     */
    final void markDeleted() {
        ContentValues values = new ContentValues();
        values.put("state_delete", 1);
        values.put("state_change_date", DateUtils.toEpochSeconds(new Date()));
        values.put("folder", "deleted");
        getContentResolver().update(EvvivelContract.Estimate.CONTENT_URI, values, "_id = ?",
                new String[] { Integer.toString(localId) });
    }
}
