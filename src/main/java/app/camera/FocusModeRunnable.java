/*
 * CameraPreview.surfaceCreated posts this about one second after starting the preview, and only
 * when the camera lists continuous-picture focus. It switches the camera to that focus mode. Any
 * exception while reading or setting the parameters is logged as a warning and otherwise ignored.
 */
package app.camera;

import android.hardware.Camera;

import com.evvivel.android.util.AppLog;

/**
 * Switches the camera to continuous picture focus mode.
 */
class FocusModeRunnable implements Runnable {
    final CameraPreview owner;
    final CameraPreview preview;

    FocusModeRunnable(CameraPreview owner, CameraPreview preview) {
        this.owner = owner;
        this.preview = preview;
    }

    @Override
    public void run() {
        try {
            final Camera.Parameters params = this.owner.camera.getParameters();
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            this.preview.camera.setParameters(params);
        } catch (Exception e) {
            AppLog.logWarning(CameraPreview.TAG, e.getMessage());
        }
    }
}
