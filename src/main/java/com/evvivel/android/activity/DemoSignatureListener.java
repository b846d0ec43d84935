package com.evvivel.android.activity;

import com.simplify.ink.InkView;

/**
 * Forwards onInkDraw() to the activity's updateSignatureState; onInkClear() does nothing.
 */
class DemoSignatureListener implements InkView.InkListener {
	final DemoSignatureActivity activity;

	DemoSignatureListener(DemoSignatureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInkClear() {
	}

	@Override
	public void onInkDraw() {
		activity.updateSignatureState();
	}
}
