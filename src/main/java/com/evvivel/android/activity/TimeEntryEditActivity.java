/*
 * Edits one time entry: either a saved entry loaded by id, or a new one whose draft lives in the
 * session's PersistentTimer. onCreate binds the views, loads or builds the entry, then fills the
 * views. After that, clicks, picker results and timer ticks keep the hours/minutes/seconds fields
 * and the entry in step. For a new entry each change is also copied into the timer, and tick
 * events arrive only between onResume and onPause. Saving checks project and task, turns the three
 * time fields into decimal hours, stores the entry, returns its id to the caller and, for a new
 * entry, clears the timer.
 */
package com.evvivel.android.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.TaskStackBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.evvivel.android.R;
import com.evvivel.android.model.Project;
import com.evvivel.android.model.Task;
import com.evvivel.android.model.TimeEntry;
import com.evvivel.android.util.DateUtils;
import com.evvivel.android.view.FreshTextView;
import com.evvivel.android.view.TimerControl;
import com.evvivel.android.view.TimerView;
import com.squareup.otto.Subscribe;
import app.timer.PersistentTimer;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Date;

/**
 * Implementing the radial picker's OnTimeSetListener lets onTimeSet receive the time chosen in the
 * dialog opened by onClickEdit.
 */
public class TimeEntryEditActivity extends BaseActivity implements com.codetroopers.betterpickers.hmspicker.c_2,
        RadialTimePickerDialogFragment.OnTimeSetListener {

    /**
     * Divisor for converting minutes and seconds to hours in getTotalHours, and back again in
     * setTimeFromDecimal.
     */
    private static final BigDecimal SIXTY = BigDecimal.valueOf(60);

    protected TextView projectAndTaskText;
    private TimerView timerView;
    private TimerControl timerControl;
    View toolTip;
    private TextView editButton;
    private TextView resetButton;

    /**
     * Set only in loadEntry, and true when an id came from either intent extra. It decides
     * throughout whether the timer is read, updated and listened to.
     */
    private boolean existingEntry;

    TextView dateText;

    private TextView notesText;

    /**
     * Null until loadEntry runs in onCreate; the other methods assume it has been set by then.
     */
    protected TimeEntry timeEntry = null;

    /**
     * Session-wide timer holding a new entry's running duration, note, date, project and task, so
     * the draft outlives this screen.
     */
    final PersistentTimer getTimerController() {
        return getSession().getTimer();
    }

    /**
     * Duration currently shown. Ticks, the time picker and setTimeFromDecimal write these fields,
     * and getTotalHours reads them when saving.
     */
    private int hours;
    private int minutes;
    private int seconds;

    /**
     * Only fades when visible, so calls from onClickEdit and onClickTimerControlButton after the
     * first one do nothing.
     */
    private void hideToolTip() {
        if (toolTip.getVisibility() == View.VISIBLE) {
            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setDuration(200);
            toolTip.setAnimation(fadeOut);
            toolTip.setVisibility(View.GONE);
        }
    }

    private void setupActionBar() {
        ActionBar ab = getActionBar();
        ab.setIcon(R.drawable.evvivel_leaf);
        ab.setTitle(R.string.timer);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The id comes first from the "id" extra, then from the sync-error entity id; -1 from both
     * means a new entry. For example, an intent with only sync_error_entity_id 42 loads entry 42
     * as an existing entry. A new entry given extra_project_id takes that project and opens the
     * task picker at once; otherwise project and task are copied from the timer.
     */
    private void loadEntry() {
        int entryId = getIntent().getIntExtra("id", -1);
        if (entryId == -1) {
            entryId = getSavedEntryId();
        }
        if (entryId != -1) {
            timeEntry = TimeEntry.findById(getContentResolver(), entryId);
            existingEntry = true;

        } else {
            timeEntry = new TimeEntry(getSession().getStaff().getId());
            timeEntry.setNotes(getTimerController().getNote());
            timeEntry.setDate(new Date(getTimerController().getEntryDate()));
            int projectId = getIntent().getIntExtra("extra_project_id", -1);
            if (projectId != -1) {
                timeEntry.setProjectId(projectId);
                openTaskPicker(projectId, false);
            } else {
                timeEntry.setProjectId(getTimerController().getProjectId());
                timeEntry.setTaskId(getTimerController().getTaskId());
            }
        }
        // The setters above mark the entry dirty, so the flag is cleared to keep loading from
        // counting as a user edit.
        getEditState().setDirty(false);
        // Runs before populateViews, so the error is set on projectAndTaskText as soon as the
        // screen appears.
        if (shouldValidate()) {
            validateProjectAndTask();
        }
    }

    /**
     * The entry that a sync error opened this screen for, or -1.
     */
    private int getSavedEntryId() {
        return getIntent().getIntExtra("sync_error_entity_id", -1);
    }

    /**
     * Opened for a sync error, the entry is checked at once.
     */
    private boolean shouldValidate() {
        return getIntent().hasExtra("sync_error_code");
    }

    private TimeEntry getEditState() {
        return timeEntry;
    }

    final boolean isExistingEntry() {
        return existingEntry;
    }

    /**
     * Existing entries go through confirmDiscardChanges. New entries just finish because the timer
     * keeps the draft. When started by the timer action, the parent stack is started first so that
     * leaving returns into the app.
     */
    protected void handleBackNavigation() {
        if (isExistingEntry()) {
            confirmDiscardChanges();
        } else {
            final boolean fromLauncher = isTimerAction();
            if (fromLauncher) {
                TaskStackBuilder.create(this)
                    .addParentStack(this)
                    .startActivities();
            }
            this.finish();
        }
    }


    /**
     * Validation comes first, so an entry without a valid project and task is never stored. For a
     * new entry, tick events are unregistered before the timer is cleared, so this screen stops
     * receiving its ticks. The caller gets the id returned by save.
     */
    private void saveEntry() {
        if (!validateProjectAndTask()) {
            return;
        }
        timeEntry.setHours(getTotalHours());
        int id = timeEntry.save(getContentResolver());
        if (!isExistingEntry()) {
            unregisterTimerEvents();
            getTimerController().clearAll();
        }
        Intent result = new Intent();
        result.putExtra("id", id);
        setResult(RESULT_OK, result);
        Toast.makeText(this, R.string.time_entry_saved, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Shows blank text when either id is null, -1, or not found. Only when both resolve does a new
     * entry push them into the timer, so picker results from onActivityResult reach the timer
     * through here.
     */
    private void updateProjectAndTaskText() {
        if (timeEntry.getProjectId() == null || timeEntry.getTaskId() == null
                || timeEntry.getProjectId() == -1 || timeEntry.getTaskId() == -1) {
            projectAndTaskText.setText(null);
        } else {
            Project project = Project.findById(getContentResolver(), timeEntry.getProjectId());
            Task task = Task.queryById(getContentResolver(), timeEntry.getTaskId());
            if (project == null || task == null) {
                projectAndTaskText.setText(null);
            } else {
                if (!isExistingEntry()) {
                    getTimerController().setProject(timeEntry.getProjectId(), timeEntry.getTaskId());
                }
                String projectName = project.getName();
                String taskName = task.getName();

                projectAndTaskText.setText(getString(R.string.project_and_task_format_string, projectName, taskName));
            }
        }
    }

    private boolean isTimerAction() {
        final String action = getIntent().getAction();
        return "com.evvivel.android.action.TIMER".equals(action);
    }

    /**
     * Fails in two cases: a project id is set but no project is found, or either id is null or -1.
     * Both cases show the same message and mark projectAndTaskText with errorIcon.
     */
    private boolean validateProjectAndTask() {
        if (timeEntry.getProjectId() != null && timeEntry.getProjectId() != -1
                && Project.findById(getContentResolver(), timeEntry.getProjectId()) == null) {
            projectAndTaskText.setError(getString(R.string.project_and_task_are_required), errorIcon);
            showError(getString(R.string.project_and_task_are_required));
            return false;
        } else if (timeEntry.getProjectId() == null || timeEntry.getProjectId() == -1
                || timeEntry.getTaskId() == null || timeEntry.getTaskId() == -1) {
            showError(getString(R.string.project_and_task_are_required));
            projectAndTaskText.setError(getString(R.string.project_and_task_are_required), errorIcon);
            return false;
        }
        return true;
    }


    /**
     * Example: 1h 30m 36s gives 1 + 30/60 + 36/3600 = 1 + 0.5 + 0.01 = 1.51. DECIMAL64 keeps 16
     * significant digits, so 20 minutes becomes 0.3333333333333333.
     */
    protected BigDecimal getTotalHours() {
        return BigDecimal.valueOf(hours).
                add(BigDecimal.valueOf(minutes).divide(SIXTY, MathContext.DECIMAL64)).
                add(BigDecimal.valueOf(seconds).divide(BigDecimal.valueOf(3600), MathContext.DECIMAL64));
    }

    /**
     * Must run before loadEntry, which may set an error on projectAndTaskText while validating.
     */
    protected void bindViews() {
        timerView = (TimerView) findViewById(R.id.timer_view);
        timerControl = (TimerControl) findViewById(R.id.timer_control_button);
        toolTip = findViewById(R.id.tool_tip);
        editButton = (TextView) findViewById(R.id.edit);
        resetButton = (TextView) findViewById(R.id.reset);
        projectAndTaskText = (TextView) findViewById(R.id.project_and_task);
        dateText = (TextView) findViewById(R.id.date);
        notesText = (TextView) findViewById(R.id.notes);

        timerView.setOnClickEditListener(new TimeEntryEditTimerListener(this));
    }

    /**
     * Populate our view with values from the {@link TimeEntry} instance
     */
    protected void populateViews() {
        dateText.setText(DateUtils.formatLongDate(timeEntry.getDate()));
        updateProjectAndTaskText();
        notesText.setText(timeEntry.getNotes());

        // Existing entries hide the timer controls and take their duration from the stored decimal
        // hours. New entries get their time from ticks instead, and lose the timer view's edit
        // button.
        if (isExistingEntry()) {
            findViewById(R.id.timer_controls).setVisibility(View.GONE);
            setTimeFromDecimal(timeEntry.getHours());
        } else {
            timerView.removeEditButton();
        }
    }

    /**
     * Request codes: 1 notes, 2 project and task picker, 3 project creation, 4 task picker. A
     * cancelled result leaves the entry untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        int id;
        switch (requestCode) {
            // notes text entry
            case 1:
                timeEntry.setNotes(intent.getStringExtra("text"));
                notesText.setText(timeEntry.getNotes());
                // Keeps the timer's note in step so a new entry's draft keeps the edited text.
                if (!isExistingEntry()) {
                    getTimerController().setNote(timeEntry.getNotes());
                }
                break;
            // project and task picker
            case 2:
                id = intent.getIntExtra("project_id", -1);
                if (id != -1) {
                    timeEntry.setProjectId(id);
                }
                id = intent.getIntExtra("task_id", -1);
                if (id != -1) {
                    timeEntry.setTaskId(id);
                }
                updateProjectAndTaskText();
                break;
            // project creation
            case 3:
                id = intent.getIntExtra("_id", -1);
                if (id != -1) {
                    timeEntry.setProjectId(id);
                }
                // After a project is created, the flow goes on to the task picker in
                // CREATED_PROJECT mode, whose result comes back as request 4.
                openTaskPicker(id, true);
                break;
            // task picker
            case 4:
                id = intent.getIntExtra("_id", -1);
                if (id != -1) {
                    timeEntry.setTaskId(id);
                }
                updateProjectAndTaskText();
                break;
        }
    }


    @Override
    public void onBackPressed() {
        handleBackNavigation();
    }

    public void onClickDatePickerRow(View v) {
        trackClick(v);
        DateUtils.showDatePicker(this, timeEntry.getDate(), new TimeEntryEditDateSetListener(this));
    }

    /**
     * For a new entry this is ignored while the timer runs. The picker starts at the current hours
     * and minutes; seconds are carried over by onTimeSet.
     */
    public void onClickEdit(View v) {
        trackClick(v);
        if (!isExistingEntry()) {
            if (getTimerController().isRunning()) return;
        }
        hideToolTip();
        RadialTimePickerDialogFragment rtpd = new RadialTimePickerDialogFragment();
        rtpd.setOnTimeSetListener(this);
        rtpd.setThemeCustom(R.style.BetterPickersDialogFragment);
        rtpd.d();
        rtpd.setStartTime(hours, minutes);
        rtpd.show(getSupportFragmentManager(), "timePickerDialogFragment");
    }

    public void onClickNotesRow(View v) {
        trackClick(v);
        final Intent intent = new Intent(this, TextEntryActivity.class);
        intent.putExtra("title", getString(R.string.notes));
        intent.putExtra("text", timeEntry.getNotes());
        startActivityForResult(intent, 1);
    }

    /**
     * Clears any earlier error first. A new entry whose staff member has no projects goes to
     * project creation (request 3); otherwise the project picker opens (request 2).
     */
    public void onClickProjectAndTask(View v) {
        trackClick(v);
        projectAndTaskText.setError(null);
        boolean noProjects = Project.countForStaff(getContentResolver(),
                getSession().getStaff().getId()) == 0;
        if (noProjects && !isExistingEntry()) {
            Intent projectCreateIntent = new Intent(this, ProjectCreateActivity.class);
            startActivityForResult(projectCreateIntent, 3);
        } else {
            Intent intent = new Intent(this, TimeEntryProjectPickerActivity.class);
            intent.putExtra("extra_title_res_id", R.string.choose_a_project);
            startActivityForResult(intent, 2);
        }
    }

    public void onClickReset(View v) {
        trackClick(v);
        getTimerController().resetTimer();
    }

    /**
     * Toggles the shared timer. The new state reaches the screen only through onTimerTick.
     */
    public void onClickTimerControlButton(View v) {
        trackClick(v);
        hideToolTip();

        final PersistentTimer controller = getTimerController();
        if (controller.isRunning()) {
            controller.pause();
        } else {
            controller.start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_entry_edit_activity);
        LinearLayout timerPanel = (LinearLayout) findViewById(R.id.timer_panel);
        timerPanel.bringToFront();
        FreshTextView toolTip = (FreshTextView) findViewById(R.id.tool_tip);
        toolTip.bringToFront();
        setupActionBar();
        bindViews();
        loadEntry();
        populateViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_menu, menu);
        final MenuItem saveItem = menu.findItem(R.id.menu_save);
        saveItem.getActionView().setOnClickListener(new TimeEntryEditMenuClickListener(this, saveItem));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        trackClick(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                handleBackNavigation();
                return true;
            case R.id.menu_save:
                saveEntry();
                return true;
        }
        return true;
    }

    @Override
    protected void onPause() {

        super.onPause();
        if (!isExistingEntry()) {
            unregisterTimerEvents();
        }
    }

    /**
     * The tracker's edit mode is set before super.onResume. For a new entry, the screen subscribes
     * to ticks and, on the first run, shows the tooltip 50 ms later. It writes the flag at once
     * with a synchronous commit, so the tooltip appears once per preferences store.
     */
    @Override
    protected void onResume() {
        if (getTracker() != null) {
            getTracker().setEditMode(existingEntry);
        }
        super.onResume();
        if (!isExistingEntry()) {
            registerTimerEvents();
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            if (!sp.getBoolean("timer_first_run_completed", false)) {
                toolTip.postDelayed(new TimeEntryEditFadeInRunnable(this), 50);
                sp.edit().putBoolean("timer_first_run_completed", true).commit();
            }
        }
    }

    /**
     * The edit button's clickable flag records which state the buttons are in. Buttons animate
     * only when the timer switches between running and paused, not on every tick.
     */
    @Subscribe
    public void onTimerTick(PersistentTimer.TickEvent tick) {
        if (tick.isRunning() && editButton.isClickable()) {
            Animation hide = new AlphaAnimation(1, 0);
            hide.setDuration(200);
            editButton.setAnimation(hide);
            resetButton.setAnimation(hide);
            editButton.setVisibility(View.GONE);
            resetButton.setVisibility(View.GONE);
            editButton.setClickable(false);
            resetButton.setClickable(false);
        } else if (!tick.isRunning() && !editButton.isClickable()) {
            Animation show = new AlphaAnimation(0, 1);
            show.setDuration(200);
            editButton.setAnimation(show);
            resetButton.setAnimation(show);
            editButton.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.VISIBLE);
            editButton.setClickable(true);
            resetButton.setClickable(true);
        }

        // The tick's hours, minutes and seconds replace the fields, so a later getTotalHours or
        // time-picker edit starts from the timer's value.
        timerControl.setIsRunning(tick.isRunning());
        timerControl.setSeconds(tick.getSeconds());

        hours = tick.getHours();
        minutes = tick.getMinutes();
        seconds = tick.getSeconds();

        timerView.setTime(hours, minutes, seconds);
    }

    /**
     * New entries report no unsaved changes because their draft is already held by the timer.
     */
    @Override
    protected boolean hasUnsavedChanges() {
        if (isExistingEntry()) {
            return timeEntry.isChanged();
        }
        return false;
    }

    /**
     * entry_state tells the task picker whether the project was just created or chosen. The result
     * returns as request code 4.
     */
    private void openTaskPicker(int id, boolean createdProject) {
        Intent taskPickerIntent = new Intent(this, TaskPickerActivity.class);
        taskPickerIntent.putExtra("project_id", id);
        if (createdProject) {
            taskPickerIntent.putExtra("entry_state", TaskPickerActivity.EntryState.CREATED_PROJECT.name());
        } else {
            taskPickerIntent.putExtra("entry_state", TaskPickerActivity.EntryState.CHOSEN_PROJECT.name());
        }
        startActivityForResult(taskPickerIntent, 4);
    }

    /**
     * The picker supplies only hours and minutes, so seconds keep their old value. Example: 0h 5m
     * 20s, picked 2:15, becomes 2h 15m 20s. The entry's hours are updated at once, and a new
     * entry's timer duration too.
     */
    @Override
    public void onTimeSet(RadialTimePickerDialogFragment dialog, int hours, int minutes) {
        this.hours = hours;
        this.minutes = minutes;
        timerView.setTime(this.hours, this.minutes, this.seconds);
        timeEntry.setHours(getTotalHours());
        if (!isExistingEntry()) {
            getTimerController().setDuration(this.hours, this.minutes, this.seconds);
        }
    }

    /**
     * FLOOR rounds toward negative infinity: 1.75 becomes 1, and -1.5 would become -2.
     */
    private BigDecimal floorToWhole(final BigDecimal bigDecimal) {
        return bigDecimal.setScale(0, RoundingMode.FLOOR);
    }

    /**
     * Trace for 1.51: hours 1, then 0.51 × 60 = 30.60 minutes so minutes 30, then 0.60 × 60 =
     * 36.00 so seconds 36, giving 1h 30m 36s. intValue drops any fraction of a second.
     */
    public void setTimeFromDecimal(final BigDecimal bigDecimal) {
        // Returns a truncated hours/decimal
        // 1.50 -> 1h30m
        BigDecimal outHours, outMins, outSecs;
        final BigDecimal hourRemainder = floorToWhole(bigDecimal);
        outHours = hourRemainder;
        final BigDecimal minutes = (bigDecimal.subtract(hourRemainder).multiply(SIXTY));
        final BigDecimal minRemainder = floorToWhole(minutes);
        outMins = minRemainder;
        final BigDecimal second = (minutes.subtract(minRemainder)).multiply(SIXTY);
        outSecs = second;
        hours = outHours.intValue();
        this.minutes = outMins.intValue();
        this.seconds = outSecs.intValue();
        timerView.setTime(hours, this.minutes, seconds);
    }
}
