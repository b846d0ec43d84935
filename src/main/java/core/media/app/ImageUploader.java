package core.media.app;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The payment SDK as the signature screen uses it: uploads the payer's signature for a payment.
 */
public class ImageUploader extends c.l.a.k {

    public ImageUploader(Context context, String gatewayUrl) {
        super(context, gatewayUrl);
    }

    public void upload(Bitmap signature, long paymentId, c.l.a.d_2 listener) {
        a(signature, String.valueOf(paymentId), listener);
    }
}
