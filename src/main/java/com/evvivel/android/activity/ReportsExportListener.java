package com.evvivel.android.activity;

import app.task.CreateSessionTask;

class ReportsExportListener implements CreateSessionTask.Callback2 {
    final ReportsActivity activity;
    final int type;

    ReportsExportListener(ReportsActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }
    
    @Override
    public void onSessionCreated(String session) {
        // Type 1 emails the report link and type 2 opens it in the browser. Any other type does
        // nothing.
        switch (type) {
            case 1:
                activity.emailReport(session);
                break;
            case 2:
                activity.openBrowser(session);
                break;
        }
    }
}
