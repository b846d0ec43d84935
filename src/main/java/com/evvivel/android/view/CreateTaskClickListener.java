/*
 * Handles the create button of the task dialog. It first validates the name field and stops if
 * validation fails. Otherwise it builds a Task from the name, description and rate fields, saves
 * it through the content resolver, tells the dialog's listener if one is set, clears the fields
 * and dismisses the dialog.
 */
package com.evvivel.android.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.EditText;

import com.evvivel.android.R;
import com.evvivel.android.model.Task;
import com.evvivel.android.util.FieldValidator;

import java.math.BigDecimal;

class CreateTaskClickListener implements DialogInterface.OnClickListener {
	final CreateTaskDialog dialog;
	final Drawable icon;
	final Context context;
	
	CreateTaskClickListener(CreateTaskDialog dialog, Drawable icon, Context context) {
		this.dialog = dialog;
		this.icon = icon;
		this.context = context;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		EditText nameField = (EditText) this.dialog.findViewById(R.id.name);
		EditText descriptionField = (EditText) this.dialog.findViewById(R.id.description);
		PrefixSuffixEditText rateField = (PrefixSuffixEditText) this.dialog.findViewById(R.id.task_rate);

		// The validator is created on the first click and stored on the dialog, so later clicks
		// reuse the same instance.
		if (this.dialog.errorValidator == null) {
			this.dialog.errorValidator = new FieldValidator(nameField, icon, context.getString(R.string.create_task_error));
		}

		if (!this.dialog.errorValidator.validate()) {
			this.dialog.errorValidator.focus();
			// Returning here means dismiss() is never reached for input that fails validation.
			return;
		}

		Task task = new Task();

		BigDecimal rate = rateField.getAmount();

		task.setName(nameField.getText().toString());
		task.setDescription(descriptionField.getText().toString());
		task.setRate(rate);

		// The task is saved before the listener is notified, so the listener receives the task
		// after it has been stored.
		task.save(context.getContentResolver());

		if (this.dialog.taskCreatedListener != null) {
			this.dialog.taskCreatedListener.onTaskCreated(task);
		}

		// The fields are cleared after saving, so these views start blank the next time they are
		// shown.
		nameField.setText("");
		descriptionField.setText("");
		rateField.setText("");

		dialog.dismiss();
	}
}
