package com.evvivel.android.activity;

/**
 * The invoice's detail screen, where a card payment starts and ends. Only the class the payment
 * screens start is here; its screen belongs to the invoices issue.
 */
public class InvoiceDetailActivity extends BaseActivity {
}
