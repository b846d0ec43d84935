/*
 * Builds one page of a three-page tour. newInstance stores a page type and two click listeners on
 * the fragment, and onCreateView then inflates the layout for that type. Types 1 and 2 drop their
 * tour image on lower-density screens. Type 2 also attaches the two listeners to its fee button
 * and main button.
 */
package com.evvivel.android.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evvivel.android.R;

public class AchTourPageFragment extends Fragment {
	protected int pageType;
	public View.OnClickListener primaryClickListener;
	public View.OnClickListener secondaryClickListener;
	
	public static AchTourPageFragment newInstance(int pageType, View.OnClickListener primaryClickListener, View.OnClickListener secondaryClickListener) { 
		AchTourPageFragment f = new AchTourPageFragment();
		f.pageType = pageType;
		f.primaryClickListener = primaryClickListener;
		f.secondaryClickListener = secondaryClickListener;
	    return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Any type other than 0, 1 or 2 falls through to the first page's layout at the end.
		switch (pageType) {
		case 0:
			return inflater.inflate(R.layout.fbpay_ach_tour1, container, false);
		case 1:
			View tour2View = inflater.inflate(R.layout.fbpay_ach_tour2, container, false);
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			// At DENSITY_HIGH (240 dpi) or below, the image is set to GONE so it takes no space; a
			// denser screen keeps it.
			if (displayMetrics.densityDpi <= DisplayMetrics.DENSITY_HIGH) {
				View image = tour2View.findViewById(R.id.tour_image);
				if (image != null) {
					image.setVisibility(View.GONE);
				}
			}
			return tour2View;
		case 2:
			View tour3View = inflater.inflate(R.layout.fbpay_ach_tour3, container, false);
			DisplayMetrics displayMetrics2 = getResources().getDisplayMetrics();
			if (displayMetrics2.densityDpi <= DisplayMetrics.DENSITY_HIGH) {
				View image = tour3View.findViewById(R.id.tour_image);
				if (image != null) {
					image.setVisibility(View.GONE);
				}
			}
			Button viewAllFees = (Button)tour3View.findViewById(R.id.view_all_fees);
			// Both the button and the listener are checked, so a layout without the button, or a
			// fragment made with null listeners, still inflates without error.
			if (viewAllFees != null && secondaryClickListener != null) {
				viewAllFees.setOnClickListener(secondaryClickListener);
			}
			// The primary listener goes to the main button, and the secondary one goes to the fee
			// button above.
			Button bigGreenButton = (Button)tour3View.findViewById(R.id.big_green_btn);
			if (bigGreenButton != null && primaryClickListener != null) {
				bigGreenButton.setOnClickListener(primaryClickListener);
			}
			return tour3View;
		}
		return inflater.inflate(R.layout.fbpay_ach_tour1, container, false);
	}

	/**
	 * Matches the three page types, 0 to 2, that onCreateView handles.
	 */
	public static int getPageCount() {
		return 3;
	}
}
