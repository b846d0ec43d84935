/*
 * Decides, once the terms text has a layout, whether the terms need an expand control, then
 * unregisters itself so the decision is made only once.
 */
package com.evvivel.android.activity;

import android.view.View;
import android.view.ViewTreeObserver;

class InvoiceEstimateLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final InvoiceEstimateBaseDetailActivity activity;

    InvoiceEstimateLayoutListener(InvoiceEstimateBaseDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onGlobalLayout() {
        // Terms not laid out yet; wait for the next layout pass
        if (activity.terms.getLayout() == null) {
            activity.terms.invalidate();
            return;
        }

        // Terms longer than one line start collapsed with a visible caret and a clickable header;
        // one-line terms get no caret and no click handler.
        if (activity.terms.getLayout().getLineCount() > 1) {
            activity.collapseTerms();
            activity.caret.setVisibility(View.VISIBLE);
            activity.termsHeaderRow.setOnClickListener(new InvoiceEstimateExpandListener(this));
        } else {
            activity.collapseTerms();
            activity.caret.setVisibility(View.GONE);
            activity.termsHeaderRow.setOnClickListener(null);
        }
        // This is reached only after a layout exists, because the early return above keeps the
        // listener registered until then.
        activity.removeLayoutListener(this);
    }
}
