/*
 * Inflates the last page of the card reader feature tour and, on screens whose density is high
 * (240 dpi) or lower, removes the tour illustration from the layout.
 */
package com.evvivel.android.payments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvivel.android.R;

public class CardReaderDetailsTourFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.card_reader_details_tour, container, false);
        int dpi = getResources().getDisplayMetrics().densityDpi;
        // At 160 dpi and at 240 dpi the image is hidden; at 320 dpi it stays. GONE, unlike
        // INVISIBLE, also gives up the space the image took.
        if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            View image = rootView.findViewById(R.id.tour_image);
            // The null check lets a layout without tour_image inflate without error.
            if (image != null) {
                image.setVisibility(View.GONE);
            }
        }

        return rootView;
    }
}
