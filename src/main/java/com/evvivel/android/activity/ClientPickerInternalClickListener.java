package com.evvivel.android.activity;

import android.view.View;

/**
 * The "no client" row of the client picker: returns id 0, which callers read as internal.
 */
class ClientPickerInternalClickListener implements View.OnClickListener {
    final ClientPickerActivity activity;

    ClientPickerInternalClickListener(ClientPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.returnClient(0);
    }
}
