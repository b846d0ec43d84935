package app.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evvivel.android.util.AppLog;

import java.io.IOException;
import java.util.List;

/**
 * Camera preview surface. Handles starting the underlying camera preview.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    static final String TAG = AppLog.tagFor(CameraPreview.class);
    private SurfaceHolder holder;
    /**
     * May be null. Every use is either null-checked or wrapped in a try block.
     */
    Camera camera;

    /**
     * Instantiate Camera Preview
     *
     * @param context The context of the activity that Instantiated Camera Preview
     */
    @SuppressWarnings("deprecation")
    public CameraPreview(Context context) {
        super(context);
        holder = getHolder();
        holder.addCallback(this);
        // Push buffers were required for camera preview surfaces on old Android versions; newer
        // versions ignore this setting.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Triggered if the holder's surface changed (format and/or size)
     *
     * @param holder Surface Holder that for this camera preview.
     * @param format The format of the surface.
     * @param width  The new width of the surface.
     * @param height The new height of the surface.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // If there is no surface, stop.
        if (this.holder.getSurface() == null) {
            AppLog.logWarning(TAG, "Preview surface does not exist");
            return;
        }
        try {
            // The preview is stopped before restarting on the changed surface. Stopping a preview
            // that never started, or a null camera, is caught and only logged.
            this.camera.stopPreview();
        } catch (Exception e) {
            AppLog.logWarning(TAG, "Tried to stop a non-existant preview");
        }
        startPreview(holder);
    }

    /**
     * Triggered when the holder's surface is created for the first time. Starts the camera's preview.
     *
     * @param holder The surface holder of this camera preview.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
        // Created on the UI thread, so the focus change also runs there.
        Handler handler = new Handler();
        if (this.camera == null) {
            return;
        }
        Camera.Parameters parameters = this.camera.getParameters();
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        // we need to support the FOCUS_MODE_CONTINUOUS_PICTURE
        if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            // Continuous picture focus is set only when the camera lists it, and only about 1000
            // ms after the preview starts.
            handler.postDelayed(new FocusModeRunnable(this, this), 1000);
        }
    }

    /**
     * Triggered when the holder's surface is destroyed.
     *
     * @param holder The surface holder of this camera preview.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // empty. Take care of releasing the Camera preview in your activity.
    }

    /**
     * Sets the camera's preview window.
     *
     * @param holder The surface holder of this camera preview.
     */
    private void startPreview(SurfaceHolder holder) {
        if (this.camera == null) {
            return;
        }
        // The Surface has been created, now tell the camera where to draw the preview.
        try {
            // The display must be set before startPreview. On failure, the error is logged and the
            // preview stays blank.
            this.camera.setPreviewDisplay(holder);
            this.camera.startPreview();
        } catch (IOException | RuntimeException e) {
            AppLog.logError(TAG, "Error setting camera preview: " + e.getMessage());
        }
    }

    /**
     * Instantiate Camera Preview
     *
     * @param context The context of the activity that Instantiated Camera Preview
     * @param camera  The cameral to be used for creating this Camera Preview
     */
    public CameraPreview(Context context, Camera camera) {
        this(context);
        // Set after the holder callback is added; surface callbacks come later on the UI thread,
        // so the camera is already in place.
        this.camera = camera;
    }
}
