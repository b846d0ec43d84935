/*
 * Owns a single status-bar notification, id 1, whose custom layout shows a project title, a task
 * text and a live chronometer. The constructor builds it once; updateElapsed fills and shows it,
 * refresh redraws the text only while visible, and hide cancels it. setTitle and setText change
 * only the stored text, so a refresh or updateElapsed must follow for the change to appear.
 */
package app.timer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.evvivel.android.R;

public class TimerNotification {

    private Context context;
    private NotificationManager manager;
    private Notification notification;
    private String title;
    private String text;
    private boolean visible;

    public TimerNotification(Context context, String title, String text) {
        this.context = context;
        this.title = title;
        this.text = text;
        buildNotification();
    }

    /**
     * FLAG_NO_CLEAR keeps the notification from being removed by clear-all, and tapping it starts
     * an activity for the TIMER action.
     */
    @SuppressWarnings("deprecation")
    private void buildNotification() {
        //noinspection deprecation
        notification = new Notification(R.drawable.ic_leaf_status_bar,
                context.getString(R.string.notif_ticker_text), 0);
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.timer_notification);
        notification.contentView = contentView;
        Intent intent = new Intent("com.evvivel.android.action.TIMER");

        PendingIntent pendIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = pendIntent;
        notification.flags |= Notification.FLAG_NO_CLEAR;
    }

    /**
     * The chronometer counts up from a base in the elapsedRealtime clock. Setting the base
     * elapsedSecs earlier makes it show the elapsed time and keep counting: with realtime at
     * 500000 ms and 90 seconds elapsed, the base is 410000. Title and text are written only when
     * both are set.
     */
    public void updateElapsed(long elapsedSecs) {
        if (title != null && text != null) {
            notification.contentView.setTextViewText(R.id.notification_title, title);
            notification.contentView.setTextViewText(R.id.notification_text, text);
        }
        long elapsedRealTime = SystemClock.elapsedRealtime();
        long chronometerStart = elapsedRealTime - elapsedSecs * 1000;
        notification.contentView.setChronometer(R.id.notification_chronometer, chronometerStart,
                null, true);
        manager.notify(1, notification);
        visible = true;
    }

    /**
     * Skips a hidden notification, so changing the project does not bring a paused timer's
     * notification back.
     */
    public void refresh() {
        if (visible) {
            notification.contentView.setTextViewText(R.id.notification_title, title);
            notification.contentView.setTextViewText(R.id.notification_text, text);
            manager.notify(1, notification);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Cancels by the same id 1 that is used when notifying.
     */
    public void hide() {
        if (manager != null) {
            manager.cancel(1);
            visible = false;
        }
    }
}
