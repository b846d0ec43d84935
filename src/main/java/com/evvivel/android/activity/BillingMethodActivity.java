/*
 * Reads the method, rate and currency from the starting intent, keeps the chosen method in
 * billingMethod, and returns it when Done is tapped. selectMethod is the one place that keeps the
 * checked rows, the rate field's visibility and its prefix or suffix in step with the choice.
 */
package com.evvivel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evvivel.android.R;
import com.evvivel.android.util.CurrencyUtils;
import com.evvivel.android.util.MoneyFormatter;
import com.evvivel.android.view.BillingMethodRowView;
import com.evvivel.android.view.PrefixSuffixEditText;

import java.math.BigDecimal;

/**
 * Picks how a project bills (extra billing_method: staff-rate, task-rate, project-rate or
 * flat-rate) and, for a project rate or a flat amount, the rate (billing_method_rate, in
 * billing_method_currency); both go back in the result.
 */
public class BillingMethodActivity extends BaseActivity implements BillingMethodRowView.OnClickCheckBoxListener {

    /**
     * METHODS and ROW_IDS are parallel: index i of one belongs to index i of the other, which
     * onClickCheckBox and selectMethod rely on.
     */
    private static final String[] METHODS = { "staff-rate", "task-rate", "project-rate", "flat-rate" };
    private static final int[] ROW_IDS = { R.id.staff_rate, R.id.task_rate, R.id.project_rate, R.id.flat_rate };

    private String billingMethod;
    private String currency;
    private PrefixSuffixEditText rateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billing_method_activity);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        rateText = (PrefixSuffixEditText) findViewById(R.id.rate);
        for (int rowId : ROW_IDS) {
            ((BillingMethodRowView) findViewById(rowId)).setOnClickCheckBoxListener(this);
        }
        // Read before selectMethod runs, because selectMethod builds the prefix or suffix from
        // this currency's symbol.
        currency = getIntent().getStringExtra("billing_method_currency");
        String rate = getIntent().getStringExtra("billing_method_rate");
        // A missing rate, or one whose value is zero such as "0.00", leaves the field empty.
        if (rate != null && new BigDecimal(rate).signum() != 0) {
            rateText.setText(MoneyFormatter.roundToCents(new BigDecimal(rate)).toPlainString());
        }
        // A null or unknown method checks no row and hides the rate field.
        selectMethod(getIntent().getStringExtra("billing_method"));
    }

    @Override
    public void onClickCheckBox(View row) {
        for (int i = 0; i < ROW_IDS.length; i++) {
            if (ROW_IDS[i] == row.getId()) {
                // The clicked row's index in ROW_IDS picks the method at the same index.
                selectMethod(METHODS[i]);
            }
        }
    }

    /**
     * Checks the method's row alone; a project rate or a flat amount shows the rate field.
     */
    private void selectMethod(String method) {
        billingMethod = method;
        for (int i = 0; i < ROW_IDS.length; i++) {
            ((BillingMethodRowView) findViewById(ROW_IDS[i])).setChecked(METHODS[i].equals(method));
        }
        // A project rate is hourly, so it has no prefix and uses the per-hour suffix built with
        // the currency symbol. A flat rate is the reverse: the symbol is the prefix and there is
        // no suffix.
        boolean hourly = "project-rate".equals(method);
        rateText.setVisibility(hourly || "flat-rate".equals(method) ? View.VISIBLE : View.GONE);
        rateText.setPrefix(hourly ? "" : CurrencyUtils.getCurrencySymbol(currency));
        rateText.setSuffix(hourly ? getString(R.string.symbol_per_hour, CurrencyUtils.getCurrencySymbol(currency)) : "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_menu, menu);
        MenuItem item = menu.findItem(R.id.done);
        // The Done item uses a custom action view, which takes its own clicks, so it needs its own
        // listener.
        item.getActionView().setOnClickListener(new BillingMethodMenuClickListener(this, item));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onMenuItemPrepared(item);
        if (item.getItemId() == R.id.done) {
            Intent result = new Intent();
            result.putExtra("billing_method", billingMethod);
            // A rate is returned only for project and flat rates, the only methods that show the
            // field.
            if (rateText.getVisibility() == View.VISIBLE) {
                result.putExtra("billing_method_rate", rateText.getAmount().toPlainString());
            }
            setResult(RESULT_OK, result);
        }
        // Any other item, such as home, also finishes, but without setting RESULT_OK.
        finish();
        return true;
    }
}
