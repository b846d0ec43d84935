/*
 * Runnable that loads the receipt bitmap named "pic" on first use, caches it in the activity, then
 * shows it in the camera image view.
 */
package com.evvivel.android.activity;

class ReceiptImageLoader implements Runnable {
    final NewExpenseActivity activity;

    ReceiptImageLoader(NewExpenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.receiptImage == null) {
            activity.receiptImage = activity.loadReceiptBitmap("pic");
        }
        activity.cameraImage.setImageBitmap(activity.receiptImage);
    }
}
