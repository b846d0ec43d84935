package com.evvivel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivel.android.R;

/**
 * A generic Activity for displaying a hero shot and a block of text and a button.
 */
public abstract class HeroInterstitialActivity extends BaseActivity {

    /**
     * Base Class Variables
     */
    protected int imageResId;
    /**
     * Subclasses must set all four ids before this onCreate runs, because it reads them straight
     * away.
     */
    protected int titleResId;
    protected int descriptionResId;
    protected int buttonResId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_and_text_feature_tour);

        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        TextView titleView = (TextView) findViewById(R.id.titleView);
        TextView descriptionView = (TextView) findViewById(R.id.descriptionView);
        Button confirm = (Button) findViewById(R.id.confirmationButton);

        imageView.setImageResource(imageResId);
        titleView.setText(titleResId);
        descriptionView.setText(descriptionResId);
        confirm.setText(buttonResId);

        // Runs only after the image and all three texts are set, so overrides see a filled view.
        onImageReady(imageView);
    }

    /**
     * Called after the Hero Image has been set. Allows subclasses to get a reference to
     * the underlying image view, or override to perform custom actions on the image view.
     * @param view the ImageView containing the Hero Image
     */
    protected void onImageReady(ImageView view) {
    }

    /**
     * Called when the Confirmation button is tapped. Subclasses implement this method
     * to perform the confirmation action.
     *
     * @param view - unused
     */
    abstract public void onConfirmationTapped(View view);

    /**
     * Called when the close button is tapped. Finishes the activity.
     *
     * @param view - the tapped view
     */
    public void onCloseTapped(View view) {
        // Finishes without setting a result, so the caller gets the default canceled result.
        trackClick(view);
        finish();
    }
}
