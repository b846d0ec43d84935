package com.evvivel.android.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.view.EntityListFragment;

import app.state.ItemSelectedEvent;
import com.squareup.otto.Subscribe;

/**
 * Lists the active clients and returns the picked one's local id in "extra_local_id". A footer
 * button creates a new client and returns it. With "extra_enable_internal_client_selection" a
 * first row picks no client, returned as id 0. "extra_title_res_id" titles the screen.
 */
public class ClientPickerActivity extends BaseActivity {

    private static final String[] PROJECTION = { "organization" };
    private static final int[] bindViewIds = { R.id.name };

    View footerView;

    final void onAddClientClicked() {
        startActivityForResult(new Intent(this, ClientEditActivity.class), 1);
    }

    final void returnClient(int localId) {
        Intent result = new Intent();
        result.putExtra("extra_local_id", localId);
        setResult(RESULT_OK, result);
        finish();
    }

    @Subscribe
    public void clientSelected(ItemSelectedEvent value) {
        returnClient(value.getItemId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The new client's id comes back from the edit screen in the same extra.
        if (resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_activity);

        int titleResId = getIntent().getIntExtra("extra_title_res_id", R.string.choose_client);
        ActionBar actionBar = getActionBar();
        actionBar.setIcon(R.drawable.evvivel_leaf);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(titleResId);
        ((TextView) findViewById(R.id.help_text)).setText(titleResId);

        EntityListFragment listFragment = new EntityListFragment();
        listFragment.setPanelMode(true);
        listFragment.setToViewIds(bindViewIds);
        listFragment.setItemLayout(R.layout.picker_row);
        listFragment.setQuery(EvvivelContract.Client.CONTENT_URI, PROJECTION, "folder = ?", new String[] { "active" },
                "UPPER(organization) COLLATE UNICODE asc");

        if (getIntent().getBooleanExtra("extra_enable_internal_client_selection", false)) {
            View internalRow = getLayoutInflater().inflate(R.layout.picker_row, null);
            ((TextView) internalRow.findViewById(R.id.name)).setText(R.string.internal_no_client);
            internalRow.setOnClickListener(new ClientPickerInternalClickListener(this));
            listFragment.setHeaderView(internalRow);
        }

        footerView = getLayoutInflater().inflate(R.layout.footer_create_button, null);
        TextView createButton = (TextView) footerView.findViewById(R.id.create_button);
        createButton.setOnClickListener(new ClientPickerClickListener(this));
        createButton.setText(R.string.create_new_client);
        // Hidden until it slides in below the list.
        footerView.setVisibility(View.INVISIBLE);
        listFragment.setFooterView(footerView);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, listFragment);
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();

        footerView.postDelayed(new ClientPickerAnimationRunnable(this), 300);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onMenuItemPrepared(item);
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterOttoBus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerOttoBus();
    }
}
