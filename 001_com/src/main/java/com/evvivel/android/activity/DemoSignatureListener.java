package com.evvivel.android.activity;

import com.simplify.ink.InkView;

/**
 * Forwards b() to the activity's updateSignatureState; a() does nothing.
 */
class DemoSignatureListener implements InkView.a_2 {
	final DemoSignatureActivity activity;

	DemoSignatureListener(DemoSignatureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a() {
	}

	@Override
	public void b() {
		activity.updateSignatureState();
	}
}
