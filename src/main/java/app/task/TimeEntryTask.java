/*
 * Loads one time entry by id, then loads its project with the hour_summary field and turns it into
 * a local Project, which becomes the task result handed to onSuccess. The two calls run one after
 * the other on the worker thread, and ApiTask turns any exception into onError.
 */
package app.task;

import android.content.ContentResolver;

import com.evvivel.android.model.Project;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.models.ProjectModel;
import com.evvivel.client.models.TimeEntryModel;
import com.evvivel.client.response.ApiException;

public class TimeEntryTask extends ApiTask<Integer, Project>
{
    private ContentResolver contentResolver;

    public TimeEntryTask(ContentResolver contentResolver,
                         EvviVelApi api, Callback2 callback)
    {
        super(api, callback);

        this.contentResolver = contentResolver;
    }

    @Override
    protected boolean callApi(Integer... params)
        throws ApiException
    {
        // params[0] is the time entry id; only the project id is taken from the entry.
        TimeEntryModel timeEntry = getApi().getTimeEntry(params[0]);
        ProjectModel model = getApi().getProject(timeEntry.getProjectId(), new String[]{"hour_summary"});
        Project project = Project.fromModel(contentResolver, model);
        // setResult must run before returning true, because onPostExecute passes getResult() to
        // onSuccess.
        setResult(project);
        return true;
    }
}
