/*
 * Takes a card payment by manual entry. It needs a PaymentContext from the "extra_payment_context"
 * extra and finishes at once without one. Otherwise it binds the name, card number, security code,
 * postal code and expiry views and shows the amount. The expiry date arrives from
 * ExpirationDateDialogFragment through onDateSelected, and createCardPaymentRequest turns the
 * trimmed field values into a CardReadData with SwipeMode.MANUAL.
 */
package com.evvivel.android.payments;

import android.location.Address;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.util.CardNumberTextWatcher;
import com.evvivel.android.util.CurrencyUtils;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.view.ExpirationDateDialogFragment;

import app.model.CardReadData;
import app.reader.core.types.SwipeMode;

import java.util.Locale;

public class VirtualTerminalActivity extends MobilePaymentsBaseActivity
        implements ExpirationDateDialogFragment.DateSelectionListener {

    private EditText nameOnCardField;
    private EditText cardNumberField;
    private EditText securityCodeField;
    private EditText zipCodeField;
    private TextView expiryDateText;
    
    /**
     * Both stay null until a date is chosen in the dialog, then hold the strings the dialog
     * passed.
     */
    private String expiryYear;
    private String expiryMonth;

    /**
     * Reads views bound in createRetryTimer, so it is usable only after onCreate has run. The
     * Address carries only the postal code, under the default locale. Expiry month and year are
     * null if no date was picked.
     */
    final CardReadData createCardPaymentRequest() {
        String nameOnCard = nameOnCardField.getText().toString().trim();
        String cardNumber = cardNumberField.getText().toString().trim();
        String securityCode = securityCodeField.getText().toString().trim();
        Address address = new Address(Locale.getDefault());
        address.setPostalCode(zipCodeField.getText().toString().trim());

        return new CardReadData(nameOnCard, null, null, null,
                address, null, SwipeMode.MANUAL, cardNumber,
                securityCode, expiryMonth, expiryYear, true);
    }

    private void bindExpiryDateView() {
        // The expiry view is looked up inside the billing form container.
        View layout = findViewById(R.id.billing_info_form);
        expiryDateText = (TextView) layout.findViewById(R.id.expiry_date);
    }

    @Override
    protected String getProcessingMessage() {
        return getString(R.string.approved_not_dip);
    }

    @Override
    protected boolean allowsManualEntry() {
        // Always false on this screen.
        return false;
    }
    
    @Override
    protected boolean isReaderReady() {
        // Always false, so no reader is ever reported ready here.
        return false;
    }

    /**
     * Does nothing on this screen.
     */
    @Override
    protected void prepareForPayment() {
    }

    public void createRetryTimer() {
        nameOnCardField = (EditText) findViewById(R.id.nameOnCard);
        cardNumberField = (EditText) findViewById(R.id.card_number);
        cardNumberField.addTextChangedListener(new CardNumberTextWatcher());
        securityCodeField = (EditText) findViewById(R.id.security_code);
        zipCodeField = (EditText) findViewById(R.id.zipCode);
        TextView amountText = (TextView) findViewById(R.id.amount_text);
        PaymentContext context = paymentContext;
        // Needs paymentContext, so onCreate assigns it first. The amount and currency are the ones
        // set on the amount entry screen.
        amountText.setText(CurrencyUtils.formatCurrency(context.amount, context.currencyCode));

        if ( getActionBar() != null ) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        bindExpiryDateView();
    }

    @Override
    public void onDateSelected(String year, String month) {
        this.expiryYear = year;
        this.expiryMonth = month;
        // Shown as the month, a slash, then the year, exactly as the dialog supplied them.
        String date = month + "/" + year;
        expiryDateText.setText(date);
    }

    public void onClickExpiryDatePickerRow(View v) {
        ExpirationDateDialogFragment dialog = new ExpirationDateDialogFragment();
        dialog.setListener(this);
        // Reopens at the last chosen date; both values are null the first time.
        dialog.setDefaultValue(expiryYear, expiryMonth);
        // getFragmentManager is the framework manager, not the support one.
        dialog.show(getFragmentManager(), "ExpirationDatePickerDialog");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before createRetryTimer looks up its views.
        setContentView(R.layout.virtual_terminal);
        paymentContext = (PaymentContext) getIntent().getParcelableExtra("extra_payment_context");
        // Without the context there is no amount to charge, so the screen closes, and the return
        // keeps createRetryTimer from reading a null context.
        if(paymentContext == null){
            FreshLog.logError("Required extra: EXTRA_PAYMENT_CONTEXT was not supplied.");
            finish();
            return;
        }
        createRetryTimer();
        // Assigned after the views are set up, from the application's current session.
        paymentController = EvviVelApplication.getInstance().getSession().getPaymentController();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.pay_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_pay);
        View actionView = menuItem.getActionView();
        // Clicks on the pay action's custom view go to SubmitClickListener, not to
        // onOptionsItemSelected.
        actionView.setOnClickListener(new SubmitClickListener(this));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onMenuItemPrepared(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Returns true for every item.
        return true;
    }
}
