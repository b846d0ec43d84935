/*
 * Follows up on the tour's initial sync: success requests a full sync, and failure posts a
 * SyncFailedEvent on the application event bus.
 */
package com.evvivel.android.activity;

import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.util.SyncRequester;

import app.core.data.state.SyncFailedEvent;
import app.task.CardReaderSyncTask;

class TourSyncListener implements CardReaderSyncTask.Callback2 {
    final TourLoginCallback tour;

    TourSyncListener(TourLoginCallback tourActivity) {
        this.tour = tourActivity;
    }
    
    @Override
    public void onSuccess() {
        SyncRequester.requestFullSync();
    }

    @Override
    public void onFailure() {
        EvviVelApplication.getInstance().getEventBus().post(new SyncFailedEvent());
    }
}
