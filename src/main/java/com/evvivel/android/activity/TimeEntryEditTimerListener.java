/*
 * Passes an edit click from the timer view on to the time entry editor's onClickEdit, with null as
 * the view argument.
 */
package com.evvivel.android.activity;

import com.evvivel.android.view.TimerView;

class TimeEntryEditTimerListener implements TimerView.OnEditClickListener {
    final TimeEntryEditActivity activity;

    TimeEntryEditTimerListener(TimeEntryEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEditClick() {
        activity.onClickEdit(null);
    }
}
