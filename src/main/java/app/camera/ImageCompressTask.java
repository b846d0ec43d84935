package app.camera;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.evvivel.android.util.AppLog;
import app.callback.ResultCallback;
import app.state.BusHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Compresses an image.
 */
public final class ImageCompressTask extends AsyncTask<Void, Void, Void> {
    /**
     * Input is either sourceData or fileDescriptor; when both are set, the descriptor is decoded.
     */
    private static final String TAG = AppLog.tagFor(ImageCompressTask.class);

    private Activity activity;
    private ResultCallback listener;

    private Bitmap       bitmap;
    private byte []      sourceData;
    private AssetFileDescriptor fileDescriptor;
    private byte []      compressedData;

    /**
     * Compresses the bitmap to JPEG format at quality 100.
     *
     * @param bitmap  The bitmap to compress.
     * @return The compressed JPEG data.
     */
    private byte []compressToJpeg(Bitmap bitmap) {
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 gives the largest JPEG output.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Specifies the activity to be finished upon completion of the compression task.
     *
     * @param activity The activity to be finished.
     */
    public final void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Closes the filedescriptor.
     */
    @Override
    protected void finalize() throws Throwable {
        // The descriptor is normally closed after compression; it is closed here as well in case it is still open.
        super.finalize();
        if (fileDescriptor != null) {
            fileDescriptor.close();
        }
    }

    /**
     * Set our bitmap.
     *
     * @param bitmap The bitmap to be set.
     */
    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Listens for the compression task to complete then activates the callback object.
     *
     * @param listener The Listener that will receive the callback.
     */
    public final void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * Runs the compression task in the background.
     *
     * @param params    The params are not used.
     * @return          Nothing is returned.
     */
    @Override
    protected Void doInBackground(Void... params) {
        // With no input, compressedData stays null. onPostExecute still reports success and posts
        // a result holding null.
        if (sourceData == null && fileDescriptor == null) {
            AppLog.logWarning(TAG, "CompressImageAsyncTask run without image data or AssetFileDescriptor");
        }
        else {
            try {
                compressedData = compressImage();
            } finally {
                if (fileDescriptor != null) {
                    try {
                        fileDescriptor.close();
                    } catch (IOException e) {
                        AppLog.logWarning(TAG, "Failed to close AssetFileDescriptor");
                    }
                }
            }
        }
        return null;
    }

    /**
     * Triggered when the compression #{doInBackground} finishes running. Closes the parent activity and calls the listener callback.
     *
     * @param result Nothing is passed in.
     */
    @Override
    protected void onPostExecute(Void result) {
        // Order on completion: the activity is finished, the listener is called, then the result
        // is posted on the bus.
        if (activity != null) {
            activity.finish();
        }
        if (listener != null) {
            listener.onSuccess();
        }

        // Original bytes are included only when they were given; results from a descriptor carry
        // null.
        if (sourceData == null) {
            BusHolder.getBus().post(new CompressResult(compressedData));
        }
        else {
            BusHolder.getBus().post(new CompressResult(compressedData, sourceData));
        }
    }


    /**
     * Uses Bitmap Factory to decode the image bounds of our source.
     *
     * @param sampleSize The height and width removal values to scale by.
     * @return Bitmap Factory options specifying up the image size after decoding bounds.
     */
    private BitmapFactory.Options decodeBounds(int sampleSize) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Only bounds are read, with no pixels allocated. outWidth and outHeight already account
        // for the sample size.
        options.inJustDecodeBounds = true;
        options.inSampleSize = sampleSize;

        if (fileDescriptor != null) {
            BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
        }
        else if (sourceData != null) {
            BitmapFactory.decodeByteArray(sourceData, 0, sourceData.length, options);
        }
        return options;
    }

    /**
     * Decodes the source with a sample size that keeps the estimated bitmap size under 8mb, then compresses it to JPEG.
     *
     * @return The compressed JPEG data.
     */
    private byte[] compressImage() {
        BitmapFactory.Options options = decodeBounds(1);
        // 4 bytes per pixel. Example: 4000x3000 gives 48,000,000 bytes. Scale 2 gives 2000x1500,
        // or 12,000,000 bytes. Scale 4 gives 1000x750, or 3,000,000 bytes, which is under
        // 8,388,608, so the sample size is 4.
        long bitmapMemSize = options.outHeight * options.outWidth * 4;
        int scale = 2;
        while (bitmapMemSize > 8388608/*(1024*1024*8)*/) {
            options = decodeBounds(scale);
            bitmapMemSize = options.outHeight * options.outWidth * 4;
            scale *= 2;
        }
        // The same options are reused, so the sample size chosen by the loop applies to the real
        // decode.
        options.inJustDecodeBounds = false;

        /* decode the bitmap at adjusted size */
        Bitmap bitmap = null;
        if (fileDescriptor != null) {
            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
        }
        else if (sourceData != null) {
            bitmap = BitmapFactory.decodeByteArray(sourceData, 0, sourceData.length, options);
        }

        /* rotate landscape images to portrait */
        if (options.outHeight < options.outWidth) {
            // outWidth and outHeight describe the decoded image, so any landscape result is turned
            // to portrait.
            bitmap = rotateBitmap(bitmap, 90);
        }
        return compressToJpeg(bitmap);
    }

    /**
     * Rotate the image
     *
     * @param bitmap    the image to be rotated
     * @param angle     the angle at which the image should be rotated
     * @return          the rotated image
     */
    public static Bitmap rotateBitmap(final Bitmap bitmap, final int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Returns a new bitmap; filtering smooths the rotated pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Set the data for the image
     *
     * @param data the image data to be set
     */
    public void setSourceData(byte[] data) {
        sourceData = data;
    }

    /**
     * Sets the AssetFileDescriptor fd field.
     *
     * @param fd    The file descriptor for the image.
     */
    public void setFileDescriptor(AssetFileDescriptor fd) {
        fileDescriptor = fd;
    }

}
