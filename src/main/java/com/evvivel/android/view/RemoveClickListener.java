/*
 * Reports a remove-button click to the row's listener, passing the row and its current line; the
 * click is ignored while no listener is set.
 */
package com.evvivel.android.view;

import android.view.View;

class RemoveClickListener implements View.OnClickListener {
  final LineItemRowView lineRowView;

  RemoveClickListener(LineItemRowView lineRowView) {
    super();
    this.lineRowView = lineRowView;
  }

  @Override
  public void onClick(View view) {
    if (lineRowView.listener != null) {
      lineRowView.listener.onRemoveClicked(lineRowView, lineRowView.line);
    }
  }
}
