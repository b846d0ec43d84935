package com.evvivel.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.evvivel.android.R;
import com.evvivel.android.model.Client;
import com.evvivel.android.model.DefaultTerm;
import com.evvivel.android.model.Estimate;

/**
 * Estimate edit screen: the shared edit form for an estimate, new or stored ("id").
 */
public class EstimateEditActivity extends InvoiceEstimateEditActivity {

    @Override
    protected Estimate createEntity() {
        Estimate estimate = new Estimate(getContentResolver(), getSession().getCurrentStaffId(),
                getSession().getCurrencyCode());
        // -1 means no client was passed, so the client stays unset.
        int clientId = getIntent().getIntExtra("extra_client_id", -1);
        if (clientId != -1) {
            estimate.setClient(Client.loadById(getContentResolver(), clientId));
        }
        setActionBarTitle(getString(R.string.new_estimate));
        return estimate;
    }

    @Override
    protected Estimate loadEntity(int id) {
        Estimate estimate = Estimate.findById(getContentResolver(), id);
        if (estimate == null) {
            showToast(String.format(getString(R.string.loading_error), getString(R.string.estimate)), Toast.LENGTH_SHORT);
            finish();
        } else {
            setActionBarTitle(estimate.getNumber() == null ? "" : "#" + estimate.getNumber());
        }
        return estimate;
    }

    @Override
    protected void initNewEntity() {
        numberEdit.setText(entity.getNumber());
    }

    @Override
    public void onClickTerms(View v) {
        onViewClicked(v);
        Intent intent = new Intent(this, TermsTextEntryActivity.class);
        intent.putExtra("text", entity.getTerms());
        intent.putExtra("title", getString(R.string.terms));
        intent.putExtra("type", DefaultTerm.TermType.ESTIMATE.toString());
        startActivityForResult(intent, 1);
    }
}
