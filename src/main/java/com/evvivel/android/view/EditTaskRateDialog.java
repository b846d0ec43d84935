/*
 * Dialog that reads a task's current rate from the Project and shows it rounded to cents, with a
 * per-hour currency suffix. On saveRate it writes the typed amount back through the content
 * resolver and tells the RateSavedListener. onCreate builds the buttons and content, so
 * rateEditText is null until the dialog has been created. show opens the keyboard once the dialog
 * is on screen.
 */
package com.evvivel.android.view;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.model.Project;
import com.evvivel.android.model.Task;
import com.evvivel.android.util.AppUtils;
import com.evvivel.android.util.CurrencyUtils;
import com.evvivel.android.util.MoneyFormatter;

import java.math.BigDecimal;

/**
 *  Dialog for setting a custom task rate.
 */
public class EditTaskRateDialog extends MessageDialog
{
   private Task task;
   private Project taskRateStore;
   private PrefixSuffixEditText rateEditText;
   private RateSavedListener rateListener;

   public EditTaskRateDialog(Context context, Task task, Project taskRateStore)
   {
      super(context, R.style.CustomTitleDialog);
      this.task = task;
      this.taskRateStore = taskRateStore;
   }

   public interface RateSavedListener {
      public void onRateSaved(Task task);
   }

   /**
    * Hides the keyboard first, then stores the amount; the listener is told only after setTaskRate
    * returns.
    */
   final void saveRate()
   {
      AppUtils.hideKeyboard(getContext(), rateEditText);
      taskRateStore.setTaskRate(getContext().getContentResolver(), task, rateEditText.getAmount());

      if(rateListener != null) {
         rateListener.onRateSaved(task);
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      setTitle(R.string.edit_task_rate);
      setPositiveButton(getContext().getString(R.string.set_rate), new DisclaimerDialogConfirmListener(this));
      setNegativeButton(getContext().getString(R.string.cancel), new DisclaimerDialogDismissListener(this));
      super.onCreate(savedInstanceState);
      setContentView(R.layout.edit_task_rate);

      String currencyCode = taskRateStore.getClientName(getContext().getContentResolver());

      rateEditText = (PrefixSuffixEditText) findViewById(R.id.task_rate);
      rateEditText.setSuffix(getContext().getString(R.string.symbol_per_hour, CurrencyUtils.getCurrencySymbol(currencyCode)));
      BigDecimal rate = taskRateStore.getTaskRate(getContext().getContentResolver(), task);
      // Calling toPlainString after roundToCents keeps exponent notation out of the field.
      rateEditText.setText(MoneyFormatter.roundToCents(rate).toPlainString());
      ((TextView)findViewById(R.id.description)).setText(getContext().getString(R.string.set_your_task_rate, task.getName()));
   }

   @Override
   public void show()
   {
      super.show();
      // Runs after super.show, which creates the dialog and sets rateEditText, so the field exists
      // when the keyboard is requested.
      AppUtils.showKeyboard(getContext(), rateEditText);
   }

   public void setRateListener(RateSavedListener listener)
   {
      rateListener = listener;
   }
}
