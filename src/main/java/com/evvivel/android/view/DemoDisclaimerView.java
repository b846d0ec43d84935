/*
 * Disclaimer banner with text, a skip button and a tab; slideOut moves it along Y or X, depending
 * on direction, until only SLIDE_MARGIN of it is left showing. slideOut needs a positive
 * slideDistance, which this class never computes itself, and until one is set a request is only
 * recorded in slideOutPending. The skip button opens a confirmation dialog whose button handlers
 * receive this view.
 */
package com.evvivel.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivel.android.R;

public class DemoDisclaimerView extends RelativeLayout implements View.OnClickListener
{
   public enum Orientation {
      Landscape,
      Portrait
   };

   private String disclaimerText;
   /**
    * Distance in pixels left showing after slideOut; for example, a slideDistance of 120 moves the
    * view by 100.
    */
   private static int SLIDE_MARGIN = 20;

   protected Orientation direction = Orientation.Portrait;
   protected boolean slideOutPending = false;
   OnClickListener skipClickListener;
   TextView disclaimerTextView;
   Button skipButton;
   /**
    * Zero until assigned; slideOut treats zero or less as not yet measured.
    */
   int slideDistance;

   public DemoDisclaimerView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      String inflater = Context.LAYOUT_INFLATER_SERVICE;
      LayoutInflater li = (LayoutInflater) context.getSystemService(inflater);
      li.inflate(R.layout.demo_disclaimer_view, this);

      disclaimerTextView = (TextView) findViewById(R.id.disclaimer_text);

      skipButton = (Button) findViewById(R.id.demo_skip);
      skipButton.setOnClickListener(this);

      LinearLayout disclaimerBar = (LinearLayout) findViewById(R.id.disclaimer_bar);

      ViewTreeObserver observer = getViewTreeObserver();
      // A dead observer cannot take listeners, so the layout listener is added only while the
      // observer is alive.
      if(observer.isAlive()) {
         observer.addOnGlobalLayoutListener(new DisclaimerLayoutListener(this, disclaimerBar));
      }

      TextView demoTab = (TextView) findViewById(R.id.demo_tab);
      demoTab.setOnClickListener(new DisclaimerOkClickListener(this));

      applyAttributes(context, attrs);
   }

   public void slideOut()
   {
      if(slideDistance <= 0) {
         slideOutPending = true;
         return;
      }

      if(direction == Orientation.Portrait) {
         // In portrait a positive value moves the view down, and in landscape it moves it right;
         // slideIn returns both to 0.
         animate().translationY(slideDistance - SLIDE_MARGIN);
      }
      else {
         animate().translationX(slideDistance - SLIDE_MARGIN);
      }
   }

   public String getDiscaimerText()
   {
      return disclaimerText;
   }

   @Override
   public void onClick(View v)
   {
      MessageDialog exitDemoDialog = new MessageDialog(getContext());
      exitDemoDialog.setTitle(R.string.exit_demo);
      exitDemoDialog.setMessage(getContext().getString(R.string.demo_confirmation_alert));
      exitDemoDialog.setPositiveButton(getContext().getString(R.string.positive), new DisclaimerConfirmClickListener(this));
      exitDemoDialog.setNegativeButton(getContext().getString(R.string.negative),  new DisclaimerDismissClickListener(this));
      exitDemoDialog.show();
   }

   public void setDirection(Orientation direction)
   {
      this.direction = direction;
   }

   public void setDisclaimerText(String text)
   {
      // Null text, or a missing text view, leaves both the shown text and getDiscaimerText
      // unchanged.
      if(text != null && disclaimerTextView != null) {
         this.disclaimerTextView.setText(text);
         this.disclaimerText = text;
      }
   }

   public void setOnSkipClickListener(OnClickListener listener)
   {
      skipClickListener = listener;
   }
   private void applyAttributes(Context context, AttributeSet attrs)
   {
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DemoDisclaimerView);
      // Index 0 of R.styleable.DemoDisclaimerView is taken as the text; a missing attribute gives
      // null, which setDisclaimerText ignores.
      setDisclaimerText(a.getString(0));
      a.recycle();
   }

   public void slideIn()
   {
      if(direction == Orientation.Portrait) {
         animate().translationY(0);
      }
      else {
         animate().translationX(0);
      }
   }
}
