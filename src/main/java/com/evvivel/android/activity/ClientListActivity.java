package com.evvivel.android.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;

import com.evvivel.android.R;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.view.EntityListFragment;
import com.evvivel.android.view.InterstitialSimpleFragment;
import com.evvivel.android.view.MessageDialog;
import com.evvivel.android.view.SectionEntityListFragment;

import app.state.ItemSelectedEvent;
import com.squareup.otto.Subscribe;

/**
 * The clients, grouped under the first letter of their organization. A tap opens the client;
 * the menu adds a client or imports the phone's contacts, after asking for access to them.
 */
public class ClientListActivity extends ListActivity {

    private static final String[] listColumns = { "organization", "email" };
    private static final int[] viewIds = { R.id.title, R.id.subtitle };
    private static final String[] searchColumns = { "organization", "first_name", "last_name", "email" };

    @Override
    protected EntityListFragment createListFragment() {
        SectionEntityListFragment fragment = new SectionEntityListFragment();
        fragment.setSectionClickListener(new ClientSectionIndexer(this));
        attachListFragment(fragment);
        return fragment;
    }

    @Override
    protected void attachListFragment(EntityListFragment fragment) {
        fragment.setToViewIds(viewIds);
        fragment.setItemLayout(R.layout.client_list_row);
    }

    @Override
    protected void attachFragment(Fragment f) {
        if (f instanceof InterstitialSimpleFragment) {
            InterstitialSimpleFragment interstitial = (InterstitialSimpleFragment) f;
            interstitial.setTitleRes(R.string.client_splash_title);
            interstitial.setImageRes(R.drawable.ic_cowboy_plus);
            interstitial.setToolTipRes(R.string.new_client_tool_tip);
        }
    }

    @Override
    protected Fragment createInterstitialFragment() {
        InterstitialSimpleFragment fragment = new InterstitialSimpleFragment();
        attachFragment(fragment);
        return fragment;
    }

    @Override
    protected void refreshData() {
        reloadList(EvvivelContract.Client.CONTENT_URI, listColumns, buildWhereClause("client", searchColumns, 0), null,
                EvvivelContract.Client.DEFAULT_SORT);
    }

    @Override
    protected Uri getContentUri() {
        return EvvivelContract.Client.CONTENT_URI;
    }

    @Override
    protected String getFilterSelection() {
        return "folder = ?";
    }

    @Override
    protected String[] getSelectionArgs() {
        return new String[] { "active" };
    }

    @Subscribe
    public void clientSelected(ItemSelectedEvent client) {
        Intent intent = new Intent(this, ClientDetailActivity.class);
        intent.putExtra("extra_local_id", client.getItemId());
        startActivity(intent);
    }

    /**
     * Reading the phone's contacts needs the user's leave, asked after a word on why.
     */
    private void importContacts() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, ClientImportActivity.class));
        } else {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setTitle(getString(R.string.import_contacts));
            dialog.setMessage(getString(R.string.import_contacts_permission));
            dialog.setPositiveButton(getString(R.string.OK), new ClientListDialogClickListener(this));
            dialog.show();
        }
    }

    final void onDialogConfirmed() {
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_CONTACTS }, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, ClientImportActivity.class));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onMenuItemPrepared(item);
        switch (item.getItemId()) {
            case R.id.add:
                startActivity(new Intent(this, ClientEditActivity.class));
                break;
            case R.id.import_contacts:
                importContacts();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getMenuResId() {
        return R.menu.client_list_menu;
    }

    @Override
    protected int getSearchHintResId() {
        return R.string.search_clients;
    }

    @Override
    protected int getTitleResId() {
        return R.string.clients;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.client_list_activity;
    }
}
