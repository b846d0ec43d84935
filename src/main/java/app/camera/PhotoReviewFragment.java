package app.camera;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvivel.android.R;

/**
 * Review a captured photo and provide the option to use the photo or retake it.
 */
public class PhotoReviewFragment extends Fragment {

    private ImageView imageView;
    /**
     * These fields are package-visible so the listeners can reach them. CameraFragment sets bitmap
     * and imageData before committing this fragment.
     */
    ProgressDialog processingDialog;
    Bitmap bitmap;
    byte[] imageData;

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstance) {
        View view = inflator.inflate(R.layout.camera_fragment_use_or_retake, container, false);

        this.imageView = (ImageView) view.findViewById(R.id.camera_captured_image);
        // When no bitmap was set, the image view is left empty.
        if (bitmap != null) {
            this.imageView.setImageBitmap(bitmap);
        }

        LinearLayout usePhoto = (LinearLayout) view.findViewById(R.id.usePhoto);
        setHalfScreenWidth(usePhoto);
        usePhoto.setOnClickListener(new UsePhotoClickListener(this));
        LinearLayout retake = (LinearLayout) view.findViewById(R.id.retake);
        setHalfScreenWidth(retake);
        retake.setOnClickListener(new RetakeClickListener(this));
        return view;
    }

    /**
     * Triggered when the fragment view is paused.
     */
    @Override
    public void onPause() {
        if (this.processingDialog != null) {
            // Dismissed on pause so the dialog window does not outlive the activity.
            this.processingDialog.hide();
            this.processingDialog.dismiss();
        }
        super.onPause();
    }

    /**
     * Sets the bitmap for this photo review fragment.
     *
     * @param bitmap The bitmap to be set.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Compress the image, and then trigger finish
     *
     * @param image     the image to be compressed
     * @param imageData the contents of the image
     */
    final void compressAndFinish(Bitmap image, byte[] imageData) {
        // A new task is created on every call, because an AsyncTask can be executed only once. No
        // activity is set, so CompressCallback does the finishing.
        ImageCompressTask compressTask = new ImageCompressTask();
        compressTask.setBitmap(image);
        compressTask.setSourceData(imageData);
        compressTask.setListener(new CompressCallback(this));
        compressTask.execute();
    }

    /**
     * Set the specified view to take up half the screen width. Used for the retake and use photo cards.
     *
     * @param view The linear layout view that is being sized.
     */
    private void setHalfScreenWidth(LinearLayout view) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Example: a 1080 px wide display gives 538 px per card, leaving a small gap between the
        // two cards.
        int halfScreenWidth = (display.getWidth() / 2) - 2;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = halfScreenWidth;
        view.setLayoutParams(params);
    }

    /**
     * Set the image data
     *
     * @param imageData the image data to be set
     */
    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }
}
