/*
 * Downloads the receipt for an expense id, saves it through ReceiptFile with an extension taken
 * from the response content type, and passes the File, or null, to ReceiptListener on the main
 * thread. params carries the expense id first and the receipt id second. A 401 also posts
 * OauthReauthorize on the application event bus.
 */
package app.task;

import android.content.ContentResolver;
import android.os.AsyncTask;

import app.state.OauthReauthorize;
import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.model.ReceiptFile;
import com.evvivel.android.util.FreshLog;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.transport.ApiResponse;
import com.evvivel.client.transport.ApiStatusException;

import java.io.File;
import java.net.HttpURLConnection;

/**
 * Downloads the receipt for a single expense and saves it through ReceiptFile
 */
public class ReceiptDownloadTask extends AsyncTask<Integer, Integer, File> {
    private static final String logTag = FreshLog.tagFor(ReceiptDownloadTask.class);

    private ReceiptListener listener;
    private ContentResolver contentResolver;

    public interface ReceiptListener {
        void onReceiptFetched(File file);
    }

    public ReceiptDownloadTask(ReceiptListener listener, ContentResolver contentResolver) {
        this.listener = listener;
        this.contentResolver = contentResolver;
    }

    @Override
    protected File doInBackground(Integer... params) {
        // Only an empty array is rejected. With a single param, params[1] throws
        // ArrayIndexOutOfBoundsException, which the final catch logs, and the task returns null.
        if(params.length == 0) {
            FreshLog.logError(logTag, "an Expense ID is required to fetch a receipt.");
            return null;
        }

        try {
            Integer expenseId = params[0];
            Integer receiptId = params[1];

            EvviVelApi client = EvviVelApplication.getInstance().getSession().getApiClient();
            ApiResponse response = client.getReceipt(expenseId);
            ReceiptFile receiptFile = new ReceiptFile(receiptId, expenseId);


            byte[] content = response.getBody();
            String contentType  = response.getContentType();

            // send that along to ReceiptFile
            // return the downloaded file
            boolean saved;
            String fileExt;
            // "pdf" is tested before "image", so a type containing both counts as pdf.
            if (contentType.contains("pdf")) {
                fileExt = "pdf";
            } else if (contentType.contains("image")) {
                // The subtype ends at the parameters, or at the end when there are none
                int paramsStart = contentType.lastIndexOf(";");
                // The extension runs from after the slash to the last semicolon or to the end.
                // "image/png" gives png; "image/jpeg;q=1" gives jpeg.
                fileExt = contentType.substring(contentType.indexOf("/") + 1,
                        paramsStart == -1 ? contentType.length() : paramsStart);
            } else {
                FreshLog.logError(logTag, "File downloaded not image or pdf, attempting to use local image");
                // Other content types are not saved; the result is whatever findFile returns for
                // an existing local file.
                return receiptFile.findFile();
            }
            // A failed save returns null. On success, the file is found again through findFile
            // instead of being built here.
            saved = receiptFile.saveData(contentResolver, content, fileExt, true);
            if (!saved) {
                return null;
            } else {
                return receiptFile.findFile();
            }
        }  catch(ApiException e) {
            FreshLog.logError(logTag, "Failed to fetch receipt.", e);
        } catch (ApiStatusException e) {
            FreshLog.logError(logTag, "Failed to fetch receipt.", e);
            // Unlike the PDF tasks, every status error is logged before the 401 check.
            if (e.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                EvviVelApplication.getInstance().getEventBus().post(new OauthReauthorize());
            }
        }  catch(Exception e) {
            FreshLog.logError(logTag, "Failed to fetch receipt.", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(File file) {
        // The listener gets null on every failure path and must handle it.
        if(listener != null) {
            listener.onReceiptFetched(file);
        }
    }
}
