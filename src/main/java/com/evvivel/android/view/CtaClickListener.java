/*
 * Forwards a click on the CTA button to the owning NotificationView's listener as onCtaClicked,
 * and ignores the click while no listener is set.
 */
package com.evvivel.android.view;

import android.view.View;

class CtaClickListener implements View.OnClickListener {
    final NotificationView notificationView;

    CtaClickListener(NotificationView notificationView) {
      super();
      this.notificationView = notificationView;
    }

    @Override
    public void onClick(View view) {
      if (notificationView.listener != null) {
        notificationView.listener.onCtaClicked();
      }
    }
  }
