/*
 * Relays a click on TimerView's edit button to that view's editListener. The field is read at
 * click time, so a listener set later still gets the call; nothing happens while it is null.
 */
package com.evvivel.android.view;

import android.view.View;

class EditTimerClickListener implements View.OnClickListener {
    final TimerView timerView;
    
    EditTimerClickListener(TimerView timerView) {
        this.timerView = timerView;
    }
        
        @Override
        public void onClick(View view) {
          if (timerView.editListener != null) {
            timerView.editListener.onEditClick();
          }
        }
      }
