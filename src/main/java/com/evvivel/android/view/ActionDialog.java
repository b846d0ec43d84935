/*
 * Shows a MessageDialog whose body is a vertical list of tappable rows, one per ActionItem. The
 * constructor stores the items, and onCreate builds a row for each one into the inherited
 * container. onCreate runs through create(), either when the dialog is first shown or earlier
 * through buildItems. Tapping a row dismisses the dialog, then hands the clicked view to that
 * item's listener.
 */
package com.evvivel.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivel.android.R;

import java.util.ArrayList;

public class ActionDialog extends MessageDialog {

    private Context context;
    private ArrayList<ActionItem> items;
    /**
     * This field is static, so every instance shares it. Each constructor overwrites it with an
     * inflater from its own context, and ActionRow inflates with whichever was set last.
     */
    private static LayoutInflater inflater;

    public ActionDialog(Context context, ArrayList<ActionItem> items) {
        super(context);

        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(context);

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // The container's padding is zeroed so the rows reach its edges.
        container.setPadding(0, 0, 0, 0);

        int numItems = items.size();
        for (int i = 0; i < numItems; i++) {
            ActionRow actionRow = new ActionRow(context, items.get(i));
            // The last row hides its divider, so n items draw n−1 dividers; a single item shows
            // none.
            if (i == numItems - 1) {
                actionRow.hideDivider();
            }
            layout.addView(actionRow);
        }
        // The divider under the message appears only when there is both a message and at least one
        // row below it.
        if (numItems > 0 && message != null) {
            findViewById(R.id.under_message_divider).setVisibility(View.VISIBLE);
        }
        container.addView(layout);
    }

    /**
     * Builds the rows now, before the dialog is shown.
     */
    public void buildItems() {
        // Dialog.create builds the content only once, so a later show reuses these rows instead of
        // building them again.
        create();
    }

    /**
     * Holds one row's title string resource, its icon drawable resource (0 means no icon) and its
     * click listener, which may be null.
     */
    public static class ActionItem {
        private ActionItemListener listener;
        private int titleRes;
        private int iconRes;

        public ActionItem(int titleId, int iconId, ActionItemListener listener) {
            this.titleRes = titleId;
            this.iconRes = iconId;
            this.listener = listener;
        }

        public ActionItemListener getListener() {
            return listener;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }

    public interface ActionItemListener {
        public void onItemClick(View view);
    }

    private class ActionRow extends LinearLayout implements View.OnClickListener {
        private ActionItem item;

        public ActionRow(Context context, ActionItem item) {
            super(context);
            this.item = item;
            inflater.inflate(R.layout.action_dialog_row, this);
            TextView titleView = (TextView)findViewById(R.id.title);
            titleView.setText(item.getTitleRes());
            Drawable icon = null;
            // With an icon id of 0 the drawable stays null, which clears any left compound
            // drawable.
            if (item.getIconRes() != 0) {
                icon = context.getResources().getDrawable(item.getIconRes());
            }
            titleView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            setOnClickListener(this);
        }

        public void hideDivider() {
            findViewById(R.id.item_divider).setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view) {
            // The dialog is dismissed even when the item has no listener.
            ActionDialog.this.dismiss();

            if (item.getListener() != null) {
                // A row without an id gets its title resource id as an Integer tag, so one
                // listener shared by several items can tell which row was tapped.
                if (view.getId() == View.NO_ID) {
                    view.setTag(Integer.valueOf(item.getTitleRes()));
                }
                item.getListener().onItemClick(view);
            }
        }
    }
}
