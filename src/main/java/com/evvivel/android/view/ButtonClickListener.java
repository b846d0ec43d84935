/*
 * Forwards a click on whatever view it is attached to into the held AddLineDialog's onSaveClicked,
 * passing the clicked view along.
 */
package com.evvivel.android.view;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
    final AddLineDialog dialog;
    
    ButtonClickListener(AddLineDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View view) {
        dialog.onSaveClicked(view);
    }
  }
