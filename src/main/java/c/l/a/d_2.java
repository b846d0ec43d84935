package c.l.a;

import android.graphics.Bitmap;

import app.model.PaymentError;

/**
 * Listener of a signature upload: the checkout it was stored with, or the image and checkout that
 * failed.
 */
public interface d_2 {
    void a(String checkoutId, String signatureId);

    void a(Bitmap image, String checkoutId, PaymentError error);
}
