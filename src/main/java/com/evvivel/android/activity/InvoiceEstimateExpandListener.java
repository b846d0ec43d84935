/*
 * Toggles the terms text between a collapsed view and its full text on each click of the terms
 * header, tracking the state in the activity's termsExpanded flag.
 */
package com.evvivel.android.activity;

import android.view.View;

import com.evvivel.android.R;

class InvoiceEstimateExpandListener implements View.OnClickListener {
    final InvoiceEstimateLayoutListener host;
    
    InvoiceEstimateExpandListener(InvoiceEstimateLayoutListener host) {
        this.host = host;
    }
    
    @Override
    public void onClick(View v) {
        if (!host.activity.termsExpanded) {
            // Expanding lifts the single-line limit, drops the ellipsis and turns the caret up.
            host.activity.terms.setSingleLine(false);
            host.activity.terms.setEllipsize(null);
            host.activity.caret.setBackgroundResource(R.drawable.caret_up);
            host.activity.termsExpanded = true;
        } else {
            host.activity.collapseTerms();
        }
    }
}
