/*
 * Lets the user set how much of an invoice to collect. The amount field starts at the outstanding
 * total, and a keypad fragment edits it through the KeypadListener callbacks. The checkout button
 * validates the amount and starts the checkout activity with a PaymentContext. onCreate must read
 * the invoice before setUpViews, which fills the views from it. Subclasses can override the
 * protected getters and validateAmount to change the total, currency, limits, layout and checkout
 * target.
 */
package com.evvivel.android.payments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.activity.BaseActivity;
import com.evvivel.android.activity.HelpActivity;
import com.evvivel.android.model.Client;
import com.evvivel.android.model.Invoice;
import com.evvivel.android.util.CurrencyUtils;
import com.evvivel.android.util.MoneyFormatter;
import com.evvivel.android.view.MessageDialog;
import com.evvivel.android.view.PrefixSuffixEditText;

import java.math.BigDecimal;

public class PaymentAmountActivity extends BaseActivity implements PaymentKeypadFragment.KeypadListener {

    /**
     * Read from the "extra_invoice" intent extra in onCreate.
     */
    private Invoice invoice;
    private boolean amountEntered = false;
    private TextView totalDueText;
    protected PrefixSuffixEditText amountText;

    protected BigDecimal getInvoiceTotal() {
        return invoice.getAmountOutstanding();
    }

    protected Class<? extends CheckoutActivity> getCheckoutActivityClass() {
        return CheckoutActivity.class;
    }

    protected String getCurrencyCode() {
        return invoice.getCurrencyCode();
    }

    public void setUpViews() {
        // The currency-formatted total goes into the total-due line. The field gets the bare
        // amount, with the currency symbol as prefix and no suffix.
        String invoiceTotalString = CurrencyUtils.formatCurrency(getInvoiceTotal(), getCurrencyCode());

        amountText = (PrefixSuffixEditText) findViewById(R.id.amount_text);
        amountText.setPrefix(CurrencyUtils.getCurrencySymbol(getCurrencyCode()));
        amountText.setSuffix(null);
        amountText.setText(MoneyFormatter.formatAmount(getInvoiceTotal()));

        totalDueText = (TextView) findViewById(R.id.total_due_text);
        String totalString = getString(R.string.payment_amount_string_format);
        totalDueText.setText(String.format(totalString, invoiceTotalString));

        if ( getActionBar() != null ) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the restored keypad fragment is already in the container, so a new one
        // is added only on first creation; otherwise two would stack.
        if (fm.findFragmentById(R.id.keypad) == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.keypad, new PaymentKeypadFragment());
            ft.commit();
        }
    }

    protected String validateAmount(BigDecimal amount){
        // intValue() drops the fraction, so 0.99 counts as 0 and is rejected while 1.01 passes.
        // compareTo returns 1 when amount is larger. The invoice check runs first: 12000 against
        // an outstanding 15000 passes it and fails the 10000 limit, while against 5000 it gets the
        // invoice error. Null means the amount is valid.
        if(amount.intValue() < 1)
            return getString(R.string.error_amount_less_than_1);
        else if (amount.compareTo(getInvoiceTotal()) ==1)
            return getString(R.string.error_amount_greater_than_invoice);
        else if (amount.compareTo(new BigDecimal("10000")) == 1) {
            return getString(R.string.error_amount_greater_than_10000);
        }else
            return null;
    };

    protected int getLayoutId() {
        return R.layout.payment_amount_activity;
    }

    /**
     * The first digit replaces the pre-filled total, and later digits append. amountEntered is
     * never reset, so after onClearPressed digits append to the "0".
     */
    @Override
    public void onDigitPressed(String number) {
        if(!amountEntered){
            amountText.setText(number);
            amountEntered = true;
        }else{
            amountText.getText().append(number);
        }
    }

    @Override
    public void onDeletePressed() {
        // Removes the last character; an empty field is left as it is.
        int start = amountText.getText().length();
        if (start > 0) {
            amountText.getText().delete(start-1, start);
        }
    }

    @Override
    public void onClearPressed() {
        // Resets to "0", not to the invoice total.
        amountText.setText("0");
    }

    public void onClickCheckout(View view) {
        onViewClicked(view);

        BigDecimal amount = amountText.getAmount();
        String errorMessage = validateAmount(amount);
        if(errorMessage == null) {
            Intent checkout = new Intent(PaymentAmountActivity.this, getCheckoutActivityClass());
            // The client is loaded by the invoice's client id, and the context takes the
            // customer's email from it. The total, currency and invoice id come from the invoice.
            Client client = Client.loadById(getContentResolver(), invoice.getClientId());
            PaymentContext context = new PaymentContext(invoice, client);
            // The two-argument constructor leaves amount unset, so the validated amount is written
            // before the context goes into the intent.
            context.amount = amount;
            // VirtualTerminalActivity reads the context under this same key.
            checkout.putExtra("extra_payment_context", context);
            startActivity(checkout);
        } else {
            // The title comes from the login_authentication_failed_title string resource.
            showErrorAlert(getString(R.string.login_authentication_failed_title), errorMessage,
                    getString(R.string.OK));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        // This must come before setUpViews, which reads the invoice total and currency.
        invoice = getIntent().getParcelableExtra("extra_invoice");
        setUpViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_us_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onMenuItemPrepared(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.contact_us:
                startActivity(new Intent(this, HelpActivity.class));
                break;

            default:
                break;
        }
        // Returns true for every item, including ones it does not handle.
        return true;
    }

    protected void showErrorAlert(String title, String message, String buttonText) {
        showDialog(title, message, buttonText, new DismissDialogListener(this));
    }

    /**
     * The given listener is attached to the dialog's only button, the positive one.
     */
    protected void showDialog(String title, String message, String buttonText,
            DialogInterface.OnClickListener listener) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(buttonText, listener);
        dialog.show();
    }
}
