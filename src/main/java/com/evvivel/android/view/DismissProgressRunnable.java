/*
 * Dismisses the fragment's progress dialog if it is showing and then clears the field, so a second
 * run does nothing and a later show starts a new dialog.
 */
package com.evvivel.android.view;

class DismissProgressRunnable implements Runnable {
    final ContactListFragment fragment;

    DismissProgressRunnable(ContactListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.progressDialog != null) {
            if (fragment.progressDialog.isShowing()) {
                fragment.progressDialog.dismiss();
            }
            fragment.progressDialog = null;
        }
    }

}
