/*
 * Shows a notification banner with an icon, a title, a CTA button and a dismiss button, configured
 * from XML attributes and setters. The constructor inflates the layout, looks up the four child
 * views and attaches CtaClickListener and DismissClickListener. It then applies the XML
 * attributes. Both click listeners read the package-visible listener field at click time, so a
 * listener set later still receives clicks, and clicks before that are ignored. show and hide each
 * start a slide animation and switch visibility in the same call.
 */
package com.evvivel.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivel.android.R;

public class NotificationView extends RelativeLayout {

  private final Button dismissButton;
  private Button ctaButton;
  private ImageView iconView;
  private TextView titleView;

  /**
   * Package-visible so the CTA and dismiss click listeners can read it; null until
   * setNotificationViewListener is called.
   */
  NotificationViewListener listener;

  public interface NotificationViewListener {
    void onCtaClicked();

    void onDismissClicked();
  }

  public NotificationView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.notification_view, this);

    titleView = findViewById(R.id.notification_text);
    iconView = findViewById(R.id.notification_icon);
    ctaButton = findViewById(R.id.cta_button);
    dismissButton = findViewById(R.id.dismiss_button);

    bindCtaButton();
    bindDismissButton();

    // Attributes are applied last because they write into the child views found above.
    applyAttributes(context, attrs);
  }

  private void bindCtaButton() {
    ctaButton.setOnClickListener(new CtaClickListener(this));
  }

  private void bindDismissButton() {
    dismissButton.setOnClickListener(new DismissClickListener(this));
  }

  public void show() {
    Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_tooltip);
    startAnimation(inAnimation);
    setVisibility(View.VISIBLE);
  }

  public void setNotificationButtonText(String ctaButtonText) {
    ctaButton.setText(ctaButtonText);
  }

  public void setNotificationIcon(int drawable) {
    iconView.setImageResource(drawable);
  }

  public void setNotificationTitle(String title) {
    titleView.setText(title);
  }

  public void setNotificationViewListener(NotificationViewListener listener) {
    this.listener = listener;
  }

  private void applyAttributes(Context context, AttributeSet attrs) {
    TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.NotificationView);

    // Styleable index 4 supplies the title and index 0 the button text; an absent attribute yields
    // null.
    setNotificationTitle(attributes.getString(4));
    setNotificationButtonText(attributes.getString(0));

    // -1 marks an absent icon attribute, so the layout's own image is kept.
    int drawable = attributes.getResourceId(1, -1);
    if (drawable != -1) {
      setNotificationIcon(drawable);
    }

    ViewGroup.LayoutParams iconViewLayoutParams = iconView.getLayoutParams();

    // Index 3 sets the icon width and index 2 its height in pixels, truncated from float; an
    // absent value becomes 0.
    int iconWidth = (int) attributes.getDimension(3, 0);
    int iconHeight = (int) attributes.getDimension(2, 0);

    iconViewLayoutParams.width = iconWidth;
    iconViewLayoutParams.height = iconHeight;

    iconView.setLayoutParams(iconViewLayoutParams);

    // Every value must be read before recycling, which hands the TypedArray back to the system.
    attributes.recycle();
  }

  public void hide() {
    Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_tooltip);
    startAnimation(inAnimation);
    setVisibility(View.GONE);
  }
}
