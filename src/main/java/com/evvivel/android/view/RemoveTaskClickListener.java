/*
 * Relays a click on a TaskRowView's remove button to the row's listener as onRemoveTask, passing
 * the row and its task. With no listener set, the click does nothing.
 */
package com.evvivel.android.view;

import android.view.View;

class RemoveTaskClickListener implements View.OnClickListener {
    final TaskRowView row;
    
    RemoveTaskClickListener(TaskRowView row) {
        this.row = row;
    }
        
        @Override
        public void onClick(View view) {
          if (row.listener != null) {
            row.listener.onRemoveTask(row, row.task);
          }
        }
}
