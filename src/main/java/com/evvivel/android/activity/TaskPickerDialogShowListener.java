/*
 * Adjusts the task dialog each time it is shown: hides the description field and gives the rate
 * field a per-hour suffix built from a currency symbol.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;
import android.view.View;

import com.evvivel.android.R;
import com.evvivel.android.util.CurrencyUtils;
import com.evvivel.android.view.PrefixSuffixEditText;

class TaskPickerDialogShowListener implements DialogInterface.OnShowListener {
    final TaskPickerActivity activity;

    TaskPickerDialogShowListener(TaskPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        activity.taskDialog.findViewById(R.id.description)
                .setVisibility(View.GONE);
        final PrefixSuffixEditText editView = (PrefixSuffixEditText) activity.taskDialog.findViewById(R.id.task_rate);
        // The value from the project's getClientName lookup, read through the activity's content
        // resolver, is what gets passed to getCurrencySymbol.
        final String currency = activity.project.getClientName(activity.getContentResolver());
        editView.setSuffix(activity.getString(R.string.symbol_per_hour, CurrencyUtils.getCurrencySymbol(currency)));
    }

}
