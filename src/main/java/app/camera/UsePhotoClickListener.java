/*
 * Accepts the reviewed photo. It shows a progress dialog, stored on the fragment so that its
 * onPause can dismiss it, then starts compressing the captured bytes, after which CompressCallback
 * finishes the activity.
 */
package app.camera;

import android.app.ProgressDialog;
import android.view.View;

import com.evvivel.android.R;

/**
 * Listens for click events that should use a photo.
 */
class UsePhotoClickListener implements View.OnClickListener {
    final PhotoReviewFragment fragment;

    UsePhotoClickListener(PhotoReviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.processingDialog = ProgressDialog.show(fragment.getActivity(), fragment.getString(R.string.processing),
                fragment.getString(R.string.processing_message));
        fragment.compressAndFinish(fragment.bitmap, fragment.imageData);
    }
}
