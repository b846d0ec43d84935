/*
 * Fragment that asks a yes-or-no question about the card type and hands the answer to its host.
 * The host is captured as a CardTypeListener when the fragment attaches and released when it
 * detaches, so mListener is only set between those two callbacks. The two buttons get touch
 * listeners built around this fragment rather than click listeners.
 */
package com.evvivel.android.payments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evvivel.android.R;

public class CheckoutCardTypeFragment extends Fragment {
    CardTypeListener mListener;

    public static CheckoutCardTypeFragment newInstance() {
        return new CheckoutCardTypeFragment();
    }

    /**
     * This Context overload and the Activity overload below both check for the listener, so the
     * host is captured whichever one the platform calls. A host that does not implement
     * CardTypeListener fails at attach time, with a message that names a different interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CardTypeListener) {
            mListener = (CardTypeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.checkout_card_type, container, false);

        Button button = (Button) v.findViewById(R.id.yes_button);
        // A touch listener, unlike a click listener, receives every touch event on the button.
        button.setOnTouchListener(new YesTouchListener(this));

        button = (Button) v.findViewById(R.id.no_button);
        button.setOnTouchListener(new NoTouchListener(this));

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host so the fragment does not hold the activity after it is
        // detached.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface CardTypeListener {
        void yesTapped(View view);
        void noTapped(View view);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof CardTypeListener) {
            mListener = (CardTypeListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
}
