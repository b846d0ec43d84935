/*
 * Shows a numeric keypad and passes each press to the host, which must implement `KeypadListener`.
 * `onCreateView` inflates the layout and points all twelve keys at this fragment's `onClick`.
 * Digit keys send their label text, while delete and clear have their own callbacks. Each
 * `onAttach` overload takes the host as the listener, or throws if the host does not implement the
 * interface.
 */
package com.evvivel.android.payments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.evvivel.android.R;

public class PaymentKeypadFragment extends Fragment implements View.OnClickListener {
    private KeypadListener listener;

    /**
     * A key missing from the layout makes `findViewById` return null and this method throw.
     */
    private void bindKeypadButtons(View layout) {
        Button key;

        key = (Button) layout.findViewById(R.id.keypad_1);
        key.setOnClickListener(this);

        key = (Button) layout.findViewById(R.id.keypad_2);
        key.setOnClickListener(this);

        key = (Button) layout.findViewById(R.id.keypad_3);
        key.setOnClickListener(this);

        key = (Button) layout.findViewById(R.id.keypad_4);
        key.setOnClickListener(this);

        key = (Button) layout.findViewById(R.id.keypad_5);
        key.setOnClickListener(this);

        key = (Button) layout.findViewById(R.id.keypad_6);
        key.setOnClickListener(this);

        key = (Button) layout.findViewById(R.id.keypad_7);
        key.setOnClickListener(this);

        key = (Button) layout.findViewById(R.id.keypad_8);
        key.setOnClickListener(this);

        key = (Button) layout.findViewById(R.id.keypad_9);
        key.setOnClickListener(this);

        key = (Button) layout.findViewById(R.id.keypad_0);
        key.setOnClickListener(this);

        ImageButton button = (ImageButton) layout.findViewById(R.id.keypad_delete);
        button.setOnClickListener(this);

        key = (Button) layout.findViewById(R.id.keypad_clr);
        key.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Newer platforms attach with a `Context`; the `Activity` overload below covers older
        // ones.
        if (context instanceof KeypadListener) {
            listener = (KeypadListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View button) {
        // Clicks arriving before a listener is set are ignored.
        if (listener != null) {
            switch (button.getId()) {
                case R.id.keypad_delete:
                    listener.onDeletePressed();
                    break;

                case R.id.keypad_clr:
                    listener.onClearPressed();
                    break;

                default:
                    // Every other id is taken to be a `Button`. For example, the "7" key sends its
                    // label "7".
                    Button key = (Button) button;
                    listener.onDigitPressed(key.getText().toString());
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.payment_keypad, container, false);
        bindKeypadButtons(layout);
        return layout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof KeypadListener) {
            listener = (KeypadListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    public interface KeypadListener {
        void onDigitPressed(String digit);

        void onDeletePressed();

        void onClearPressed();
    }
}
