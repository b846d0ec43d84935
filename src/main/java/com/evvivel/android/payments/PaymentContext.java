package com.evvivel.android.payments;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvivel.android.model.Client;
import com.evvivel.android.model.Invoice;
import com.evvivel.android.util.ParcelUtils;

import java.math.BigDecimal;

/**
 * Class containing all of the information about a payment.
 */
public class PaymentContext implements Parcelable {

    /**
     * Total invoiced amount.
     */
    public BigDecimal invoiceTotal;

    /**
     * That amount that is being paid.
     */
    public BigDecimal amount;

    /**
     * Currency.
     */
    public String currencyCode;

    /**
     * ID of the invoice being paid.
     */
    public int invoiceId;

    /**
     * Email address of the customer paying.
     */
    public String accountId;

    /**
     * Carried through the parcel like the other fields. This class never sets it.
     */
    public String reference;

    public String note;

    /**
     * The amount, if any, that the gateway is charging to process the payment.
     */
    public BigDecimal fee;

    /**
     * The amount of applicable tax for the gateway.
     */
    public BigDecimal tax;

    /**
     * Time the order went through.
     */
    public long timestamp;

    /**
     * Set once the card app accepted the charge: its transaction id and reference number.
     */
    public long transactionId;

    public String authCode;

    /**
     * The invoice as it stands after the payment.
     */
    public BigDecimal updatedAmountOutstanding;

    public BigDecimal updatedPaid;

    public String updatedStatus;

    /**
     * Leaves amount null, so the caller sets it. invoiceTotal is the outstanding amount, not the
     * full invoiced total.
     */
    public PaymentContext(Invoice invoice, Client client) {
        this.invoiceTotal = invoice.getAmountOutstanding();
        this.currencyCode = invoice.getCurrencyCode();
        this.invoiceId = invoice.getInvoiceId();
        this.accountId = client.getEmail();
    }

    /**
     * invoiceId stays 0 with this constructor.
     */
    public PaymentContext(BigDecimal invoiceTotal, BigDecimal amount, String currencyCode, String accountId){
        this.invoiceTotal = invoiceTotal;
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.accountId = accountId;
    }

    /**
     * The write order here must match the read order in the Parcel constructor field for field.
     * Reordering, adding or removing a field on one side only shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeBigDecimal(dest, amount);
        ParcelUtils.writeBigDecimal(dest, invoiceTotal);
        ParcelUtils.writeString(dest, currencyCode);
        // invoiceId is boxed only to fit ParcelUtils.writeInteger.
        ParcelUtils.writeInteger(dest, Integer.valueOf(invoiceId));
        ParcelUtils.writeString(dest, accountId);
        ParcelUtils.writeString(dest, reference);
        dest.writeLong(timestamp);
        ParcelUtils.writeBigDecimal(dest, fee);
        ParcelUtils.writeBigDecimal(dest, tax);
        ParcelUtils.writeString(dest, note);
        dest.writeLong(transactionId);
        ParcelUtils.writeString(dest, authCode);
        ParcelUtils.writeBigDecimal(dest, updatedAmountOutstanding);
        ParcelUtils.writeBigDecimal(dest, updatedPaid);
        ParcelUtils.writeString(dest, updatedStatus);
    }

    protected PaymentContext(Parcel in) {
        amount = ParcelUtils.readBigDecimal(in);
        invoiceTotal = ParcelUtils.readBigDecimal(in);
        currencyCode = ParcelUtils.readString(in);
        invoiceId = ParcelUtils.readInteger(in);
        accountId = ParcelUtils.readString(in);
        reference = ParcelUtils.readString(in);
        timestamp = in.readLong();
        fee = ParcelUtils.readBigDecimal(in);
        tax = ParcelUtils.readBigDecimal(in);
        note = ParcelUtils.readString(in);
        transactionId = in.readLong();
        authCode = ParcelUtils.readString(in);
        updatedAmountOutstanding = ParcelUtils.readBigDecimal(in);
        updatedPaid = ParcelUtils.readBigDecimal(in);
        updatedStatus = ParcelUtils.readString(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android requires this static field, named CREATOR, to rebuild the object from a parcel.
     */
    public static final Creator<PaymentContext> CREATOR = new PaymentContextCreator();
}
