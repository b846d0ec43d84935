package com.evvivel.android;

import com.evvivel.android.activity.*;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.evvivel.android.ServerTestBase;
import com.evvivel.android.StartApp;
import com.evvivel.android.auth.AuthCredentials;
import com.evvivel.android.auth.AuthHelper;
import com.evvivel.android.global.EvviVelApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class ExploreTimeTest extends ServerTestBase {
    void signedIn() {
        String[] t = signIn();
        android.content.Context c = RuntimeEnvironment.getApplication();
        AuthHelper.addOrUpdateAccount(c, AuthCredentials.createRefresh(c, account.subdomain, server.domainSetting(), OWNER, t[0], t[1]));
        AccountManager am = AccountManager.get(c);
        am.setUserData(EvviVelApplication.getInstance().getSession().getAccount(), "staff_id", "1");
    }
    static void idle() throws Exception { for (int i = 0; i < 100; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(20);} }

    /** Runs the screen the activity started for a result and hands its result back. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        System.out.println("STARTED " + r.intent);
        return Robolectric.buildActivity(type, r.intent).setup().get();
    }
    static void back(Activity from, Activity child) {
        org.robolectric.shadows.ShadowActivity sc = shadowOf(child);
        Intent started = shadowOf(from).peekNextStartedActivity();
        shadowOf(from).receiveResult(child.getIntent(), sc.getResultCode(), sc.getResultIntent());
    }

    @Test
    public void project() throws Exception {
        signedIn();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        launch.findViewById(com.evvivel.android.R.id.home_projects).performClick();
        ProjectPickerActivity picker = Robolectric.buildActivity(ProjectPickerActivity.class, shadowOf(launch).getNextStartedActivity()).setup().get();
        StartApp.print(picker);
        picker.findViewById(com.evvivel.android.R.id.create_button).performClick();
        ProjectCreateActivity create = started(picker, ProjectCreateActivity.class);
        StartApp.print(create);
        ((android.widget.EditText) create.findViewById(com.evvivel.android.R.id.project_name)).setText("Website");
        ((android.widget.EditText) create.findViewById(com.evvivel.android.R.id.hours_text)).setText("1200");
        create.saveProject();
        System.out.println("finishing " + create.isFinishing() + " result " + shadowOf(create).getResultCode());
        back(picker, create);
        ProjectDetailActivity detail = Robolectric.buildActivity(ProjectDetailActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        StartApp.print(detail);
        detail.findViewById(com.evvivel.android.R.id.more_actions).performClick();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        StartApp.print(detail);
        android.view.ViewGroup rows = (android.view.ViewGroup) ((android.view.ViewGroup) d.findViewById(com.evvivel.android.R.id.container)).getChildAt(0);
        rows.getChildAt(0).performClick();
        Intent timeIntent = shadowOf(detail).getNextStartedActivity();
        System.out.println("TIME " + timeIntent + " " + timeIntent.getExtras());
        TimeEntryEditActivity edit = Robolectric.buildActivity(TimeEntryEditActivity.class, timeIntent).setup().get();
        TaskPickerActivity tasks = started(edit, TaskPickerActivity.class);
        StartApp.print(tasks);
        android.widget.ListView lv = (android.widget.ListView) tasks.findViewById(android.R.id.list);
        idle();
        System.out.println("tasks " + lv.getCount());
        shadowOf(lv).performItemClick(1);
        System.out.println("task result " + shadowOf(tasks).getResultCode() + " " + shadowOf(tasks).getResultIntent());
        back(edit, tasks);
        StartApp.print(edit);
        edit.findViewById(com.evvivel.android.R.id.timer_control_button).performClick();
        Thread.sleep(2500);
        idle();
        edit.findViewById(com.evvivel.android.R.id.timer_control_button).performClick();
        idle();
        StartApp.print(edit);
        shadowOf(edit).clickMenuItem(com.evvivel.android.R.id.menu_save);
        System.out.println("saved " + edit.isFinishing() + " " + shadowOf(edit).getResultIntent());
        com.evvivel.android.model.TimeEntry e = com.evvivel.android.model.TimeEntry.findById(edit.getContentResolver(), shadowOf(edit).getResultIntent().getIntExtra("id", -1));
        System.out.println("entry hours " + e.getHours() + " project " + e.getProjectId() + " task " + e.getTaskId());
        android.app.NotificationManager nm = (android.app.NotificationManager) edit.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        System.out.println("notifs " + shadowOf(nm).getAllNotifications().size());
        TimeEntryDetailActivity det = Robolectric.buildActivity(TimeEntryDetailActivity.class, new Intent().putExtra("id", e.getId())).setup().get();
        StartApp.print(det);
        shadowOf(det).clickMenuItem(com.evvivel.android.R.id.edit);
        TimeEntryEditActivity ed = Robolectric.buildActivity(TimeEntryEditActivity.class, shadowOf(det).getNextStartedActivity()).setup().get();
        StartApp.print(ed);
        ed.findViewById(com.evvivel.android.R.id.edit_timer).performClick();
        idle();
        android.support.v4.app.DialogFragment f = (android.support.v4.app.DialogFragment) ed.getSupportFragmentManager().findFragmentByTag("timePickerDialogFragment");
        android.app.TimePickerDialog tpd = (android.app.TimePickerDialog) f.getDialog();
        tpd.updateTime(2, 30);
        tpd.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        StartApp.print(ed);
        shadowOf(ed).clickMenuItem(com.evvivel.android.R.id.menu_save);
        e = com.evvivel.android.model.TimeEntry.findById(edit.getContentResolver(), e.getId());
        System.out.println("edited hours " + e.getHours());
    }

    @Test
    public void explore() throws Exception {
        signedIn();
        for (int i = 0; i < 30; i++) account.add("time_entry", "<hours>" + (i + 1) + "</hours><date>2024-01-0" + (1 + i % 9) + "</date><notes>n" + i + "</notes>");
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        launch.findViewById(com.evvivel.android.R.id.home_time).performClick();
        Intent next = shadowOf(launch).getNextStartedActivity();
        System.out.println("NEXT " + next);
        TimeEntryListActivity list = Robolectric.buildActivity(TimeEntryListActivity.class, next).setup().get();
        idle();
        StartApp.class.getName();
        android.widget.ListView lv = (android.widget.ListView) list.findViewById(android.R.id.list);
        System.out.println("rows " + lv.getCount() + " pages " + "?");
    }
}
