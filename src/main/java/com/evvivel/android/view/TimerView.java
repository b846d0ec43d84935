/*
 * Compound view that shows a timer as zero-padded hours, minutes and seconds fields, plus an edit
 * button. Clicks on the button go through EditTimerClickListener to the OnEditClickListener set
 * here.
 */
package com.evvivel.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivel.android.R;

public class TimerView extends FrameLayout {

	private TextView hoursText;
	private TextView minutesText;
	private TextView secondsText;
	private TextView editButton;

	OnEditClickListener editListener;

	public TimerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.timer_view, this);
		
		hoursText = (TextView) findViewById(R.id.hours);
		minutesText = (TextView) findViewById(R.id.minutes);
		secondsText = (TextView) findViewById(R.id.seconds);
		editButton = (TextView) findViewById(R.id.edit_timer);

		editButton.setOnClickListener(new EditTimerClickListener(this));
	}

	public void setOnClickEditListener(OnEditClickListener listener) {
		this.editListener = listener;
	}

	public void setTime(int hours, int minutes, int seconds) {
		// %02d pads to at least two digits, so 7 shows as 07. A value of 100 or more prints all
		// its digits, and -5 prints as -5.
		hoursText.setText(String.format("%02d", hours));
		minutesText.setText(String.format("%02d", minutes));
		secondsText.setText(String.format("%02d", seconds));
	}
	
	public void removeEditButton() {
		// The cast requires the button's parent in timer_view to be a RelativeLayout. After
		// removal the parent is null, so a second call does nothing.
		ViewParent parent = editButton.getParent();
		if (parent != null) {
			((RelativeLayout)parent).removeView(editButton);
		}
	}

	public interface OnEditClickListener {
		public abstract void onEditClick();
	}
}
