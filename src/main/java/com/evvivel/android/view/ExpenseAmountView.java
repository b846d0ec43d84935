/*
 * Expense amount panel with a currency-prefixed amount field, a receipt button and a taxes row.
 * Clicks on the button and the row are routed through onClick to two separate
 * ExpenseActionListener slots. The currency symbol comes from the session's currency code once, at
 * construction. Text watchers and editor actions are attached straight to the amount field, and
 * getExpenseAmount parses whatever text it currently holds.
 */
package com.evvivel.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.util.CurrencyUtils;
import com.evvivel.android.util.FreshLog;

import java.math.BigDecimal;

public class ExpenseAmountView extends LinearLayout implements View.OnClickListener
{
   private PrefixSuffixEditText amountEditText;
   /**
    * Two separate slots of the same interface: onClick calls only onTaxesClicked on taxesListener
    * and only onAttachReceipt on receiptListener.
    */
   private ExpenseActionListener taxesListener;
   private ExpenseActionListener receiptListener;
   /**
    * Loaded once in the constructor, while the no-receipt label is read from resources on each
    * setHasReceipt call.
    */
   private String receiptLabel;
   private TextView cameraButton;
   private TextView taxesLabel;
   private static final String TAG = FreshLog.tagFor(ExpenseAmountView.class);

   public ExpenseAmountView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      String inflater = Context.LAYOUT_INFLATER_SERVICE;
      LayoutInflater li = (LayoutInflater) context.getSystemService(inflater);
      li.inflate(R.layout.expense_amount_panel, this);
      String currencyCode = EvviVelApplication.getInstance().getSession().getCurrencyCode();
      cameraButton = (TextView) findViewById(R.id.launch_camera);
      receiptLabel = getResources().getString(R.string.update_receipt);

      amountEditText = (PrefixSuffixEditText) findViewById(R.id.expense_amount);
      amountEditText.setPrefix(CurrencyUtils.getCurrencySymbol(currencyCode));
      LinearLayout tax = (LinearLayout) findViewById(R.id.include_taxes);
      taxesLabel = (TextView) tax.findViewById(R.id.taxes_label);
      cameraButton.setOnClickListener(this);
      tax.setOnClickListener(this);
      // setCustomSelectionActionModeCallback exists only from Honeycomb on, so the callback is
      // installed only above Gingerbread MR1.
      if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
      {
         installActionModeCallback();
      }
   }

   private void notifyTaxesClicked()
   {
      if(taxesListener != null) {
         taxesListener.onTaxesClicked();
      }
      else {
         FreshLog.logWarning(TAG, "No OnClickTaxesListener was available to receive onClickTaxes event");
      }
   }

   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   private void installActionModeCallback()
   {
      amountEditText.setCustomSelectionActionModeCallback(new AmountActionModeCallback(this));
   }

   /**
    * An empty field gives BigDecimal.ZERO without any parsing. Any other text, including spaces or
    * a lone symbol, is passed to CurrencyUtils.parseCurrency, and that method decides the result.
    */
   public BigDecimal getExpenseAmount()
   {
      String currentValue = amountEditText.getText().toString();
      return "".equals(currentValue) ? BigDecimal.ZERO : CurrencyUtils.parseCurrency(currentValue);
   }

   @Override
   public void onClick(View v)
   {
      int id = v.getId();
      switch(id)
      {
         // receiptListener is called without a null check, so it must be set before the camera
         // button can be clicked.
         case R.id.launch_camera:
            receiptListener.onAttachReceipt();
            break;
         // Matches the include_taxes row's id, because the click listener sits on the row itself,
         // not on its label.
         case R.id.include_taxes:
            notifyTaxesClicked();
            break;
      }
   }

   public void setExpenseAmount(String amount)
   {
      amountEditText.setText(amount);
   }

   /**
    * Changes the top drawable and the label together, so the icon always matches the text.
    */
   public void setHasReceipt(boolean hasReceipt)
   {
      if(hasReceipt) {
         cameraButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_receipt_black, 0, 0);
         cameraButton.setText(receiptLabel);
      }
      else {
         cameraButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_camera_black, 0, 0);
         cameraButton.setText(getResources().getString(R.string.attach_receipt));
      }
   }

   public void setOnClickAttachOrUpdateReceiptListener(ExpenseActionListener listener)
   {
      receiptListener = listener;
   }

   public void setOnClickTaxesListener(ExpenseActionListener listener)
   {
      taxesListener = listener;
   }

   public void setOnEditorActionListener(TextView.OnEditorActionListener listener)
   {
      amountEditText.setOnEditorActionListener(listener);
   }

   /**
    * addTextChangedListener adds a watcher rather than replacing one, so each call adds another
    * watcher.
    */
   public void setOnExpenseAmountChangedListener(TextWatcher watcher)
   {
      amountEditText.addTextChangedListener(watcher);
   }

   public void setTaxesLabel(String label)
   {
      taxesLabel.setText(label);
   }

   public interface ExpenseActionListener {
      public void onTaxesClicked();
      public void onAttachReceipt();
   }
}
