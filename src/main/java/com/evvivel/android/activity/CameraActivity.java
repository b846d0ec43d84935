/*
 * Hosts a camera fragment in the layout's container and puts an action bar title on it, with the
 * home icon hidden. The options menu adds a skip item. Choosing skip finishes the screen with
 * RESULT_OK and no result data.
 */
package com.evvivel.android.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.evvivel.android.R;

import app.camera.CameraFragment;

public class CameraActivity extends BaseActivity {
    private void configureActionBar() {
        ActionBar bar = getActionBar();
        bar.setTitle(R.string.camera_title);
        bar.setDisplayShowHomeEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.camera);

        // The fragment is added only on first creation; after a configuration change it is restored.
        if (savedInstanceState == null) {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.add(R.id.camera_fragment_container, new CameraFragment());
            t.commit();
        }

        configureActionBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.camera_menu, menu);

        // The skip item uses a custom action view, so it gets its own click listener. Taps on an
        // action view do not reach onOptionsItemSelected on their own.
        MenuItem albumItem = menu.findItem(R.id.menuSkip);
        albumItem.getActionView().setOnClickListener(new CameraMenuClickListener(this, albumItem));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onMenuItemPrepared(item);
        switch (item.getItemId()) {
            case R.id.menuSkip:
                // The caller gets RESULT_OK with no data Intent.
                setResult(RESULT_OK);
                finish();
                break;
        }
        // Returning true for every item means unmatched items are treated as handled here and are
        // not passed on.
        return true;
    }
}
