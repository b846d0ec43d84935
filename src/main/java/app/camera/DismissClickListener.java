package app.camera;

import android.content.DialogInterface;

// implementation of the interface that defines the onClick action to be invoked
final class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Closes the dialog whichever button was pressed; the button index is ignored.
        dialogInterface.dismiss();
    }
}
