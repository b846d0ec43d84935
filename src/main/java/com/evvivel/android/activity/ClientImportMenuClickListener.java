/*
 * Lets a plain view click act as a menu selection by handing the menu item captured at
 * construction to the import activity's options-item handler on every click.
 */
package com.evvivel.android.activity;

import android.view.MenuItem;
import android.view.View;

class ClientImportMenuClickListener implements View.OnClickListener {
    final ClientImportActivity activity;
    final MenuItem item;

    ClientImportMenuClickListener(ClientImportActivity activity, MenuItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public void onClick(View v) {
        activity.onOptionsItemSelected(item);
    }
}
