/*
 * Holds one sync failure (object URI, error code, message and field) and writes it as a row in the
 * sync error table. SyncErrorManager.processErrors later reads those rows back into new instances
 * and handles them.
 */
package com.evvivel.android.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.DateUtils;
import com.evvivel.client.response.ApiException;

import java.util.Date;

/**
 * POJO representing a sync error that was encountered.
 */
public class SyncError {

    private Uri objectUri;

    private int errorCode;

    private String message;

    private String field;


    public SyncError(Uri objectUri, int errorCode, String message, String field) {
        this.objectUri = objectUri;
        this.errorCode = errorCode;
        this.message = message;
        this.field = field;
    }

    public void save(ContentResolver resolver) {
        ContentValues values = new ContentValues();
        // With a null URI the object_uri column is left unset, so hasErrorFor can never match that
        // row.
        if (objectUri != null) {
            values.put("object_uri", objectUri.toString());
        }
        values.put("error_code", errorCode);
        values.put("message", message);
        values.put("field", field);
        // Stores the save time in epoch seconds.
        values.put("sync_date", DateUtils.toEpochSeconds(new Date()));

        resolver.insert(EvvivelContract.SyncError.CONTENT_URI, values);
    }

    public String getMessage() {
        return message;
    }

    public Uri getObjectUri() {
        return objectUri;
    }

    public SyncError(RelatedUri relatedUri) {
        this(relatedUri.getUri(), relatedUri.getErrorCode(), relatedUri.getMessage(), relatedUri.getField());
    }

    /**
     * API-level errors carry no object, so the URI is null; the clear-state and validation paths
     * then skip anything tied to an object.
     */
    public SyncError(ApiException e) {
        this(null, e.getErrorCode(), e.getErrorMessage(), e.getField());
    }

    public int getErrorCode() {
        return errorCode;
    }


    public String getField() {
        return field;
    }
}
