/*
 * Shows a sample invoice line as a task label and a time-entry line built from placeholder
 * strings. Description items are switched on or off one at a time with setItemVisible, or all at
 * once from a map with applyPreviewMode. Each change rebuilds the entry text as bracketed project
 * and date followed by staff and notes, leaving out empty parts. Item state persists in fields
 * between calls, so the result depends on the order items are applied.
 */
package com.evvivel.android.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.model.SystemSettings;

import java.util.HashMap;

public class InvoicePreviewView extends LinearLayout {
    private LinearLayout container;
    private TextView taskTextView;
    private TextView timeEntryTextView;

    private String projectText;
    private String teamMemberText;
    private String dateText;
    private String notesText;

    /**
     * Field initialisers run in order after the parent constructor and before the constructor
     * body. So getResources works here, and taskLabel below can use previewTaskGeneric.
     */
    private final String previewProject = getResources().getString(R.string.preview_project);
    private final String previewStaff = getResources().getString(R.string.preview_staff);
    private final String previewNotes = getResources().getString(R.string.preview_notes);
    private final String previewDate = getResources().getString(R.string.preview_date);
    private final String previewDateRange = getResources().getString(R.string.preview_date_range);
    private final String previewTaskSpecific = getResources().getString(R.string.preview_task_specific);
    private final String previewTaskGeneric = getResources().getString(R.string.preview_task_generic);
    private final String previewSingleTask = getResources().getString(R.string.preview_single_task);
    private final String previewSingleNotes = getResources().getString(R.string.preview_single_notes);
    private String taskLabel = previewTaskGeneric;

    public InvoicePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);

        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(inflater);
        container = (LinearLayout)layoutInflater.inflate(R.layout.invoice_preview, this);
        taskTextView = (TextView) findViewById(R.id.task_text_view);
        taskTextView.setText(previewTaskGeneric);
        timeEntryTextView = (TextView) findViewById(R.id.time_entry_text_view);
    }

    /**
     * Sets one preview field to its placeholder when visible, or to null when hidden, then adjusts
     * the colon after the staff text.
     */
    private void applyItem(final String previewMode,
                           SystemSettings.DescriptionItem item,
                           boolean visible) {
        switch (item) {
            case TASK_NAME:
                taskLabel = visible ? previewTaskSpecific : previewTaskGeneric;
                break;
            case TEAM_MEMBER:
                teamMemberText = visible ? previewStaff : null;
                break;
            case NOTES:
                notesText = visible ? previewNotes : null;
                break;
            case ENTRY_DATE:
                // ENTRY_DATE and DATE_RANGE share dateText. When hidden, line mode keeps whatever
                // date is already there, and other modes clear it.
                dateText = visible ? previewDate :
                        "line".equals(previewMode) ? (dateText != null ? dateText : null) : null;
                break;
            case DATE_RANGE:
                // When hidden, detailed mode keeps any date already set, and other modes clear it.
                dateText = visible ? previewDateRange :
                        "detailed".equals(previewMode) ? (dateText != null) ? dateText : null : null;
                break;
            case PROJECT:
                projectText = visible ? previewProject : null;
                break;
        }

        // After a visible item, staff gets a trailing colon when notes are shown. Once notes are
        // hidden, the plain staff text returns.
        if (teamMemberText != null && visible) {
            teamMemberText = notesText != null ? previewStaff + ":" : previewStaff;
        } else if (notesText == null && teamMemberText != null){
            teamMemberText = previewStaff;
        }
    }

    public void setItemVisible(final String previewMode,
                               SystemSettings.DescriptionItem item,
                               boolean visible) {
        if (item != null) {
            applyItem(previewMode, item, visible);
            updateText();
        }
    }

    public String getTaskText() {
        return taskTextView.getText().toString();
    }

    public String getTimeEntryText() {
        return timeEntryTextView.getText().toString();
    }

    /**
     * With a map, only detailed and line modes apply its entries, and the texts are rebuilt once.
     * With no map, detailed and line show the generic task and an empty entry line, single shows
     * its fixed texts, and other modes change nothing. The stored fields are not reset.
     */
    public void applyPreviewMode(final String descriptionMode,
                                 HashMap<SystemSettings.DescriptionItem, Boolean> flags) {
        if (flags != null) {
            if ("detailed".equals(descriptionMode) ||
                    "line".equals(descriptionMode)) {
                // HashMap order is unspecified. So when ENTRY_DATE and DATE_RANGE are both
                // present, which one decides the date can vary.
                for (SystemSettings.DescriptionItem item : flags.keySet()) {
                    applyItem(descriptionMode, item, flags.get(item));
                }
                updateText();
            }
        } else if (descriptionMode != null) {
            if ("detailed".equals(descriptionMode) || "line".equals(descriptionMode)) {
                taskTextView.setText(previewTaskGeneric);
                timeEntryTextView.setText(null);
            } else if ("single".equals(descriptionMode)) {
                taskTextView.setText(previewSingleTask);
                timeEntryTextView.setText(previewSingleNotes);
            }
        }
    }

    /**
     * With project P, date D, staff S and notes N all shown, this gives "[P D] S: N". With only
     * staff shown it gives "S", because the trim removes the leading space.
     */
    private void updateText() {
        String entryText = formatBracketed(projectText, dateText) +
                formatField(teamMemberText) +
                formatField(notesText);
        taskTextView.setText(taskLabel);
        timeEntryTextView.setText(entryText.trim());
    }

    /**
     * Prefixes one space so fields join with single spaces. Null or empty input adds nothing.
     */
    private String formatField(String field) {
        return TextUtils.isEmpty(field) ? "" : " " + field;
    }

    /**
     * Gives "[P D]" with both, "[D]" with only a date, "[P]" with only a project, and an empty
     * string with neither.
     */
    private String formatBracketed(String field1, String field2) {
        if (TextUtils.isEmpty(field1) && TextUtils.isEmpty(field2)) {
            return "";
        } else if (TextUtils.isEmpty(field1)) {
            return "[" + field2 + "]";
        } else {
            return "[" + field1 + formatField(field2) + "]";
        }
    }
}
