/*
 * Checkbox row whose title and description come from XML attributes; clicks on its checkbox are
 * passed to an OnClickCheckBoxListener, with the whole row given as the view. Inflation and view
 * lookup happen in applyAttributes, called once from the constructor, and every other method
 * relies on the views found there.
 */
package com.evvivel.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivel.android.R;

/**
 * A view for the billing method rows.
 *
 */
public class BillingMethodRowView extends LinearLayout implements View.OnClickListener
{
   public interface OnClickCheckBoxListener {
      public void onClickCheckBox(View v);
   }

   private String description;
   private String title;
   private TextView nameView;
   private TextView descriptionView;
   /**
    * Package-private; a BillingMethodCheckedListener built with this row also watches its checked
    * state.
    */
   CheckBox checkBox;
   private Context context;
   private OnClickCheckBoxListener clickListener;
   public BillingMethodRowView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      this.context = context;
      applyAttributes(attrs);
   }

   @Override
   public void onClick(View v)
   {
      // Passes the row rather than the checkbox. A listener must be set before the checkbox is
      // clicked, because clickListener is called without a null check.
      clickListener.onClickCheckBox(this);
   }


   public void setChecked(boolean isChecked)
   {
      if(checkBox.isChecked() != isChecked) {
         checkBox.setChecked(isChecked);
      }
   }

   public void setOnClickCheckBoxListener(OnClickCheckBoxListener listener)
   {
      clickListener = listener;
   }

   private void applyAttributes(AttributeSet attrs)
   {
      String inflater = Context.LAYOUT_INFLATER_SERVICE;
      LayoutInflater li = (LayoutInflater) context.getSystemService(inflater);
      li.inflate(R.layout.billing_method_row, this);

      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BillingMethodRowView);
      // Index 1 is the title and index 0 is the description. This depends on the attribute order
      // in R.styleable.BillingMethodRowView.
      title = a.getString(1);
      description = a.getString(0);
      a.recycle();

      nameView = (TextView) findViewById(R.id.name);
      descriptionView = (TextView) findViewById(R.id.description);
      checkBox = (CheckBox) findViewById(R.id.checkbox);
      checkBox.setOnClickListener(this);
      nameView.setText(title);
      descriptionView.setText(description);
      // Checked-state changes, including those made through setChecked, go to
      // BillingMethodCheckedListener, apart from the click path handled by onClick.
      checkBox.setOnCheckedChangeListener(new BillingMethodCheckedListener(this));
   }

   public boolean isChecked() {
      return checkBox.isChecked();
   }

}
