/*
 * Keyboard action handler for the search fragment that turns the Go action into a click on the
 * submit listener.
 */
package com.evvivel.android.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.evvivel.android.util.AppUtils;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final SearchFragment fragment;

    SearchEditorActionListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

        // Only the Go action is handled; every other action returns true below, marking it
        // consumed.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            // An existing submit listener is clicked with the text view, and returning false
            // leaves default handling in place.
            if (fragment.submitListener != null && textView != null) {
                fragment.submitListener.onClick(textView);
                return false;
            }
            // With no listener yet, a fragment attached to a TourActivity hides the keyboard,
            // fetches and stores that activity's submit listener, then clicks it with the submit
            // view.
            if (fragment.isAdded() && fragment.getActivity() != null && fragment.submitView != null) {
                AppUtils.hideKeyboard(fragment.getActivity(), fragment.submitView);

                if (fragment.getActivity() instanceof TourActivity) {
                    fragment.submitListener = ((TourActivity) fragment.getActivity()).getSubmitListener();
                    fragment.submitListener.onClick(fragment.submitView);
                    return false;
                }
            }
        }

        // Detached fragments and hosts other than TourActivity also end here.
        return true;
    }
}
