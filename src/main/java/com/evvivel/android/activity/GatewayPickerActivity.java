package com.evvivel.android.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.model.Gateway;
import com.evvivel.android.util.PaymentChecks;
import com.evvivel.android.view.CheckboxPickerFragment;

import java.util.ArrayList;

/**
 * Picks the online payment gateways of an invoice from those its currency allows ("selected_gateway_ids",
 * "is_foreign_currency", "is_na_currency"), and PayPal business payments when the invoice is
 * eligible ("paypal_business_eligible", "is_paypal_business_selected"). Returns the same two
 * selection extras.
 */
public class GatewayPickerActivity extends BaseActivity {

    /**
     * The PayPal business row; gateway row ids start at 1.
     */
    private static final int PAYPAL_BUSINESS_ROW = 0;

    private CheckboxPickerFragment gatewayFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_activity);
        ActionBar actionBar = getActionBar();
        actionBar.setIcon(R.drawable.evvivel_leaf);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.online_payment);
        ((TextView) findViewById(R.id.help_text)).setText(R.string.select_gateways);

        Intent intent = getIntent();
        boolean foreignCurrency = intent.getBooleanExtra("is_foreign_currency", false);
        boolean northAmericanCurrency = intent.getBooleanExtra("is_na_currency", true);
        SparseArray<String> labels = new SparseArray<String>();
        // The same filter as the invoice's own gateway row.
        for (Gateway gateway : Gateway.loadAll(getContentResolver())) {
            if (!(foreignCurrency && !PaymentChecks.isOnlineGateway(gateway.getName()))
                    && !(!northAmericanCurrency && !PaymentChecks.isNotCreditCardOption(gateway.getName()))) {
                labels.put(gateway.getId(), gateway.getName());
            }
        }
        ArrayList<Integer> checked = intent.getIntegerArrayListExtra("selected_gateway_ids");
        if (intent.getBooleanExtra("paypal_business_eligible", false)) {
            labels.put(PAYPAL_BUSINESS_ROW, getString(R.string.paypal_business));
            if (intent.getBooleanExtra("is_paypal_business_selected", false)) {
                checked.add(PAYPAL_BUSINESS_ROW);
            }
        }

        gatewayFragment = new CheckboxPickerFragment();
        gatewayFragment.setPanelLayout(true);
        gatewayFragment.setItemLabels(labels);
        gatewayFragment.checkItems(checked);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, gatewayFragment);
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_menu, menu);
        MenuItem item = menu.findItem(R.id.done);
        item.getActionView().setOnClickListener(new GatewayPickerMenuClickListener(this, item));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onMenuItemPrepared(item);
        switch (item.getItemId()) {
            case R.id.done:
                ArrayList<Integer> gatewayIds = gatewayFragment.getCheckedIds();
                boolean paypalBusiness = gatewayIds.remove(Integer.valueOf(PAYPAL_BUSINESS_ROW));
                Intent result = new Intent();
                result.putIntegerArrayListExtra("selected_gateway_ids", gatewayIds);
                result.putExtra("is_paypal_business_selected", paypalBusiness);
                setResult(RESULT_OK, result);
                finish();
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}
