/*
 * Returns from photo review to live capture. It restores the camera title and the skip menu item
 * that CameraFragment.showCapturedPhoto changed, then replaces the review fragment with a new
 * CameraFragment.
 */
package app.camera;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.evvivel.android.R;
import com.evvivel.android.activity.CameraActivity;

/**
 * Listens for click events that should retake a photo.
 */
class RetakeClickListener implements View.OnClickListener {
    final PhotoReviewFragment fragment;

    RetakeClickListener(PhotoReviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // go back to the camera preview
        CameraActivity activity = (CameraActivity) fragment.getActivity();
        activity.getActionBar().setTitle(R.string.camera_title);
        activity.findViewById(R.id.menuSkip).setVisibility(View.VISIBLE);

        FragmentManager fm = fragment.getFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        // The new fragment starts with its default flash and processing state and opens the camera
        // again in its onResume.
        CameraFragment cameraFrag = new CameraFragment();
        tx.replace(R.id.camera_fragment_container, cameraFrag);
        tx.commit();
    }
}
