/*
 * Builds one provider query for the current staff member's projects that are not deleted,
 * optionally narrowed to a client, and hands it to an EntityListFragment with a create button as
 * footer. Picks arrive as ItemSelectedEvent on the Otto bus, which is registered only between
 * onResume and onPause. Picking, creating or pressing Done all end in confirmSelection, which
 * returns a result when there is a calling activity and otherwise opens the detail screen.
 * Subclasses change the create button through getCreateListener and the ending through
 * confirmSelection.
 */
package com.evvivel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.model.Project;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.DbUtils;
import com.evvivel.android.view.EntityListFragment;
import com.squareup.otto.Subscribe;

import app.state.ItemSelectedEvent;

/**
 * The current user's projects (those of the client extra_client_id alone, when given), with a
 * button to create one. Started for a result, a tapped or created project goes back as project_id;
 * Done keeps extra_project_id. Started from the home screen, the project opens in its detail
 * screen.
 */
public class ProjectPickerActivity extends BaseActivity {

    /**
     * Paired by position with VIEW_IDS: the name column fills R.id.name.
     */
    private static final String[] PROJECTION = { "name" };
    private static final int[] VIEW_IDS = { R.id.name };

    /**
     * -1 means no project; seeded from extra_project_id so that Done alone returns the preselected
     * project.
     */
    int selectedProjectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_activity);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(getIntent().getIntExtra("extra_title_res_id", R.string.projects));
        selectedProjectId = getIntent().getIntExtra("extra_project_id", -1);
        ((TextView) findViewById(R.id.help_text)).setText(R.string.choose_a_project);

        int[] projectIds = Project.getProjectIdsForStaff(getContentResolver(), getSession().getStaff().getId());
        // IS NOT keeps rows whose state_delete is NULL as well as any value other than 1; for ids
        // {3, 7} the IN clause limits _id to those two.
        String selection = DbUtils.buildInClause("_id", projectIds) + " AND state_delete IS NOT ?";
        String[] args = { "1" };
        int clientId = getIntent().getIntExtra("extra_client_id", -1);
        if (clientId != -1) {
            selection += " AND client_id = ?";
            // The array is rebuilt so that "1" stays first, matching the placeholder order; for
            // client 12 the args are {"1", "12"}.
            args = new String[] { "1", Integer.toString(clientId) };
        }

        EntityListFragment listFragment = new EntityListFragment();
        listFragment.setPanelMode(true);
        listFragment.setToViewIds(VIEW_IDS);
        listFragment.setItemLayout(R.layout.picker_row);
        View footer = getLayoutInflater().inflate(R.layout.footer_create_button, null);
        TextView createButton = (TextView) footer.findViewById(R.id.create_button);
        createButton.setText(R.string.create_new_project);
        createButton.setOnClickListener(getCreateListener());
        listFragment.setFooterView(footer);
        listFragment.setQuery(EvvivelContract.Project.CONTENT_URI, PROJECTION, selection, args, "name");

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, listFragment);
        transaction.commit();
    }

    /**
     * Hook that the time-entry picker overrides with its own create listener.
     */
    View.OnClickListener getCreateListener() {
        return new AddProjectClickListener(this);
    }

    final void onAddProjectClicked() {
        // Request code 1 is matched in onActivityResult.
        startActivityForResult(new Intent(this, ProjectCreateActivity.class), 1);
    }

    @Subscribe
    public void projectSelected(ItemSelectedEvent projectId) {
        selectedProjectId = projectId.getItemId();
        confirmSelection();
    }

    void confirmSelection() {
        // Started without startForResult: a real pick opens the detail screen and this picker
        // stays open; -1 does nothing.
        if (getCallingActivity() == null) {
            if (selectedProjectId != -1) {
                startActivity(new Intent(this, ProjectDetailActivity.class).putExtra("id", selectedProjectId));
            }
            return;
        }
        // With -1 no result is set, so the caller receives the default RESULT_CANCELED.
        if (selectedProjectId != -1) {
            setResult(RESULT_OK, new Intent().putExtra("project_id", selectedProjectId));
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The create screen returns the new project's id as "_id"; -1 when the extra is
            // absent.
            selectedProjectId = data.getIntExtra("_id", -1);
            confirmSelection();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Done item is shown only when a caller waits for a result; its action view gets its
        // own click listener.
        if (getCallingActivity() != null) {
            getMenuInflater().inflate(R.menu.done_menu, menu);
            menu.findItem(R.id.done).getActionView().setOnClickListener(new ProjectPickerConfirmListener(this));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onMenuItemPrepared(item);
        // Up closes the picker without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerBus();
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, mirroring onResume, so no pick is handled while
        // paused.
        unregisterBus();
        super.onPause();
    }
}
