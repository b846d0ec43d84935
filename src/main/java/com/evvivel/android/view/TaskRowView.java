/*
 * Shows one row of a project's task list. It inflates task_row, shows the task's name and, for
 * task-rate billing, its rate. Clicks on the remove button and on the row container go through two
 * helper listeners to a TaskRowListener. Those helpers read the package-private listener and task
 * fields at click time, so setTaskRowViewListener can be called after construction.
 */
package com.evvivel.android.view;

import android.content.ContentResolver;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.model.Project;
import com.evvivel.android.model.Task;
import com.evvivel.android.util.CurrencyUtils;

public class TaskRowView extends LinearLayout {

    private Context context;
    private Project project;
    TaskRowListener listener;
    Task task;
    private TextView rateText;
  
    public TaskRowView(Context context, Task task, Project project) {
        super(context);
        this.context = context;
        this.task = task;
        this.project = project;
    
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.task_row, this);
    
        ImageButton button = (ImageButton) this.findViewById(R.id.remove_task_button);
        button.setOnClickListener(new RemoveTaskClickListener(this));
    
        TextView nameText =  (TextView) this.findViewById(R.id.task_name_text);
        nameText.setText(task.getName());
    
        rateText = (TextView) this.findViewById(R.id.task_rate_text);
        // The rate field is first filled from the project's billing method; updateField can
        // refresh it when the method changes.
        updateField(this.project.getBillMethod());
    
        LinearLayout row = (LinearLayout) this.findViewById(R.id.row_container);
        row.setOnClickListener(new RowClickListener(this));
    }
  
    public void setTaskRowViewListener(TaskRowListener listener) {
        this.listener = listener;
    }
  
    public void updateField(String billMethod) {
        // Only the exact string "task-rate" shows a rate. Any other method, including null, blanks
        // the text.
        if ("task-rate".equals(billMethod)) {
            ContentResolver contentResolver = context.getContentResolver();
            rateText.setText(CurrencyUtils.formatCurrency(this.project.getTaskRate(contentResolver, this.task)));
        } else {
            rateText.setText("");
        }
    }

    /**
     * Callers implement this interface to receive both row actions, each with the row view and its
     * task.
     */
    public interface TaskRowListener {
        public abstract void onRemoveTask(TaskRowView row, Task task);
        public abstract void onRowClick(TaskRowView row, Task task);
    }
}
