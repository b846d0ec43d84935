/*
 * NumberPicker formatter that zero-pads to at least two digits, so 7 shows as 07 while 123 stays
 * 123.
 */
package com.evvivel.android.view;

import android.widget.NumberPicker;

class TwoDigitFormatter implements NumberPicker.Formatter
{
   final ExpirationDateDialogFragment fragment;

   TwoDigitFormatter(ExpirationDateDialogFragment expirationDateDialogFragment)
   {
      fragment = expirationDateDialogFragment;
   }

   @Override
   public String format(int value)
   {
      return String.format("%02d", value);
   }
}
