/*
 * Sends an estimate update for the id fixed at construction, using the first EstimateFields
 * argument, through ApiTask's error and callback handling. It stores no result, so onSuccess
 * receives null.
 */
package app.task;

import com.evvivel.android.util.FreshLog;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.request.EstimateFields;
import com.evvivel.client.response.ApiException;

public class EstimateUpdateTask extends ApiTask<EstimateFields, Void>
{
    private static final String LOG_TAG = FreshLog.tagFor(EstimateUpdateTask.class);
    private int estimateId;

    public EstimateUpdateTask(int estimateId, EvviVelApi api, Callback2 callback)
    {
        super(api, callback);
        this.estimateId = estimateId;
    }

    @Override
    protected boolean callApi(EstimateFields... params)
        throws ApiException
    {
        // With no fields the task reports failure through onError without a call, and errorCode
        // stays 0.
        if ((params == null) || (params.length == 0))
        {
            FreshLog.logError(LOG_TAG, "EstimateModifyParams is required.");
            return false;
        }

        getApi().updateEstimate(estimateId, params[0]);
        return true;
    }
}
