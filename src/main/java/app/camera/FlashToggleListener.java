/*
 * Each tap moves the flash to its next setting and swaps the button icon to match. The fragment
 * stores both a state number and the flash mode name, and CaptureClickListener applies that mode
 * just before taking a picture.
 */
package app.camera;

import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;

import com.evvivel.android.R;

/**
 * Listens for click actions on the flash
 */
class FlashToggleListener implements ImageView.OnClickListener {
    final CameraFragment fragment;
    final ImageView view;

    FlashToggleListener(CameraFragment fragment, ImageView view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        // Starting from the fragment's initial state 1, taps give 2 (flash on), then 3 (off), then
        // 1 (auto), and so on. Any value outside 1 to 3 leaves the mode and the icon unchanged.
        switch (fragment.flashState) {
            case 1:
                fragment.flashState = 2;
                fragment.flashModeName = Camera.Parameters.FLASH_MODE_ON;
                this.view.setImageResource(R.drawable.ic_flash);
                break;
            case 2:
                fragment.flashState = 3;
                fragment.flashModeName = Camera.Parameters.FLASH_MODE_OFF;
                this.view.setImageResource(R.drawable.ic_flash_off);
                break;
            case 3:
                fragment.flashState = 1;
                fragment.flashModeName = Camera.Parameters.FLASH_MODE_AUTO;
                this.view.setImageResource(R.drawable.ic_flash_auto);
                break;
        }
    }
}
