/*
 * Receives the outcome of ImageCompressTask for a PhotoReviewFragment and finishes the hosting
 * activity either way: with RESULT_OK on success, or after a short error toast on failure.
 */
package app.camera;

import android.app.Activity;
import android.widget.Toast;

import com.evvivel.android.R;
import app.callback.ResultCallback;

class CompressCallback implements ResultCallback {
    final PhotoReviewFragment fragment;

    CompressCallback(PhotoReviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        fragment.getActivity().setResult(Activity.RESULT_OK);
        fragment.getActivity().finish();
    }

    @Override
    public void onError(String error) {
        Toast.makeText(fragment.getActivity(), R.string.error_occurred_when_compressing_receipt, Toast.LENGTH_SHORT).show();
        fragment.getActivity().finish();
    }
}
