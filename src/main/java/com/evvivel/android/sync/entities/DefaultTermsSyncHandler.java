/*
 * Keeps the default terms table in step with the server, using one API call per pull and one per
 * flagged row on a push. Only the type and message columns of a row reach the server; the other
 * columns read through DefaultTermsColumns are not sent. The same where clause selects the rows to
 * send and, afterwards, the rows whose flag is cleared.
 */
package com.evvivel.android.sync.entities;

import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.util.ModelContentValues;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.models.DefaultTermsModel;
import com.evvivel.client.request.DefaultTermsFields;
import com.squareup.otto.Bus;

import java.util.HashMap;
import java.util.List;

/**
 * Default terms are not paged. A pull hands the whole list to DefaultTermsSync, and a push sends
 * every row flagged state_update.
 */
public class DefaultTermsSyncHandler extends EntitySyncHandler {

    public DefaultTermsSyncHandler(EvviVelApi api, Context context, SyncResult syncResult, Bus eventBus) {
        super(api, context, syncResult, eventBus);
    }

    @Override
    protected EvvivelContract.EntityDescription getEntityDescription() {
        return EvvivelContract.DefaultTerms.ENTITY;
    }

    @Override
    protected boolean fetchAll() throws ApiException {
        // A single unpaged call, so syncAll and commit each run once on the whole list.
        List<DefaultTermsModel> items = api.listDefaultTerms();

        BaseSync<DefaultTermsModel> sync = new DefaultTermsSync(resolver);
        sync.syncAll(items);
        sync.commit();

        return true;
    }

    @Override
    protected boolean pushLocalChanges() throws ApiException {
        Uri uri = EvvivelContract.DefaultTerms.CONTENT_URI;
        // The query and the later flag reset share this clause, so both act on rows flagged at the
        // time each of them runs.
        String whereClause = "state_update = '1'";

        Cursor cursor = resolver.query(uri, null, whereClause, null, null);
        try {
            // Each flagged row is sent on its own. The flags are cleared only after every request
            // has returned, so one failure leaves all rows flagged for the next push.
            while (cursor.moveToNext()) {
                HashMap<String, String> map = ModelContentValues.cursorToMap(cursor, EvvivelContract.DefaultTermsColumns.class);
                DefaultTermsFields model = buildMessage(map);
                api.updateDefaultTerms(model);
            }
            ContentValues cv = new ContentValues();
            // One bulk update sets the flag back to 0 on every row still matching the clause.
            cv.put("state_update", 0);
            resolver.update(uri, cv, whereClause, null);
        } catch (Exception e) {
            e.printStackTrace();
            FreshLog.logError("Failed pushing Default Terms: " + e.getMessage());
            return false;
        } finally {
            // The cursor is closed on success and on failure; the null check covers a query that
            // returned no cursor.
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }

    /**
     * Only the type and message are copied; a key missing from the map leaves that field null.
     */
    private DefaultTermsFields buildMessage(HashMap<String, String> map) {
        DefaultTermsFields model = new DefaultTermsFields();
        model.setType(map.get("type"));
        model.setMessage(map.get("message"));

        return model;
    }
}
