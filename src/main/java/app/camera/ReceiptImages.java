/*
 * Brings receipt images into the app. attachFromIntent first probes a picked image URI with
 * isDecodable, then hands an opened descriptor to an ImageCompressTask, and reports problems
 * through showError dialogs. saveReceiptImage writes raw image bytes into a folder under the
 * public Pictures directory and registers the file with the MediaStore so gallery apps list it.
 * rotateBitmap and scaleBitmap are standalone helpers that return new bitmaps.
 */
package app.camera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import app.callback.ResultCallback;

import com.evvivel.android.R;
import com.evvivel.android.util.DateUtils;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.view.MessageDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class ReceiptImages {
    private static final String logTag = FreshLog.tagFor(ReceiptImages.class);

    /**
     * Returns false after showing an error dialog when the URI is not a decodable image or cannot
     * be opened. It returns true as soon as the compress task has been started, so the outcome of
     * compression is not part of the return value.
     */
    public static boolean attachFromIntent(Activity activity, Intent data, ResultCallback callback) {
        Uri chosenImageUri = data.getData();

        // Verify that the file is an image
        if (!ReceiptImages.isDecodable(chosenImageUri, activity)) {
            String errMessage = activity.getString(R.string.receipt_not_image);
            ReceiptImages.showError(errMessage, activity);
            return false;
        }

        // Act on the selected image
        try {
            // The descriptor is opened here and handed to the task; this method does not close it.
            AssetFileDescriptor fileDescriptor = activity.getContentResolver()
                    .openAssetFileDescriptor(chosenImageUri, "r");

            ImageCompressTask task = new ImageCompressTask();

            // Only sets activity if a callback is not passed.
            if(callback == null) {
                task.setActivity(activity);
            }
            task.setFileDescriptor(fileDescriptor);
            task.setListener(callback);

            // run compress task.
            task.execute();

            return true;
        } catch (FileNotFoundException e) {
            String errorMsg = activity.getString(R.string.image_not_found);
            ReceiptImages.showError(errorMsg, activity);
            return false;
        }
    }

    /**
     * Decodes at a sample size of 4, so each side is a quarter of full size (a 4000x3000 photo
     * decodes as 1000x750), which keeps the probe cheap. A null bitmap means the data is not an
     * image; failures to open the URI are only logged and also yield false.
     */
    public static boolean isDecodable(Uri uri, Activity activity) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = 4;
        Bitmap bitmap = null;

        try {
            AssetFileDescriptor fd = activity.getContentResolver()
                    .openAssetFileDescriptor(uri, "r");
            bitmap = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null,
                    bitmapOptions);
            fd.close();
        } catch (FileNotFoundException e) {
            FreshLog.logError(logTag, e.getLocalizedMessage());
        } catch (IOException e) {
            FreshLog.logError(logTag, e.getLocalizedMessage());
        }

        return (bitmap != null);
    }

    /**
     * Returns a new bitmap turned by the given degrees, with filtering on; for 90 or 270 the width
     * and height trade places.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        return rotatedBitmap;
    }

    /**
     * Fits the longer side to its target and scales the other side by the same factor, keeping the
     * aspect ratio. For example, 2000x1000 with scaleWidth 800 gives factor 0.4 and 800x400. When
     * width equals height, scaleHeight decides, and both results are floored.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int scaleWidth, int scaleHeight) {
        double factor;
        double width = (double) bitmap.getWidth();
        double height = (double) bitmap.getHeight();

        if (width > height) {
            factor = scaleWidth / width;
        } else {
            factor = scaleHeight / height;
        }

        int newWidth = (int) Math.floor(width * factor);
        int newHeight = (int) Math.floor(height * factor);

        Bitmap b = bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);

        return b;
    }

    /**
     * Shows an error dialog that cannot be cancelled and offers a single OK button.
     */
    public static  void showError(String message, Context ctx) {
        MessageDialog errDialog = new MessageDialog(ctx);
        errDialog.setTitle(ctx.getString(R.string.camera_error));
        errDialog.setMessage(message);
        errDialog.setCancelable(false);
        errDialog.setPositiveButton(ctx.getString(R.string.OK), new DismissClickListener());
        errDialog.show();
    }

    // Returns 100 when saved, 101 when the directory can't be created, 102 when writing fails.
    public static int saveReceiptImage(byte[] data, String expenseFolder,
            String expenseUnsaved, ContentResolver contentResolver) {

        // Create the receipts directory
        File expenseFormDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), expenseFolder);
        // mkdirs runs only when the folder is missing, and a failed create aborts before any file
        // is written.
        if(!expenseFormDir.exists()) {
            if (!expenseFormDir.mkdirs()) {
                FreshLog.logError(logTag, "Failed to create directory for receipts");
                return 101;
            }
        }

        // One Date feeds both the file name stamp and the MediaStore dates, so the name and the
        // metadata agree.
        Date now = new Date();
        String currentTimeStamp = DateUtils.formatFileStamp(now);

        String fileName = expenseUnsaved + currentTimeStamp;

        String imgPath = expenseFormDir.getAbsolutePath() + File.separator + fileName + ".png";

        FileOutputStream fos = null;

        // A write failure returns 102 without touching the MediaStore. A failure to close is only
        // logged, and the save goes on.
        try {
            fos = new FileOutputStream(imgPath);
            fos.write(data);
        } catch (Exception e) {
            FreshLog.logError(logTag, "Error while writing to file");
            return 102;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                FreshLog.logError(logTag, "Error while closing file output stream");
            }
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.DESCRIPTION, fileName);
        // DATE_ADDED and DATE_MODIFIED are stored in seconds, while DATE_TAKEN is stored in
        // milliseconds.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, now.getTime() / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, now.getTime());
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, now.getTime() / 1000);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 90);

        File f = new File(imgPath);
        String path = f.getParentFile().toString();
        String pathLower = path.toLowerCase();

        String name = f.getParentFile().getName();
        String bucketLower = name.toLowerCase();

        // The bucket columns group the image by its folder: the id is the hash of the lower-cased
        // folder path, and the name is the lower-cased folder name.
        values.put("bucket_id", Integer.valueOf(pathLower.hashCode()));
        values.put("bucket_display_name", bucketLower);
        // The size is read from disk after the stream is closed, so it counts the bytes actually
        // written.
        values.put(MediaStore.Images.ImageColumns.SIZE, f.length());
        values.put(MediaStore.Images.ImageColumns.DATA, imgPath);

        // Registering this row lets gallery apps find the file.
        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        return 100;
    }
}
