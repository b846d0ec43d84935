/*
 * Dialog button handler that cancels the dialog of the ExpirationDateDialogFragment it was built
 * with; the button index it receives is ignored.
 */
package com.evvivel.android.view;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener
{
   final ExpirationDateDialogFragment fragment;

   CancelClickListener(ExpirationDateDialogFragment expirationDateDialogFragment)
   {
      fragment = expirationDateDialogFragment;
   }

   @Override
   public void onClick(DialogInterface dialogInterface, int i)
   {
      fragment.getDialog().cancel();
   }
}
