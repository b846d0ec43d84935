package app.camera;

import android.content.Intent;
import android.view.View;

/**
 * Opens the gallery to pick a receipt image instead of taking one; the pick comes back to the
 * fragment's onActivityResult as request 1.
 */
class GalleryClickListener implements View.OnClickListener {
    final CameraFragment fragment;

    GalleryClickListener(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intent pickImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickImageIntent.setType("image/*");
        fragment.startActivityForResult(pickImageIntent, 1);
    }
}
