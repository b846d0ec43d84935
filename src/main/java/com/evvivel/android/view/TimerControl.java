/*
 * Draws a round timer button with four layers: a filled disc, an outline ring, a highlight arc
 * that sweeps clockwise from twelve o'clock in proportion to the seconds within a minute, and a
 * start or pause icon in the middle. setSeconds, setIsRunning and setPressed change state and call
 * invalidate, so onDraw repaints from the fields. Colours, widths and the four bitmaps are loaded
 * from resources once per instance.
 */
package com.evvivel.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evvivel.android.R;

public class TimerControl extends View {

	private int seconds;
	private boolean running;
	private float strokeWidth        = getResources().getDimension(R.dimen.timer_stroke_width);
	private float highlightWidth     = getResources().getDimension(R.dimen.timer_highlight_width);
	private int backgroundColor      = getResources().getColor(R.color.timer_background);
	private int strokeColor          = getResources().getColor(R.color.timer_stroke);
	private int highlightColor       = getResources().getColor(R.color.timer_highlight);
	private Bitmap startBitmap        = BitmapFactory.decodeResource(this.getResources(),R.drawable.btn_start);
	private Bitmap startPressedBitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.btn_start_pressed);
	private Bitmap pauseBitmap        = BitmapFactory.decodeResource(this.getResources(),R.drawable.btn_pause);
	private Bitmap pausePressedBitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.btn_pause_pressed);

	public TimerControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onDraw(Canvas canvas) {
		// set up some layout 
		int width  = getWidth();
		int height = getHeight();
		// The radius uses only the width, so in a view wider than it is tall the circle is clipped
		// at the top and bottom.
		float radius = width / 2f;
		
		// draw the background
		Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(backgroundColor);
		canvas.drawCircle(width/2f, height/2f, radius, backgroundPaint);
		
		// draw the clock outline
        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor); 
        strokePaint.setStrokeWidth(strokeWidth);
        // The ring's radius is pulled in by strokeWidth. A stroke is centred on its path, so the
        // whole ring stays inside the disc.
        canvas.drawCircle(width/2f, height/2f, radius-strokeWidth, strokePaint);
        
        // draw the seconds arc
        Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setColor(highlightColor);
        highlightPaint.setStrokeWidth(highlightWidth);
        highlightPaint.setStrokeCap(Paint.Cap.SQUARE);
        
        // The arc's box is inset by the outline width plus half the highlight width, so the arc's
        // outer edge sits strokeWidth in from the view's edge.
        float margin = highlightWidth/2f + strokeWidth;
        RectF rect = new RectF(margin, margin, width-margin, height-margin);
        Path path = new Path();
        // The sweep is seconds/60 of a full turn, starting at -90°, which is twelve o'clock. For
        // example, 15 seconds gives 90° and 45 seconds gives 270°.
        path.addArc(rect, -90, (seconds / 60f * 360f));
        
        canvas.drawPath(path, highlightPaint);
        
        // draw an icon to show the current state
        Bitmap bmp =  isPressed()
        		        ? running ? pausePressedBitmap : startPressedBitmap
        		        : running ? pauseBitmap : startBitmap;
        // All four icons are centred using startBitmap's size, so the other three are centred only
        // when they share its dimensions.
        canvas.drawBitmap(bmp, (width-startBitmap.getWidth())/2f, (height-startBitmap.getHeight())/2f, null);
	}
	
	public void setIsRunning(boolean isRunning) {
		// invalidate is skipped when the value is unchanged, so repeated updates with the same
		// state cost no redraw.
		if (running != isRunning) {
			this.running = isRunning;
			invalidate();
		}
	}
	
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// The view redraws on every press change, so the icon switches between its pressed and
		// normal versions.
		invalidate();
	}

	public void setSeconds(int seconds) {
		if (this.seconds != seconds) {
			this.seconds = seconds;
			invalidate();
		}
	}

}
