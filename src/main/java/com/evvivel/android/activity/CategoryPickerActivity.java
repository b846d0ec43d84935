/*
 * Two-level category picker backed by the Category content provider. Started without a "parent_id"
 * extra, it lists top-level categories, and picking one starts a second instance for that
 * category's subcategories. When that child returns RESULT_OK, its result is passed up and this
 * instance finishes too, so the original caller receives the chosen "_id". The subcategory level
 * also lists the parent itself. It can create a new subcategory through a dialog and returns the
 * inserted row's id. Selection events arrive on an Otto bus that is registered only while the
 * activity is resumed.
 */
package com.evvivel.android.activity;

import android.app.ActionBar;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.model.Category;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.DateUtils;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.view.EntityListFragment;
import com.evvivel.android.view.MessageDialog;

import app.state.ItemSelectedEvent;
import com.squareup.otto.Subscribe;

import java.util.Date;

public class CategoryPickerActivity extends BaseActivity {
    private static final String TAG = FreshLog.tagFor(CategoryPickerActivity.class);

    /**
     * Projection columns bind by position to bindViewIds, so "name" fills R.id.name; both arrays
     * must stay the same length.
     */
    private static final String[] PROJECTION = { "name" };
    private static final int[] bindViewIds = {R.id.name};

    private EntityListFragment listFragment;
    /**
     * A null value marks the top level. It is set once in onCreate from the "parent_id" extra.
     */
    private Integer parentId;

    private void configureActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setIcon(R.drawable.evvivel_leaf);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        if (isTopLevel()) {
            actionBar.setTitle(R.string.category);
        } else {
            actionBar.setTitle(R.string.subcategory);
        }
    }

    private boolean isTopLevel() {
        return parentId == null;
    }

    /**
     * Builds a single-line text field that capitalises each word and shows it in a dialog. The
     * same field is passed to both the positive-button listener and the show listener, so they
     * read and focus the same view.
     */
    final void showCreateSubcategoryDialog() {
        final EditText newSubcategoryName = new EditText(this);
        newSubcategoryName.setTextAppearance(this, R.style.DialogEditText);
        newSubcategoryName.setBackgroundResource(R.drawable.field_bg_states);
        newSubcategoryName.setHint(R.string.subcategory_name);
        newSubcategoryName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        MessageDialog dlg = new MessageDialog(this, R.style.CustomBurgerTitleDialog);
        dlg.setTitle(R.string.create_subcategory);
        dlg.setContentView(newSubcategoryName);
        dlg.addDefaultCancelButton();
        dlg.configureButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.create), new CategoryPickerAddListener(this, newSubcategoryName));
        dlg.setOnShowListener(new CategoryPickerShowListener(this, newSubcategoryName));
        dlg.show();
    }

    /**
     * Inserts a new Category under the current parentId, flagged with state_create = 1 and stamped
     * with the current time in epoch seconds. It then finishes with the new row id as "_id", just
     * like picking an existing row.
     */
    final void createCategory(String subcategoryTitle) {
        Category category = new Category();
        category.setParentId(parentId);
        category.setName(subcategoryTitle);
        ContentValues values = category.toContentValues();
        values.put("state_create", 1);
        values.put("state_change_date", DateUtils.toEpochSeconds(new Date()));
        // The new id is taken from the last path segment of the URI returned by insert. That
        // segment must be numeric, or parseInt throws NumberFormatException.
        int categoryId = Integer.parseInt(getContentResolver().insert(EvvivelContract.Category.CONTENT_URI, values).getLastPathSegment());

        Intent i = new Intent();
        i.putExtra("_id", categoryId);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * At the top level, the chosen id becomes the parent of a new picker started with request code
     * 1. At subcategory level, the chosen id is returned directly as "_id".
     */
    @Subscribe
    public void categorySelected(ItemSelectedEvent value) {
        if (isTopLevel()) {
            Intent i = new Intent(CategoryPickerActivity.this, CategoryPickerActivity.class);
            i.putExtra("parent_id", value.getItemId());
            startActivityForResult(i, 1);
        } else {
            Intent i = new Intent();
            i.putExtra("_id", value.getItemId());
            setResult(RESULT_OK, i);
            finish();
        }
    }

    /**
     * A child picker's result Intent is forwarded unchanged, so the id picked there reaches the
     * original caller. If the child is cancelled, this picker stays open for another choice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 stands for "no extra", so a parent id of -1 would also be treated as top level.
        int extraParentId = getIntent().getIntExtra("parent_id", -1);
        parentId = (extraParentId == -1) ? null : extraParentId;

        setContentView(R.layout.picker_activity);
        configureActionBar();
        ((TextView) findViewById(R.id.help_text)).setText(R.string.choose_category);

        String query;
        String[] queryArgs;
        if (isTopLevel()) {
            query = "parent_id IS NULL";
            queryArgs = null;
        } else {
            // The "_id = ?" clause adds the parent row itself to its children. Sorting by
            // parent_id puts it first, because its parent_id is NULL and SQLite sorts NULL first
            // in ascending order. The children follow by name, ignoring case.
            query = "parent_id = ?" + " OR _id = ?";

            String parentIdStr = Integer.toString(parentId);
            queryArgs = new String[] { parentIdStr, parentIdStr };

            // The parent's name fills the help text's format string, and Html.fromHtml renders any
            // markup in that resource.
            Category parent = Category.findById(getContentResolver(), parentId);
            String category = parent.getName();
            ((TextView) findViewById(R.id.help_text)).setText(
                    Html.fromHtml(String.format(getResources().getString(R.string.choose_subcategory), category)));
        }

        listFragment = new EntityListFragment();
        listFragment.setPanelMode(true);
        listFragment.setToViewIds(bindViewIds);
        listFragment.setItemLayout(R.layout.picker_row);
        listFragment.setQuery(EvvivelContract.Category.CONTENT_URI, PROJECTION, query, queryArgs, "parent_id, name COLLATE NOCASE ASC");

        // Setup list footer
        if (!isTopLevel()) {
            // The create button footer appears only at subcategory level, because new categories
            // created here always get the current parentId.
            View footerView = getLayoutInflater().inflate(R.layout.footer_create_button, null);
            TextView createButton = (TextView) footerView.findViewById(R.id.create_button);
            createButton.setOnClickListener(new CategoryPickerClickListener(this));
            createButton.setText(getString(R.string.create_subcategory));
            listFragment.setFooterView(footerView);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, listFragment);
        transaction.commit();
        // Runs the replace at once, so the list fragment is attached before onCreate returns
        // rather than later on the main thread.
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false at the top level means no options menu is shown there, so only
        // subcategory level has the add item.
        if (!isTopLevel()) {
            getMenuInflater().inflate(R.menu.add_menu, menu);
            return true;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onMenuItemPrepared(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Opens the same create-subcategory dialog that the footer button is meant for.
            case R.id.add:
                showCreateSubcategoryDialog();
                break;
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering on pause means only the resumed picker receives ItemSelectedEvent. When
        // pickers are stacked, the paused parent ignores its child's selections.
        unregisterOttoBus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so the subscriber is never
        // registered twice.
        registerOttoBus();
    }

}
