/*
 * Forwards a click to the owning LineItemRowView's listener, passing that row and its line. It
 * does nothing while no listener is set.
 */
package com.evvivel.android.view;

import android.view.View;

class ForwardingClickListener implements View.OnClickListener {

    final LineItemRowView owner;

    ForwardingClickListener(LineItemRowView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.onLineClicked(owner, owner.line);
        }
    }
}
