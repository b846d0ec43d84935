/*
 * Compound button made of an inflated icon and a text label. The icon background and the label
 * text come from styleable attributes, and the label typeface is loaded from the app's assets.
 */
package com.evvivel.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.util.FreshLog;

/**
 * A button with an icon and a text label.
 *
 */
public class CenteredIconButton extends LinearLayout
{
   private static final String TAG = FreshLog.tagFor(CenteredIconButton.class);
   private final String fontName = "HelveticaLTPro-Bold.ttf";
   private ImageButton iconButton;
   private TextView labelView;

   public CenteredIconButton(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      LinearLayout.inflate(context, R.layout.centered_icon_button, this);
      iconButton = (ImageButton) findViewById(R.id.centered_button_icon);
      labelView = (TextView) findViewById(R.id.centered_button_text);
      applyAttributes(context, attrs);
   }

   private void applyAttributes(Context context, AttributeSet attrs)
   {
      // Index 0 is read as the icon resource and index 1 as the label, so this depends on the
      // attribute order in R.styleable.CenteredIconButton. A missing icon gives resource id 0,
      // which clears the background.
      TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CenteredIconButton, 0, 0);
      try {
         iconButton.setBackgroundResource(a.getResourceId(0, 0));
         labelView.setText(a.getString(1));
         setFont(fontName);
      }
      finally {
         a.recycle();
      }
   }

   /**
    * Looks fontName up under the assets fonts folder. If loading throws, it logs the error,
    * returns false and leaves the label's typeface unchanged; otherwise it applies the new face
    * and returns true.
    */
   public boolean setFont(String fontName)
   {
      Typeface typeface = null;
      try {
         typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
      }
      catch(Exception ex) {
         FreshLog.logError(TAG, "Could not get typeface: " + ex.getMessage());
         return false;
      }
      labelView.setTypeface(typeface);
      return true;
   }

}
