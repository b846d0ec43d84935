/*
 * Keeps a stopwatch and its project, task, note and entry date alive across process restarts:
 * every change is mirrored into the default SharedPreferences, and the constructor reads it all
 * back. Elapsed time is split between duration, the seconds banked by earlier runs, and startTime,
 * the start of the current run, which is null while paused. While running, a java.util.Timer fires
 * TickTask each second. TickTask calls postTick, which queues a TickRunnable on the Handler, so
 * produceTickEvent is posted to the bus on the Handler's thread. A TimerNotification mirrors the
 * running state in the status bar.
 */
package app.timer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.squareup.otto.Bus;
import com.squareup.otto.Produce;

import com.evvivel.android.model.Project;
import com.evvivel.android.model.Task;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer class that keeps information about the current timer-in-progress, in case the app gets
 * suspended or swiped away.
 */
public class PersistentTimer {

    private Context context;
    private Timer timer;
    private TimerNotification notification;
    private Handler handler;
    private String note;
    /**
     * Seconds banked from earlier runs, not counting the run in progress.
     */
    private long duration;
    /**
     * Start of the current run. Null means paused, and isRunning depends only on this field.
     */
    private Date startTime;
    /**
     * The value -1 means no project is chosen; taskId uses -1 the same way.
     */
    private int projectId;
    private int taskId;
    private long entryDate;

    /**
     * Package-private so that TickRunnable can post to it.
     */
    Bus bus;

    /**
     * A start time found in preferences means the timer was running when the process ended.
     * Ticking therefore resumes, and the notification includes the gap: 60 banked seconds plus a
     * run started 30 seconds ago shows 90.
     */
    public PersistentTimer(Context context, Bus bus) {
        this.context = context;
        this.bus = bus;
        this.bus.register(this);
        // The Handler is tied to the constructing thread's Looper, so that thread must have one,
        // and every tick event is delivered on it.
        handler = new Handler();

        restoreState();

        if (startTime != null) {
            startTicking();
            long elapsed = duration + (new Date().getTime() - startTime.getTime()) / 1000;
            notification.updateElapsed(elapsed);
        }
    }

    /**
     * Missing keys fall back to -1 for the start time and the ids, an empty note, zero duration,
     * and the current time as the entry date. Stored ids are checked against the content resolver.
     * If the project or task is gone, or the task is not among the project's tasks, both ids drop
     * to -1 in memory only, and the notification gets no title or text.
     */
    private void restoreState() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        long lastStart = settings.getLong("persistent_timer_last_start_date", -1);
        if (lastStart != -1) {
            startTime = new Date(lastStart);
        }

        note = settings.getString("persistent_note", "");
        entryDate = settings.getLong("persistent_date", System.currentTimeMillis());
        duration = settings.getLong("persistent_timer_duration", 0);
        projectId = settings.getInt("persistent_project_id", -1);
        taskId = settings.getInt("persistent_task_id", -1);
        String title = null;
        String text = null;

