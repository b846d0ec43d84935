/*
 * Creates a new progress dialog on the fragment's activity with a fetching message, shows it, and
 * stores it in the fragment, where DismissProgressRunnable later finds and dismisses it.
 */
package com.evvivel.android.view;

import android.app.ProgressDialog;

import com.evvivel.android.R;

class ShowProgressRunnable implements Runnable {
    final ContactListFragment fragment;

    ShowProgressRunnable(ContactListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.progressDialog = new ProgressDialog(fragment.getActivity());
        fragment.progressDialog.setMessage(fragment.getString(R.string.fetching_the_rolodex));
        fragment.progressDialog.show();
    }
}
