package app.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evvivel.android.R;
import com.evvivel.android.activity.CameraActivity;
import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.util.AppLog;
import com.squareup.otto.Bus;

import java.util.List;

/**
 * Camera view fragment. Manages camera capture logic.
 */
public class CameraFragment extends Fragment implements Camera.PictureCallback, Camera.AutoFocusCallback {
    /**
     * The camera is opened in onResume and released in onPause. This fragment is both the auto
     * focus callback and the picture callback.
     */
    private static final String TAG = AppLog.tagFor(CameraFragment.class);

    private FrameLayout previewContainer;
    private CameraPreview preview;
    Camera camera;
    private CameraOpenTask openTask;
    private boolean processingImage;
    private ProgressDialog processingDialog;
    private Bus eventBus;
    /**
     * FlashToggleListener changes these two fields together. flashModeName reaches the camera only
     * at capture time, and only when supportsFlash is true.
     */
    int flashState = 1;
    String flashModeName = Camera.Parameters.FLASH_MODE_OFF;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode==Activity.RESULT_OK) {
            // Only request code 1 with RESULT_OK is handled; every other result is ignored.
            if (requestCode == 1) {
                // onActivityResult runs before onResume, so setting the flag here stops onResume
                // from reopening the camera while the picked image is processed.
                processingImage = true;
                if (ReceiptImages.attachFromIntent(getActivity(), data, null)) {
                    processingDialog = ProgressDialog.show(getActivity(), getString(R.string.processing),
                            getString(R.string.processing_image_message));
                    processingDialog.setCancelable(false);
                    processingDialog.setCanceledOnTouchOutside(false);
                } else {
                    // Attaching failed, so the flag is cleared and onResume opens the camera
                    // again.
                    processingImage = false;
                }
                getActivity().setResult(Activity.RESULT_OK);
            }
        }
    }

    /**
     * Triggered when used Camera#autofocus()
     *
     * @param success True if the camera was able to auto focus. False otherwise.
     * @param camera  Camera object in use.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // The picture is taken whether or not focusing succeeded. It uses the fragment's camera
        // field, not the callback argument.
        this.camera.takePicture(null, null, null, this);
    }

    /**
     * Triggered when the fragment is created for the first time.
     *
     * @param savedInstanceState Information object describing the transient state of the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app's event bus; this fragment registers on it in onResume after starting the camera
        // open.
        eventBus = ((EvviVelApplication) getActivity().getApplication()).getEventBus();
    }

    /**
     * Triggered when the layout for the fragment is created.
     *
     * @param inflater           For managing layout files.
     * @param container          The parent view group.
     * @param savedInstanceState Information object describing the transient state of the activity.
     *
     * @return View that was created by the inflator.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Reset for every new view, so a fresh fragment opens the camera in onResume.
        processingImage = false;
        return inflateView(inflater, container);
    }

    /**
     * Triggered when the fragment view is paused.
     */
    @Override
    public void onPause() {
        AppLog.logInfo(TAG, "Releasing resources");
        if (openTask != null) {
            // A cancelled AsyncTask does not run onPostExecute, so no preview is attached after
            // pause.
            openTask.cancel(true);
            openTask = null;
        }
        if (camera != null) {
            // Released on every pause so other apps can use the camera; onResume opens it again.
            camera.lock();
            camera.release();
            camera = null;
        }
        if (processingDialog != null) {
            processingDialog.hide();
            processingDialog.dismiss();
        }
        // Drops the preview surface; the next camera open adds a new one.
        previewContainer.removeAllViews();
        super.onPause();
    }

    /**
     * Triggered when Camera#takePicture() is called
     *
     * @param data   The raw image data.
     * @param camera The camera object that has the image data.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        AppLog.logVerbose(TAG, "Picture callback triggered");
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // scale and rotate the captured image
        bitmap = ReceiptImages.scaleBitmap(bitmap, 1200, 1600);
        // setDisplayOrientation affects only the preview, not the captured data, so the image is
        // turned 90 degrees here to match the portrait screen.
        bitmap = ReceiptImages.rotateBitmap(bitmap, 90);
        showCapturedPhoto(bitmap, data);
    }

    /**
     * Triggered when the fragment view is resumed
     */
    @Override
    public void onResume() {
        super.onResume();
        // Portrait is locked to match the 90 degree display orientation set when the camera opens.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        /* in case we come back from using external intents */
        if (!processingImage) {
            // does the user's device have a camera?
            if (hasCamera(getActivity())) {
                // get camera object without hanging UI
                openTask = new CameraOpenTask();
                openTask.execute();
                eventBus.register(this);
            } else {
                ReceiptImages.showError("This device does not have a camera",
                        getActivity());
            }
        }
    }

    /**
     * Begins a new fragment transaction.
     *
     * @return The new fragment transaction.
     */
    private FragmentTransaction newTransaction() {
        return getFragmentManager().beginTransaction();
    }

    /**
     * Does the camera support auto focus? Checks the supported modes for auto focus and returns true if is found.
     *
     * @return Boolean true if supported, false otherwise.
     */
    final boolean supportsAutoFocus() {
        // Needs camera to be non-null, because isFocusModeSupported reads its parameters.
        return this.isFocusModeSupported(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    /**
     * Does the camera support using the flash light?
     *
     * @return Returns true if the device supports the flash light for the camera, false otherwise.
     */
    final boolean supportsFlash() {
        if (this.camera == null) {
            return false;
        }
        Camera.Parameters parameters = this.camera.getParameters();
        if (parameters.getFlashMode() == null) {
            return false;
        }
        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        // Flash counts as supported only if the current mode is non-null and the supported list
        // holds more than "off" alone. A list of just [off] means there is no usable flash.
        return supportedFlashModes != null
                && !supportedFlashModes.isEmpty()
                && (supportedFlashModes.size() != 1 || !supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF));
    }

    /**
     * Binds the gallery click listener and handler
     *
     * @param galleryView View with gallery icon inside.
     */
    private void bindGalleryButton(ImageView galleryView) {
        galleryView.setOnClickListener(new GalleryClickListener(this));
    }

    /**
     * Binds the flash click listener and handler
     *
     * @param flashView View with the flash icon inside.
     */
    private void bindFlashButton(ImageView flashView) {
        flashView.setOnClickListener(new FlashToggleListener(this, flashView));
    }

    /**
     * Inflates the camera view packaged in the camera_fragment.xml file.
     *
     * @param inflater  For parsing the xml file.
     * @param container The parent view element.
     *
     * @return View that was inflated.
     */
    private View inflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.camera_fragment, container, false);
        previewContainer = (FrameLayout) view.findViewById(R.id.camera_preview);
        bindFlashButton((ImageView) view.findViewById(R.id.flash));
        bindCaptureButton((ImageView) view.findViewById(R.id.capture));
        bindGalleryButton((ImageView) view.findViewById(R.id.gallery));
        return view;
    }

    /**
     * Checks if a specified focus mode is supported under current camera settings.
     *
     * @param focusModeName Sought focus mode name.
     *
     * @return Boolean true if supported, false otherwise.
     */
    private boolean isFocusModeSupported(String focusModeName) {
        List<String> supportedFocusModes = this.camera.getParameters().getSupportedFocusModes();
        // A null list of supported modes gives false.
        return supportedFocusModes != null && supportedFocusModes.contains(focusModeName);
    }

    /**
     * Checks if the device has a system camera.
     *
     * @param context The context.
     *
     * @return Boolean true if device can take photos, false otherwise.
     */
    private static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Shows the captured photo for the user to review. Gives option to retake or re-capture photo.
     *
     * @param bitmap       A bitmap of the image data.
     * @param photoContent The image data.
     */
    private void showCapturedPhoto(Bitmap bitmap, byte[] photoContent) {
        CameraActivity activity = (CameraActivity) getActivity();
        // RetakeClickListener restores this title and the skip menu item.
        activity.getActionBar().setTitle(R.string.camera_use_retake_title);
        activity.findViewById(R.id.menuSkip).setVisibility(View.GONE);
        FragmentTransaction tx = newTransaction();
        PhotoReviewFragment fragment = new PhotoReviewFragment();
        fragment.setBitmap(bitmap);
        fragment.setImageData(photoContent);
        // Replacing this fragment runs its onPause, which releases the camera.
        tx.replace(R.id.camera_fragment_container, fragment);
        tx.commit();
    }

    /**
     * Binds the capture click listener.
     *
     * @param view The capture image button.
     */
    private void bindCaptureButton(ImageView view) {
        view.setOnClickListener(new CaptureClickListener(this, view));
    }

    /**
     * Finds the size whose aspect ratio is within tolerance of the target ratio and whose height is closest to the target height. Falls
     * back to the size with the closest height if none matches the aspect ratio.
     *
     * @param sizes        List of possible sizes.
     * @param targetWidth  Desired width, used with the target height for the aspect ratio.
     * @param targetHeight Desired height.
     *
     * @return Optimal size, or null if no sizes are given.
     */
    private Camera.Size getOptimalSize(List<Camera.Size> sizes, int targetWidth, int targetHeight) {
        // Tolerance for matching the aspect ratio
        final double ASPECT_TOLERANCE = 0.1;
        // Example: 1600/1200 is about 1.333. A 1920x1080 size (1.778) differs by 0.44 and is
        // skipped. A 1280x960 size (1.333) matches, with a height difference of 240.
        double targetRatioD = (double) targetWidth / targetHeight;
        // A null list gives null, and so does an empty list.
        if (sizes == null) return null;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        double minHeightDiffrence = Double.MAX_VALUE;
        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatioD) > ASPECT_TOLERANCE) continue;
            // Among sizes with a matching ratio, the height closest to the target wins. On a tie,
            // the earlier size is kept.
            if (Math.abs(size.height - targetHeight) < minHeightDiffrence) {
                optimalSize = size;
                minHeightDiffrence = Math.abs(size.height - targetHeight);
            }
        }
        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            // Fallback: picks the closest height and ignores the aspect ratio entirely.
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * Background task for accessing the camera.
     */
    private final class CameraOpenTask extends AsyncTask<Void, Void, Camera> {
        @Override
        protected Camera doInBackground(Void... params) {
            Camera opened = null;
            try {
                // Runs off the UI thread. Any failure, including a device with no back-facing
                // camera, leaves camera null.
                opened = Camera.open();
                final Camera.Parameters params2 = opened.getParameters();
                params2.set("orientation", "portrait");
                // Rotates only the preview, to match the portrait lock set in onResume.
                opened.setDisplayOrientation(90);
                // Sizes are listed in sensor orientation, so the target is given as landscape
                // 1600x1200.
                final Camera.Size optimalSize = getOptimalSize(params2.getSupportedPictureSizes(), 1600, 1200);
                // getOptimalSize returns null only for a null or empty list. The resulting
                // exception is caught below and leaves camera null.
                params2.setPictureSize(optimalSize.width, optimalSize.height);
                final Camera.Size previewSize = getOptimalSize(params2.getSupportedPreviewSizes(), 1600, 1200);
                params2.setPreviewSize(previewSize.width, previewSize.height);
                opened.setParameters(params2);
            } catch (Exception e) {
                AppLog.logError(TAG, "Camera is not available (in use or does not exist)");
                if (opened != null) {
                    opened.release();
                }
                opened = null;
            }
            return opened;
        }

        @Override
        protected void onCancelled(Camera result) {
            if (result != null) {
                result.release();
            }
        }

        @Override
        protected void onPostExecute(Camera result) {
            super.onPostExecute(result);
            camera = result;
            // The preview is added even when camera is null; CameraPreview then skips starting the
            // preview, and the error is shown.
            preview = new CameraPreview(getActivity(), camera);
            previewContainer.removeAllViews();
            previewContainer.addView(preview);
            if (camera == null) {
                ReceiptImages.showError("Camera is in use or it does not exist",
                        getActivity());
            }
        }
    }
}
