/*
 * Relays a click on a TaskRowView's row container to the row's listener as onRowClick, passing the
 * row and its task. The listener is read at click time.
 */
package com.evvivel.android.view;

import android.view.View;

class RowClickListener implements View.OnClickListener {
    final TaskRowView row;
    
    RowClickListener(TaskRowView row) {
        this.row = row;
    }
        
        @Override
        public void onClick(View view) {
          if (row.listener != null) {
            row.listener.onRowClick(row, row.task);
          }
        }
}
