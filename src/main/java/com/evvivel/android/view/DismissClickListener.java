/*
 * Forwards a click on the dismiss button to the owning NotificationView's listener as
 * onDismissClicked, and ignores the click while no listener is set.
 */
package com.evvivel.android.view;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final NotificationView notificationView;

    DismissClickListener(NotificationView notificationView) {
      super();
      this.notificationView = notificationView;
    }

    @Override
    public void onClick(View view) {
      if (notificationView.listener != null) {
        notificationView.listener.onDismissClicked();
      }
    }
  }
