/*
 * Handles a tap on the capture button. The camera must already be open. It applies the flash mode
 * chosen with FlashToggleListener when flash is supported, then either autofocuses first, so that
 * the fragment's onAutoFocus takes the picture, or takes the picture directly, and the fragment
 * receives the image data in onPictureTaken.
 */
package app.camera;

import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;

/**
 * Listens for click events that should trigger the camera
 */
class CaptureClickListener implements ImageView.OnClickListener {
    final CameraFragment fragment;
    final ImageView view;

    CaptureClickListener(CameraFragment fragment, ImageView view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        // The camera stays null until CameraOpenTask finishes, and stays null if opening failed,
        // so taps before then do nothing.
        if (this.fragment.camera == null) {
            return;
        }
        // Disabling the button stops a second tap from starting another capture while one is in
        // progress.
        this.view.setEnabled(false);
        Camera.Parameters params = this.fragment.camera.getParameters();
        if (this.fragment.supportsFlash()) {
            params.setFlashMode(this.fragment.flashModeName);
        }
        this.fragment.camera.setParameters(params);
        if (this.fragment.supportsAutoFocus()) {
            this.fragment.camera.autoFocus(this.fragment);
        } else {
            this.fragment.camera.takePicture(null, null, null, this.fragment);
        }
    }
}