        if (projectId != -1 && taskId != -1) {
            ContentResolver cr = context.getContentResolver();
            Project project = Project.findById(cr, projectId);
            if (project == null) {
                projectId = taskId = -1;
            } else {
                Task task = Task.queryById(cr, taskId);
                if (task == null) {
                    projectId = taskId = -1;
                } else {
                    List<Task> projectTasks = project.getTasks(cr);
                    if (projectTasks.contains(task)) {
                        title = project.getName();
                        text = task.getName();
                    } else {
                        projectId = taskId = -1;
                    }
                }
            }
            notification = new TimerNotification(context, title, text);
        } else {
            notification = new TimerNotification(context, null, null);
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so each start builds a new one; the first tick
     * comes one second after starting.
     */
    private void startTicking() {
        TimerTask task = new TickTask(this);
        timer = new Timer();
        timer.scheduleAtFixedRate(task, 1000, 1000);
    }

    private void stopTicking() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Called from the Timer thread, so it only queues work on the Handler rather than touching the
     * bus directly.
     */
    final void postTick() {
        handler.post(new TickRunnable(this));
    }

    public String getNote() {
        return note;
    }

    public int getProjectId() {
        return projectId;
    }

    public int getTaskId() {
        return taskId;
    }

    public boolean isRunning() {
        return startTime != null;
    }

    /**
     * Unregisters from the bus and stops ticking, but keeps the preferences and leaves the
     * notification showing.
     */
    public void detach() {
        bus.unregister(this);
        stopTicking();
    }

    /**
     * Banks the current run into duration before clearing startTime, then persists both so a
     * restart sees the timer paused: 100 banked seconds plus a 25-second run stores 125. The extra
     * tick lets subscribers show the stopped state at once.
     */
    public void pause() {
        if (!isRunning()) {
            return;
        }
        stopTicking();
        duration += (new Date().getTime() - startTime.getTime()) / 1000;
        startTime = null;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("persistent_timer_duration", duration)
                    .remove("persistent_timer_last_start_date").apply();

        postTick();
        notification.hide();
    }

    /**
     * Clears the project, task, note and entry date as well as the elapsed time. In memory the
     * note becomes null, but after a restart it would read back as an empty string.
     */
    public void clearAll() {
        projectId = taskId = -1;
        note = null;
        entryDate = System.currentTimeMillis();

        hideNotification();
        resetTimer();

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove("persistent_project_id")
                    .remove("persistent_task_id")
                        .remove("persistent_note")
                            .remove("persistent_date").apply();
    }

    /**
     * Zeroes the time and stops ticking, leaving the project, task and note untouched.
     */
    public void resetTimer() {
        stopTicking();
        duration = 0;
        startTime = null;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove("persistent_timer_duration")
                    .remove("persistent_timer_last_start_date").apply();
        postTick();
    }

    /**
     * Does nothing if already running. The notification is given duration alone because the new
     * run has zero seconds so far.
     */
    public void start() {
        if (isRunning()) {
            return;
        }
        startTime = new Date();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("persistent_timer_last_start_date", startTime.getTime()).apply();
        startTicking();
        postTick();
        notification.updateElapsed(duration);
    }

    /**
     * Otto also calls this producer when a subscriber registers, so a new subscriber gets the
     * current time at once. For example, 3725 total seconds gives 1 hour, 2 minutes (125 / 60) and
     * 5 seconds.
     */
    @Produce
    public TickEvent produceTickEvent() {
        long elapsed;

        if (startTime != null) {
            long start = startTime.getTime();
            elapsed = (new Date().getTime() - start) / 1000;
        } else {
            elapsed = 0;
        }
        long totalElapsed = duration + elapsed;

        int hours = (int) totalElapsed / 3600;
        int minutes = (int) (totalElapsed % 3600) / 60;
        int seconds = (int) totalElapsed % 60;

        return new TickEvent(hours, minutes, seconds, isRunning());
    }

    /**
     * Immutable snapshot of the clock, split into hours, minutes and seconds, plus the running
     * state.
     */
    public static class TickEvent {

        private int hours;
        private int minutes;
        private int seconds;
        private boolean running;

        public TickEvent(int hours, int minutes, int seconds, boolean running) {
            this.hours = hours;
            this.minutes = minutes;
            this.seconds = seconds;
            this.running = running;
        }

        public int getHours() {
            return hours;
        }

        public int getMinutes() {
            return minutes;
        }

        public int getSeconds() {
            return seconds;
        }

        public boolean isRunning() {
            return running;
        }
    }

    public void hideNotification() {
        if (notification != null) {
            notification.hide();
        }
    }

    public long getEntryDate() {
        return entryDate;
    }

    /**
     * Each setter updates memory and preferences together, so a restart restores the same value.
     */
    public void setNote(String note) {
        this.note = note;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("persistent_note", note).apply();
    }

    public void setEntryDate(long entryDate) {
        this.entryDate = entryDate;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("persistent_date", entryDate).apply();
    }

    /**
     * Replaces the banked seconds, so 1, 2, 5 gives 3725. A run in progress keeps adding on top of
     * the new value, and no tick is posted here.
     */
    public void setDuration(int hours, int mins, int secs) {
        duration = hours * 3600 + mins * 60 + secs;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("persistent_timer_duration", duration).apply();
    }

    /**
     * Saves the ids before looking them up. The notification text changes only when both the
     * project and the task are found, and refresh redraws only if the notification is already
     * showing.
     */
    public void setProject(int projectId, int taskId) {
        this.projectId = projectId;
        this.taskId = taskId;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("persistent_project_id", projectId)
                    .putInt("persistent_task_id", taskId).apply();
        ContentResolver cr = context.getContentResolver();
        Project project = Project.findById(cr, this.projectId);
        Task task = Task.queryById(cr, this.taskId);

        if (project != null && task != null && notification != null) {
            notification.setTitle(project.getName());
            notification.setText(task.getName());
            notification.refresh();
        }
    }

}
