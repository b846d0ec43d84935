/*
 * Builds the new-task dialog: a title, a content layout, a cancel button and a create button. The
 * fields holding the listener and the validator are package-visible because
 * CreateTaskClickListener reads both of them and sets the validator.
 */
package com.evvivel.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evvivel.android.R;
import com.evvivel.android.model.Task;
import com.evvivel.android.util.FieldValidator;

public class CreateTaskDialog extends MessageDialog {
	/**
	 * Stays null until a listener is set; the create handler checks for null before calling it.
	 */
	OnTaskCreatedListener taskCreatedListener;
	FieldValidator errorValidator;
	
	public CreateTaskDialog(Context context) {
		super(context, R.style.CustomTitleDialog);

		setTitle(R.string.create_new_task);
		setContentView(R.layout.task_create_dialog);
		setNegativeButton(context.getString(R.string.cancel), new CancelTaskClickListener(this));
		
		Drawable d = context.getResources().getDrawable(R.drawable.ic_exclamation_red);
		// A Drawable draws at zero size until its bounds are set; here the width comes from the
		// intrinsic width and the height from the minimum height.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getMinimumHeight());
		
		setPositiveButton(context.getString(R.string.create_task), new CreateTaskClickListener(this, d, context));
	}

	public void setTaskCreatedListener(OnTaskCreatedListener taskCreatedListener) {
		this.taskCreatedListener = taskCreatedListener;
	}

	public interface OnTaskCreatedListener {
		public void onTaskCreated(Task task);
	}
}
