package com.evvivel.android.activity;

import android.view.View;
import android.widget.ImageView;

class ShowImageRunnable implements Runnable {

    final ImageOwner owner;
    final ImageView imageView;

    ShowImageRunnable(final ImageOwner owner,
                      final ImageView imageView) {

        this.owner = owner;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        imageView.setVisibility(View.VISIBLE);
    }
}
