package com.evvivel.android.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.model.Invoice;
import com.evvivel.android.model.Payment;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.CurrencyUtils;
import com.evvivel.android.util.DateUtils;
import com.evvivel.android.view.MessageDialog;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Records a payment made outside the app on the invoice with local id "id": amount (or the whole
 * outstanding amount), date, type and notes. It is stored with the invoice's new paid amount and
 * status, and the upload sync sends it.
 */
public class EnterPaymentActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    Payment payment = new Payment();
    ArrayAdapter<String> paymentTypeAdapter;
    private Invoice invoice;
    private EditText amountEdit;
    private CheckBox payInFullCheckBox;
    private TextView dateText, notesText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_payment);
        getActionBar().setTitle(R.string.record_payment);

        invoice = Invoice.findById(getContentResolver(), getIntent().getIntExtra("id", -1));
        invoice.getLines(getContentResolver());

        amountEdit = (EditText) findViewById(R.id.amount);
        payInFullCheckBox = (CheckBox) findViewById(R.id.pay_in_full_checkbox);
        payInFullCheckBox.setOnCheckedChangeListener(this);
        findViewById(R.id.pay_in_full_row).setOnClickListener(new PayInFullToggleListener(this));
        ((TextView) findViewById(R.id.outstanding)).setText(getString(R.string.outstanding_amount,
                CurrencyUtils.formatCurrency(invoice.getAmountOutstanding(), invoice.getCurrencyCode())));

        View dateRow = findViewById(R.id.payment_date);
        ((TextView) dateRow.findViewById(R.id.date_picker_label)).setText(R.string.payment_date);
        dateText = (TextView) dateRow.findViewById(R.id.date);
        setDate(new Date());

        paymentTypeAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.payment_types));
        paymentTypeAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        Spinner typeSpinner = (Spinner) findViewById(R.id.payment_type);
        typeSpinner.setAdapter(paymentTypeAdapter);
        typeSpinner.setOnItemSelectedListener(new EnterPaymentItemSelectedListener(this));

        notesText = (TextView) findViewById(R.id.notes);
        findViewById(R.id.notes_row).setOnClickListener(new PaymentNotesClickListener(this));
    }

    final void setDate(Date date) {
        payment.setDate(date);
        dateText.setText(DateUtils.formatLongDate(date));
    }

    final void setPaymentType(String type) {
        payment.setType(type);
    }

    public void onClickDatePickerRow(View view) {
        onViewClicked(view);
        DateUtils.showDatePicker(this, payment.getDate(), new PaymentDateSetListener(this));
    }

    /**
     * Paying in full fills in the outstanding amount.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (checked) {
            amountEdit.setText(invoice.getAmountOutstanding().toPlainString());
        }
        amountEdit.setEnabled(!checked);
    }

    /**
     * An amount is required; more than is outstanding is recorded only once confirmed.
     */
    public void onClickSave(View view) {
        onViewClicked(view);
        BigDecimal amount = CurrencyUtils.parseCurrency(amountEdit.getText().toString(), invoice.getCurrencyCode());
        if (amount == null || amount.signum() <= 0) {
            amountEdit.setError(getString(R.string.payment_amount_required), errorIcon);
            amountEdit.requestFocus();
            return;
        }
        payment.setAmount(amount);
        if (amount.compareTo(invoice.getAmountOutstanding()) > 0) {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setTitle(getString(R.string.overpayment_title));
            dialog.setMessage(getString(R.string.overpayment_message));
            dialog.setPositiveButton(getString(R.string.positive), new EnterPaymentDismissAndRefreshListener(this));
            dialog.setNegativeButton(getString(R.string.negative), new EnterPaymentDismissListener(this));
            dialog.show();
        } else {
            persistPayment();
        }
    }

    final void persistPayment() {
        payment.setInvoiceId(invoice.getRecordId());
        // Added before the row is stored, so the invoice counts it once.
        invoice.addPayment(getContentResolver(), payment);
        ContentValues values = payment.toContentValues();
        values.put("client_id", invoice.getClientId());
        values.put("currency_code", invoice.getCurrencyCode());
        values.put("state_create", 1);
        Uri paymentUri = getContentResolver().insert(EvvivelContract.Payment.CONTENT_URI, values);
        try {
            invoice.save(getContentResolver());
        } catch (Exception e) {
            if (paymentUri != null) {
                getContentResolver().delete(paymentUri, null, null);
            }
            invoice = Invoice.findById(getContentResolver(), getIntent().getIntExtra("id", -1));
            invoice.getLines(getContentResolver());
            showError(getString(R.string.saving_error, getString(R.string.invoice)));
            return;
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == RESULT_OK) {
            payment.setNotes(data.getStringExtra("text"));
            notesText.setText(payment.getNotes());
        }
    }
}
