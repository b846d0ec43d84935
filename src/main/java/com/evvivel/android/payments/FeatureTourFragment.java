/*
 * Support-library fragment that shows one feature-tour page: an image, a title, an optional
 * description and an optional confirmation button. newInstance packs these values into the
 * arguments Bundle. onCreateView reads them back and hides each optional view whose value is
 * missing. A close button is shown only when the arguments carry SHOW_CLOSE_BUTTON_KEY set to
 * true.
 */
package com.evvivel.android.payments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivel.android.R;

/**
 * <p>
 * Use the {@link FeatureTourFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FeatureTourFragment extends Fragment {
    private ImageView imageView;
    private TextView titleView;
    private TextView descriptionView;
    private Button confirmationButton;
    private ImageView closeButton;

    /**
     * Only a non-null description and button text are stored. Leaving a key out is how a missing
     * value reaches onCreateView, where getString then returns null.
     */
    public static FeatureTourFragment newInstance(int resId,
                                                  String title,
                                                  String descriptionText,
                                                  String buttonText) {
        FeatureTourFragment f = new FeatureTourFragment();
        Bundle args = new Bundle();

        args.putInt("IMAGE_RESOURCE_KEY", resId);
        args.putString("TITLE_KEY", title);

        if (descriptionText != null) {
            args.putString("DESCRIPTION_KEY", descriptionText);
        }

        if (buttonText != null) {
            args.putString("BUTTON_TEXT_KEY", buttonText);
        }

        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.image_and_text_feature_tour, container, false);

        imageView = (ImageView)v.findViewById(R.id.imageView);
        titleView = (TextView)v.findViewById(R.id.titleView);
        descriptionView = (TextView)v.findViewById(R.id.descriptionView);
        confirmationButton = (Button)v.findViewById(R.id.confirmationButton);
        closeButton = (ImageView) v.findViewById(R.id.close_button);

        // The fragment must have been created with arguments, as newInstance does. Without them,
        // the getInt call on the next line fails with a null reference.
        Bundle args = getArguments();

        int resId = args.getInt("IMAGE_RESOURCE_KEY");
        imageView.setImageResource(resId);

        String title = args.getString("TITLE_KEY");
        titleView.setText(title);

        String description = args.getString("DESCRIPTION_KEY");
        if (description != null) {
            descriptionView.setText(description);
        } else {
            // GONE removes the view from the layout entirely, so it leaves no empty space between
            // the title and the button.
            descriptionView.setVisibility(View.GONE);
        }

        String buttonText = args.getString("BUTTON_TEXT_KEY");
        if (buttonText != null) {
            confirmationButton.setText(buttonText);
        } else {
            confirmationButton.setVisibility(View.GONE);
        }
        // newInstance never stores this key, so a fragment built there reads the default false and
        // the close button is hidden.
        boolean showCloseButton = args.getBoolean("SHOW_CLOSE_BUTTON_KEY", false);
        if (showCloseButton) {
            closeButton.setVisibility(View.VISIBLE);

        } else {
            closeButton.setVisibility(View.GONE);
        }
        return v;
    }
}
