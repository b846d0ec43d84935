/*
 * Marks the project as deleted on the detail activity, then closes that activity.
 */
package com.evvivel.android.activity;

class ProjectDetailFinishRunnable implements Runnable {
    final ProjectDetailActivity activity;

    ProjectDetailFinishRunnable(ProjectDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.markDeleted();
        activity.finish();
    }
}
