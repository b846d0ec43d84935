package com.evvivel.android.activity;

import app.task.CreateSessionTask;

class ReportsExportListener implements CreateSessionTask.Callback {
    final ReportsActivity activity;
    final int type;

    ReportsExportListener(ReportsActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }
    
    @Override
    public void onSessionCreated(String session) {
        // Type 1 opens the payments report and type 2 the profit and loss report. Any other type
        // does nothing.
        switch (type) {
            case 1:
                activity.openPaymentsReport(session);
                break;
            case 2:
                activity.openProfitAndLossReport(session);
                break;
        }
    }
}
