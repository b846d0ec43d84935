/*
 * A fragment showing a title, a phone image, a bottom image, up to four bullet images with four
 * text lines, and a tool tip, each given by a resource id. Setters store the id and update the
 * view at once if it exists. onCreateView applies whatever was stored, so setters may be called
 * before or after the view is built. An id of zero or below hides its view. Fifty milliseconds
 * after creation, InterstitialToolTipRunnable shows the tool tip and runs the fade_slide_up
 * animation on it.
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

import java.util.ArrayList;

public class InterstitialFragment extends Fragment {
    private int titleRes;
    private int phoneImageRes;
    private int toolTipRes;
	private int[] bulletImageRes;
	private int[] textLineRes;
	private int bottomImageRes;
	private FreshTextView titleText;
	private ImageView phoneImage;
    /**
     * Package-private so InterstitialToolTipRunnable can show and animate it.
     */
    TextView toolTip;

    private ImageView bottomImage;
    /**
     * Filled in onCreateView so that position i pairs with entry i of the resource arrays. Both
     * lists stay empty until then.
     */
    private ArrayList<ImageView> bulletImages = new ArrayList<ImageView>();
    private ArrayList<TextView> textLines = new ArrayList<TextView>();

    public void setTextLineRes(int[] textLineRes) {
    	this.textLineRes = textLineRes;
    	updateLines();
    }

    public void setBottomImageRes(int resId) {
    	bottomImageRes = resId;
    	setImageOrHide(bottomImage, bottomImageRes);
    }

    public void setPhoneImageRes(int resId) {
        phoneImageRes = resId;
        setImageOrHide(phoneImage, phoneImageRes);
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
        View view = inflater.inflate(R.layout.interstitial_fragment, container, false);
        titleText = (FreshTextView) view.findViewById(R.id.title_text);
        phoneImage = (ImageView) view.findViewById(R.id.phone_image);

        bottomImage = (ImageView) view.findViewById(R.id.bottom_image_view);

        toolTip = (TextView)view.findViewById(R.id.tool_tip);

        // Cleared first because onCreateView can run again on the same instance, which would
        // otherwise append four more views to each list.
        bulletImages.clear();
        textLines.clear();
        bulletImages.add((ImageView) view.findViewById(R.id.bullet_line_1));
        bulletImages.add((ImageView) view.findViewById(R.id.bullet_line_2));
        bulletImages.add((ImageView) view.findViewById(R.id.bullet_line_3));
        bulletImages.add((ImageView) view.findViewById(R.id.bullet_line_4));

        textLines.add((TextView) view.findViewById(R.id.text_line_1));
        textLines.add((TextView) view.findViewById(R.id.text_line_2));
        textLines.add((TextView) view.findViewById(R.id.text_line_3));
        textLines.add((TextView) view.findViewById(R.id.text_line_4));

        setTextOrHide(titleText, titleRes);
        setImageOrHide(phoneImage, phoneImageRes);
        setImageOrHide(bottomImage, bottomImageRes);

        // Unlike setToolTipRes, a zero id here leaves the tool tip as the layout defines it rather
        // than hiding it.
        if (toolTipRes > 0) {
            toolTip.setText(toolTipRes);
        }
        toolTip.postDelayed(new InterstitialToolTipRunnable(this), 50);

    	updateLines();

        return view;
    }

	public void setBulletImageRes(int[] bulletImageRes) {
		this.bulletImageRes = bulletImageRes;
		updateLines();
	}

	private void updateLines() {
        for (int i = 0; i < 4; i++) {
        	if (i < bulletImages.size() && bulletImageRes != null) {
        		ImageView view = bulletImages.get(i);
				setImageOrHide(view, i < bulletImageRes.length ? bulletImageRes[i] : 0);
        	}
        	if (i < textLines.size() && textLineRes != null) {
        		TextView view = textLines.get(i);
        		setTextOrHide(view, i < textLineRes.length ? textLineRes[i] : 0);
        	}
        }
	}

    /**
     * Before onCreateView the view is null, and only the stored id matters.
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
