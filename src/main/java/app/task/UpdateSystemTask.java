/*
 * Fetches the current system settings from the API and writes them to the local System content
 * URI. The task returns true once the update call returns, and params are ignored.
 */
package app.task;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.evvivel.android.model.SystemSettings;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.FreshLog;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.response.ApiException;

public class UpdateSystemTask extends ApiTask<Void, Void> {
    private static final String logTag = FreshLog.tagFor(UpdateSystemTask.class);

    private EvviVelApi apiClient;
    private ContentResolver contentResolver;

    public UpdateSystemTask(EvviVelApi apiClient, ContentResolver contentResolver, ApiTask.Callback2 callback) {
        super(apiClient, callback);
        this.apiClient = apiClient;
        this.contentResolver = contentResolver;
    }

    @Override
    protected boolean callApi(Void... params) throws ApiException {
        // The update passes no selection, and its returned row count is ignored, so the task
        // reports success even when no row changed.
        ContentValues contentValues = SystemSettings.valuesFrom(apiClient.currentSystem());
        contentResolver.update(EvvivelContract.System.CONTENT_URI, contentValues, null, null);
        return true;
    }
}
