package com.evvivel.android.activity;

/**
 * Generating an invoice from a project's time: the invoice screens write this screen; here only
 * the class that the project and time entry screens start.
 */
public class GenerateInvoiceActivity extends BaseActivity {
}
