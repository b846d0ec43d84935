package com.evvivel.android.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.evvivel.android.R;

/**
 * Shows a receipt image full screen, read from the file named by "url_extra".
 */
public class ExpenseReceiptActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expense_receipt_activity);
        getActionBar().setTitle(R.string.receipt);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView receiptImage = (ImageView) findViewById(R.id.receipt_image);
        receiptImage.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("url_extra")));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        trackClick(item);
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
