/*
 * Handles a tap on the add-client control by marking the tapped view pressed and then passing the
 * tap to the client picker.
 */
package com.evvivel.android.activity;

import android.view.View;

class ClientPickerClickListener implements View.OnClickListener {
    final ClientPickerActivity activity;
    
    ClientPickerClickListener(ClientPickerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        v.setPressed(true);
        activity.onAddClientClicked();
    }
}
