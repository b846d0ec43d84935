/*
 * A text view that can use a font from the assets fonts folder, draw links without underlines, and
 * shrink its text until the widest line fits its width. The three options come from the
 * FreshTextView styleable when inflated from XML. With auto-sizing on, the size given in XML
 * becomes the base size. A fit runs on layout until one completes, and again on every setText,
 * each time starting from the base and stepping down one sp.
 */
package com.evvivel.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.evvivel.android.util.FreshLog;
import com.evvivel.android.R;

public class FreshTextView extends TextView {
    private static final String TAG = FreshLog.tagFor(FreshTextView.class);
    private boolean stripUnderlines;
    /**
     * True once a fit has completed, or from the start when auto-sizing is off. onLayout fits only
     * while it is false.
     */
    private boolean fitted;
    private float baseTextSize;
    private boolean autoSize;
	/**
	 * Pixels per sp from the display metrics. It is only set when auto-sizing is on, and pxToSp
	 * divides by it.
	 */
	private float scaledDensity;

    public FreshTextView(Context context) {
        super(context);
    }

    /**
     * Tries sizes from the base downward in steps of 1 sp, measuring every newline-separated line
     * with the view's paint. It stops once the widest line is narrower than the space inside the
     * compound paddings, or once the size reaches 1 sp. Example: with a base of 20 sp and lines
     * that fit only at 17 sp, it tries 20, 19, 18 and 17.
     */
    private void fitTextToWidth() {
        String text = getText().toString();
        Paint paint = getPaint();
        float targetWidth = getWidth() - getCompoundPaddingLeft()
                - getCompoundPaddingRight();

        // With no width yet, fitted stays false, so the next layout tries again.
        if(text == null || text.length() == 0 || targetWidth <= 0)
            return;

        float textSize = baseTextSize;
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        boolean found = false;
        while (!found) {
            String [] lines = text.split("\n");
            float width = 0;
            for(String line : lines) {
            	width = Math.max(width, paint.measureText(line));
            }
            textSize = pxToSp(getTextSize());
            if(width < targetWidth || textSize <= 1.0f) {
                fitted = true;
                found = true;
            }
            else {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize - 1.0f);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!fitted) {
            fitTextToWidth();
        }
    }

    public void setStripUnderlines(boolean stripUnderlines) {
        this.stripUnderlines = stripUnderlines;
        setText(this.getText());
    }

    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {

        CharSequence modifiedCharSequence = text;
        String processedText = "";
        if (text != null) {
            processedText = text.toString();
        }

        // Only text that is already Spannable is changed, and it is changed in place, so the
        // caller's object also ends up holding the no-underline spans.
        if (stripUnderlines && modifiedCharSequence instanceof Spannable) {

            Spannable textToModify = (Spannable) modifiedCharSequence;

            for (URLSpan span : textToModify.getSpans(0, textToModify.length(), URLSpan.class)) {
                int start = textToModify.getSpanStart(span);
                int end = textToModify.getSpanEnd(span);
                textToModify.removeSpan(span);
                span = new URLSpanNoUnderline(span.getURL());
                textToModify.setSpan(span, start, end, 0);
            }
            processedText = textToModify.toString();
        }
        super.setText(modifiedCharSequence, type);

        // Every text change refits from the base size when auto-sizing is on.
        if (autoSize) {
           fitTextToWidth();
        }
    }

    public FreshTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public FreshTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.FreshTextView);

        // Styleable indices: 0 is the font file name, 1 the auto-size flag and 2 the
        // strip-underlines flag. Both flags are off by default.
        String fontName = styledAttributes.getString(0);
        boolean stripUnderlines = styledAttributes.getBoolean(2, false);

        autoSize = styledAttributes.getBoolean(1, false);

        if (fontName != null) {
            loadFont(fontName);
        }

        setStripUnderlines(stripUnderlines);

        if(autoSize) {
        	scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        	// scaledDensity must be set on the line above first, since pxToSp divides by it.
        	baseTextSize = pxToSp(getTextSize());
        }

        // Only auto-size once unless the string content changes.
        fitted = !autoSize;

        styledAttributes.recycle();
    }

    public boolean loadFont(String name) {
        Typeface typeface;

        try {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + name);
        } catch (Exception e) {
            FreshLog.logError(TAG, "Could not get typeface " + name, e);
            return false;
        }

        this.setTypeface(typeface);

        return true;
    }

	/**
	 * Example: 48 px at a scaled density of 3 gives 16 sp.
	 */
	private float pxToSp(float px) {
		 return px / scaledDensity;
	}

}
