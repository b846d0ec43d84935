/*
 * Fragment that shows a single image whose drawable resource id is passed in through newInstance.
 * The id travels through the fragment's arguments Bundle, is read into mImageDrawableId in
 * onCreate, and is applied to the image view in onCreateView, which the platform calls after
 * onCreate.
 */
package com.evvivel.android.payments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvivel.android.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link com.evvivel.android.payments.CheckoutBaseFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CheckoutBaseFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the drawable id and onCreate reads it back.
     */
    protected static final String ARG_DRAWABLE_ID = "imageDrawableId";

    protected int mImageDrawableId;

    public static CheckoutBaseFragment newInstance(int imageDrawableId) {
        CheckoutBaseFragment fragment = new CheckoutBaseFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DRAWABLE_ID, imageDrawableId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, for example when the fragment is built with its plain constructor,
        // mImageDrawableId keeps its default of 0.
        if (getArguments() != null) {
            mImageDrawableId = getArguments().getInt(ARG_DRAWABLE_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.checkout_base, container, false);

        ImageView checkoutImageView = (ImageView)v.findViewById(R.id.image);
        checkoutImageView.setImageResource(mImageDrawableId);

        return v;
    }
}
