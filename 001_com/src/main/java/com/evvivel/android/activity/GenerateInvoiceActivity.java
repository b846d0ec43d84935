package com.evvivel.android.activity;

// TEMP placeholder until helper "invoices" lands it on main.
public class GenerateInvoiceActivity extends BaseActivity {
}
