/*
 * Lets a plain view click act as a menu selection by passing the menu item captured at
 * construction to the settings activity's onOptionsItemSelected.
 */
package com.evvivel.android.activity;

import android.view.MenuItem;
import android.view.View;

class SettingsMenuItemClickListener implements View.OnClickListener {

    final SettingsActivity settingsActivity;
    final MenuItem menuItem;

    SettingsMenuItemClickListener(SettingsActivity settingsActivity, MenuItem menuItem) {
        this.settingsActivity = settingsActivity;
        this.menuItem = menuItem;
    }

    @Override
    public void onClick(View v) {
        settingsActivity.onOptionsItemSelected(menuItem);
    }
}
