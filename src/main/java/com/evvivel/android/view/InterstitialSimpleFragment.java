/*
 * A fragment with a title, one image and a tool tip, each set by resource id. Setters store the id
 * and update the view if it has been created. onCreateView reapplies the stored ids through those
 * same setters, hiding any view whose id is zero or below. InterstitialSimpleToolTipRunnable then
 * shows and animates the tool tip 50 ms later.
 */
package com.evvivel.android.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivel.android.R;

public class InterstitialSimpleFragment extends Fragment {
    private int titleRes;
    private int toolTipRes;
	private int imageRes;
	private FreshTextView titleText;
    /**
     * Package-private so InterstitialSimpleToolTipRunnable can reach it.
     */
    TextView toolTip;
    private ImageView image;

    public void setImageRes(int resId) {
    	imageRes = resId;
    	setImageOrHide(image, imageRes);
    }

    public void setTitleRes(int resId) {
        titleRes = resId;
        setTextOrHide(titleText, titleRes);
    }

    public void setToolTipRes(int resId) {
        toolTipRes = resId;
        setTextOrHide(toolTip, toolTipRes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.interstitial_simple_fragment, container, false);
        titleText = (FreshTextView) view.findViewById(R.id.title_text);
        toolTip = (TextView)view.findViewById(R.id.tool_tip);
        image = (ImageView) view.findViewById(R.id.interstitial_image);

        setTitleRes(titleRes);
        setImageRes(imageRes);


        setToolTipRes(toolTipRes);
        toolTip.postDelayed(new InterstitialSimpleToolTipRunnable(this), 50);

        return view;
    }

    /**
     * Returns early before onCreateView has found the views. The stored id is applied there
     * instead.
     */
    private void setTextOrHide(TextView view, int id) {
        if (view == null) {
            return;
        }
        if (id > 0) {
            view.setText(id);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void setImageOrHide(ImageView view, int id) {
        if (view == null) {
            return;
        }
        if (id > 0) {
            view.setImageResource(id);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
