/*
 * A button that can draw its text in a font file taken from the app's fonts asset folder. When
 * inflated from XML, the first attribute of the FreshButtonView styleable names the file. loadFont
 * can also be called at any time; on failure it logs the error, keeps the current typeface and
 * returns false.
 */
package com.evvivel.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.evvivel.android.util.FreshLog;
import com.evvivel.android.R;

public class FreshButtonView extends AppCompatButton {
    private static final String TAG = FreshLog.tagFor(FreshButtonView.class);

    /**
     * Reads no attributes, so no font is applied unless loadFont is called.
     */
    public FreshButtonView(Context context) {
        super(context);
    }

    private void initFont(Context context, AttributeSet attrs) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.FreshButtonView);

        try {
            loadFont(styledAttributes.getString(0));
        } finally {
            // Recycled in finally so the TypedArray is released even if loading throws.
            styledAttributes.recycle();
        }
    }

    public FreshButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont(context, attrs);
    }

    public FreshButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFont(context, attrs);
    }

    public boolean loadFont(String name) {
        Typeface typeface;

        try {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + name);
        } catch (Exception e) {
            FreshLog.logError(TAG, "Could not get typeface: " + e.getMessage());
            return false;
        }

        this.setTypeface(typeface);

        return true;
    }
}
