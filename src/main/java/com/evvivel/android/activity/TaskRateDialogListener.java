/*
 * Sets up the task dialog's rate field each time the dialog is shown, so the field follows the
 * project's current billing method.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;
import android.view.View;

import com.evvivel.android.R;
import com.evvivel.android.util.CurrencyUtils;
import com.evvivel.android.view.PrefixSuffixEditText;

class TaskRateDialogListener implements DialogInterface.OnShowListener {
    final ProjectEditActivity activity;

    TaskRateDialogListener(ProjectEditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onShow(DialogInterface dialog) {
        // Only the "task-rate" billing method shows a per-hour rate. Every other method, including
        // a null one, hides the field.
        if ("task-rate".equals(activity.project.getBillMethod())) {
            PrefixSuffixEditText taskRate = (PrefixSuffixEditText) activity.taskDialog.
                    findViewById(R.id.task_rate);
            taskRate.setVisibility(View.VISIBLE);
            // The client's currency is used when a client is set, otherwise the account's. Its
            // symbol fills the symbol_per_hour string to form the field's suffix.
            String currencyCode = activity.client != null ?
                    activity.client.getCurrencyCode() :
                    activity.getAccount().getCurrencyCode();
            taskRate.setSuffix(
                    activity.getString(
                            R.string.symbol_per_hour,
                            CurrencyUtils.getCurrencySymbol(currencyCode)
                    )
            );
        } else {
            activity.taskDialog.findViewById(R.id.task_rate).setVisibility(View.GONE);
        }
    }
}
