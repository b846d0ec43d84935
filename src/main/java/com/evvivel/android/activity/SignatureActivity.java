/*
 * Signature capture screen for a payment: onCreate reads the payment context from the intent,
 * sizes and positions the signature pad, sets its pen and keeps the app's image uploader. Pressing
 * done hands the pad's bitmap and the transaction id to the uploader, then opens a pending or
 * success screen chosen by the context's updated status as soon as the upload call returns. Retry
 * clears the pad, and back presses are ignored.
 */
package com.evvivel.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.evvivel.android.R;
import com.evvivel.android.payments.PaymentContext;
import com.simplify.ink.InkView;
import core.media.app.ImageUploader;

public class SignatureActivity extends BaseActivity {

    protected InkView inkView;
    protected ImageUploader imageUploader;
    private PaymentContext paymentContext;

    private void startPaymentSuccessActivity() {
        final Intent intent = new Intent(this, PaymentSuccessActivity.class);
        // The same payment context travels on to the result screen under the same extra key.
        intent.putExtra("extra_payment_context", paymentContext);
        startActivity(intent);
    }

    private void startPaymentSuccessPendingActivity() {
        final Intent intent = new Intent(this, PaymentSuccessPendingActivity.class);
        intent.putExtra("extra_payment_context", paymentContext);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    public void setupView() {
        // Must run after setContentView, since it looks up views from the signature layout.
        inkView = (InkView) findViewById(R.id.draw_signature);
        getActionBar().hide();
        positionSignatureView();
        configureInkView();
    }

    public void positionSignatureView() {
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int height = metrics.heightPixels;
        final int width = metrics.widthPixels;
        final View signatureView =   findViewById(R.id.signatureView);
        final ViewGroup.LayoutParams params = signatureView.getLayoutParams();
        // Width and height are swapped: on a 1080x1920 screen the view becomes 1920 wide and 1080
        // tall, then is shifted down by the full 1920-pixel height.
        params.width = height;
        params.height = width;
        signatureView.setTranslationY(height);
    }

    public void configureInkView(){
        inkView.setColor(getResources().getColor(android.R.color.black));
        // Strokes vary between 1.5 and 6.0 in width.
        inkView.setMinStrokeWidth(1.5f);
        inkView.setMaxStrokeWidth(6.0f);
    }

    public void submitSignature(){
        Bitmap bitmap = inkView.getBitmap();
        imageUploader.upload(bitmap,
                        paymentContext.transactionId,
                        new SignatureActivityListener(this));
    }

    public boolean isPending(PaymentContext paymentContext){
        boolean isPending = false;
        // Only the exact string "pending" counts; the constant-first equals makes a null status
        // count as not pending.
        if("pending".equals(paymentContext.updatedStatus)){
            isPending=true;
        }
        return isPending;
    }

    public void onClickDone(final View v){
        recordClick(v);
        // The upload is started before navigating so the bitmap is taken while the pad still holds
        // the drawing.
        submitSignature();
        if(isPending(paymentContext)){
            startPaymentSuccessPendingActivity();
        }
        else{
            startPaymentSuccessActivity();
        }
    }

    public void onClickRetry(final View v){
        recordClick(v);
        inkView.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        paymentContext = getIntent().getParcelableExtra("extra_payment_context");
        setupView();
        // The uploader must be set before onClickDone, which uses it through submitSignature.
        imageUploader = getAppState().getImageUploader();
    }

    protected int getLayoutResource() {
        return R.layout.signature_activity;
    }
}
