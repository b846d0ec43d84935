/*
 * Robolectric tests that drive the project and time-entry screens through their activities, then
 * check both what the screens show and the records a sync leaves in the server-side account.
 * Before each test, signInAndSync seeds a client and a task, signs in and syncs, so the device
 * already holds them when a screen opens. startedBy and returnTo chain screens in lifecycle order:
 * pause the caller, open the screen it started, finish that screen, deliver its result, resume the
 * caller. serverProject seeds a project and its time entries on the server and syncs them down.
 * runRequestedSync pushes device changes up, and account.get then reads them back as XML elements.
 */
package com.evvivel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.MeasureSpec;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.ServerTestBase;
import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.model.Project;
import com.evvivel.android.model.Staff;
import com.evvivel.android.model.TimeEntry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Projects and time from the home screen, signed in to a stand-in account and synced: a new project
 * and the timer's time entry reach the server; an entry's hours edited, the list's pages, the team
 * filter.
 */
public class ProjectScreensTest extends ServerTestBase {
    /**
     * Application context whose content resolver, notification manager and package manager the
     * tests read directly.
     */
    private Context context;
    /**
     * Server id of the seeded client, compared later with the client_id of the project the device
     * pushed.
     */
    private int clientId;

    /**
     * The client and task are added to the account before signing in, so the fullSync that follows
     * brings them onto the device, where the pickers list them.
     */
    @Before
    public void signInAndSync() throws Exception {
        context = RuntimeEnvironment.getApplication();
        clientId = account.add("client", "<organization>Acme Ltd</organization>");
        account.add("task", "<name>Design</name><rate>40</rate>");
        signInOnDevice();
        fullSync();
    }

    /** The screen that the activity started for a result, in front of it. */
    private <T extends Activity> T startedBy(Activity activity, Class<T> type) {
        // Pausing the caller first matches a real activity coming in front; the started-for-result
        // request is taken off the shadow's record and its intent opens the new screen.
        screens.get(activity).pause();
        return open(type, shadowOf(activity).getNextStartedActivityForResult().intent);
    }

    /** Hands the finished screen's result back to the one that started it, which comes back. */
    private void returnTo(Activity activity, Activity finished) {
        ShadowActivity result = shadowOf(finished);
        // Fails the test if the screen did not call finish, for example when its input was
        // rejected.
        assertTrue(finished.isFinishing());
        // The request is matched by the finished screen's own intent, and its result code and data
        // reach the caller's onActivityResult before the caller resumes.
        shadowOf(activity).receiveResult(finished.getIntent(), result.getResultCode(), result.getResultIntent());
        screens.get(activity).resume();
    }

    /**
     * Saved through the content resolver only, so the project exists on the device and reaches the
     * server only through a later sync.
     */
    private Project newProject(String name) throws Exception {
        Project project = new Project(context.getContentResolver());
        project.setName(name);
        project.save(context.getContentResolver());
        return project;
    }

    @Test
    public void createsAProjectWithAClientATaskAndABudgetThatReachTheServer() throws Exception {
        ProjectPickerActivity projects = fromHome(R.id.home_projects);
        projects.findViewById(R.id.create_button).performClick();
        ProjectCreateActivity create = startedBy(projects, ProjectCreateActivity.class);
        ((EditText) create.findViewById(R.id.project_name)).setText("Website");
        ((EditText) create.findViewById(R.id.hours_text)).setText("1250");
        ((View) create.findViewById(R.id.client_text).getParent()).performClick();
        ClientPickerActivity clients = startedBy(create, ClientPickerActivity.class);
        // Row 2 must be the seeded client, since the detail later shows its organization.
        tapRow(clients, 2);
        returnTo(create, clients);
        create.findViewById(R.id.menu_save).performClick();
        returnTo(projects, create);

        // After receiving the create screen's result, the project picker starts the new project's
        // detail.
        ProjectDetailActivity detail = open(ProjectDetailActivity.class, shadowOf(projects).getNextStartedActivity());
        assertEquals("12.50", ((TextView) detail.findViewById(R.id.estimated_hours)).getText().toString());
        assertEquals("Acme Ltd", ((TextView) detail.findViewById(R.id.client)).getText().toString());
        detail.findViewById(R.id.generate_invoice_button).performClick();
        Intent generate = shadowOf(detail).getNextStartedActivity();
        assertEquals(GenerateInvoiceActivity.class.getName(), generate.getComponent().getClassName());
        assertEquals(detail.project.getLocalId().intValue(), generate.getIntExtra("project_id", -1));
        // Pushes the new project, with its client, task and budget, to the server.
        runRequestedSync();
        Element project = account.get("project", account.ids("project").get(0));
        assertEquals("Website", text(project, "name"));
        // compareTo, not equals, because BigDecimal.equals counts scale: 12.5 and 12.50 differ
        // under equals but compare as 0.
        assertEquals(0, new BigDecimal("12.5").compareTo(new BigDecimal(text(project, "hour_budget"))));
        assertEquals("" + clientId, text(project, "client_id"));
        // Index 1 is the second name element in document order, the task's, since index 0 is the
        // project's own name.
        assertEquals("Design", text(project, "name", 1));
        // The budget comes back from the server as it was sent.
        fullSync();
        assertEquals("12.50", ((TextView) projectDetail().findViewById(R.id.estimated_hours)).getText().toString());
    }

    @Test
    public void theTeamPickerListsAMemberWithoutALastName() throws Exception {
        // A member with a first name only; the team list then holds two rows, the owner and this
        // member.
        account.addUser("ann@example.test", PASSWORD, "Ann");
        fullSync();
        ProjectPickerActivity projects = fromHome(R.id.home_projects);
        projects.findViewById(R.id.create_button).performClick();
        ProjectCreateActivity create = startedBy(projects, ProjectCreateActivity.class);
        // The team-members row is found by its label text anywhere in the window's view tree.
        InvoiceScreensTest.find(create.getWindow().getDecorView(), create.getString(R.string.team_members)).performClick();
        ViewGroup items = (ViewGroup) startedBy(create, TeamMemberActivity.class).findViewById(R.id.items);
        assertEquals(2, items.getChildCount());
        assertEquals("Owner", ((TextView) items.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("Ann", ((TextView) items.getChildAt(1).findViewById(R.id.name)).getText().toString());
    }

    /**
     * With no index, the first matching element is read; an index past the matches makes item
     * return null, and getTextContent then throws NullPointerException.
     */
    private static String text(Element element, String tag, int... index) {
        return element.getElementsByTagName(tag).item(index.length == 0 ? 0 : index[0]).getTextContent();
    }

    /** A project of the stand-in's with the owner on its team and the Design task, synced; its server id. */
    private int serverProject(String managerXml, String entriesXml) throws Exception {
        // The first staff id in the account serves as the owner put on the project's team.
        int owner = account.ids("staff").get(0);
        // managerXml is spliced in as given; an empty string leaves the project without a manager.
        // The budget is 10 hours.
        int id = account.add("project", "<name>Website</name><bill_method>task-rate</bill_method><budget><hours>10</hours></budget>" + managerXml
                + "<staff><staff><staff_id>" + owner + "</staff_id></staff></staff>"
                + "<tasks><task><task_id>" + account.ids("task").get(0) + "</task_id></task></tasks>");
        // Each ";"-separated piece becomes one entry for this project and task:
        // "<hours>4</hours><billed>1</billed>;<hours>2</hours>" gives two. An empty string still
        // gives one entry, because splitting "" yields a single empty piece.
        for (String entry : entriesXml.split(";")) {
            account.add("time_entry", "<project_id>" + id + "</project_id><task_id>" + account.ids("task").get(0)
                    + "</task_id>" + entry);
        }
        fullSync();
        return id;
    }

    /** The project's detail, opened from home's projects. */
    private ProjectDetailActivity projectDetail() throws Exception {
        ProjectPickerActivity projects = fromHome(R.id.home_projects);
        tapRow(projects, 1);
        return open(ProjectDetailActivity.class, shadowOf(projects).getNextStartedActivity());
    }

    /**
     * Opens the more-actions dialog and taps the item by its label. For an action that starts no
     * screen, such as delete, the returned intent is null and callers ignore it.
     */
    private static Intent moreAction(ProjectDetailActivity detail, int action) {
        detail.findViewById(R.id.more_actions).performClick();
        InvoiceScreensTest.tap(ShadowDialog.getLatestDialog(), detail.getString(action));
        return shadowOf(detail).getNextStartedActivity();
    }

    @Test
    public void theDetailShowsTheBudgetTracksTimeGeneratesAnInvoiceAndDeletes() throws Exception {
        // The owner manages the project, and its entries are 4 billed hours and 2 unbilled, so 6
        // hours are logged against a budget of 10.
        int id = serverProject("<project_manager_id>" + account.ids("staff").get(0) + "</project_manager_id>",
                "<hours>4</hours><billed>1</billed>;<hours>2</hours>");
        ProjectDetailActivity detail = projectDetail();
        assertEquals("10.00", ((TextView) detail.findViewById(R.id.estimated_hours)).getText().toString());
        assertEquals(detail.getString(R.string.billed_hours, new BigDecimal("4")),
                ((TextView) detail.findViewById(R.id.billed_hours)).getText().toString());
        assertEquals(detail.getString(R.string.logged_hours, new BigDecimal("6")),
                ((TextView) detail.findViewById(R.id.logged_hours)).getText().toString());
        // The bars are compared as a ratio, 6/4 = 1.5, so the check does not depend on the bar's
        // pixel width; the 0.02 tolerance absorbs integer rounding of the widths.
        View bar = detail.findViewById(R.id.budget_bar);
        // Logged and billed bars are 6 and 4 tenths of the budget's width.
        assertEquals(6.0 / 4, (double) bar.findViewById(R.id.logged_bar).getLayoutParams().width
                / bar.findViewById(R.id.billed_bar).getLayoutParams().width, 0.02);

        Intent track = moreAction(detail, R.string.track_time);
        assertEquals(TimeEntryEditActivity.class.getName(), track.getComponent().getClassName());
        assertEquals(detail.project.getLocalId().intValue(), track.getIntExtra("extra_project_id", -1));
        Intent generate = moreAction(detail, R.string.generate_invoice);
        assertEquals(GenerateInvoiceActivity.class.getName(), generate.getComponent().getClassName());
        assertEquals(detail.project.getLocalId().intValue(), generate.getIntExtra("project_id", -1));

        // Delete asks for confirmation. The positive answer finishes the detail and requests the
        // sync that removes the project from the server.
        moreAction(detail, R.string.delete_project);
        InvoiceScreensTest.tap(ShadowDialog.getLatestDialog(), detail.getString(R.string.positive));
        assertTrue(detail.isFinishing());
        runRequestedSync();
        assertFalse(account.ids("project").contains(id));
    }

    @Test
    public void onlyAPaidAccountCreatesATaskInThePickerOfAProjectItDoesNotManage() throws Exception {
        // No manager is given, so the signed-in owner does not manage this project; on an unpaid
        // account its task picker has no create button.
        int id = serverProject("", "<hours>1</hours>");
        TimeEntryEditActivity timer = open(TimeEntryEditActivity.class, moreAction(projectDetail(), R.string.track_time));
        TaskPickerActivity tasks = startedBy(timer, TaskPickerActivity.class);
        // Lets the picker's loading finish before its views are inspected.
        idle(1000);
        assertNull(tasks.findViewById(R.id.create_button));

        makePaid();
        fullSync();
        // After the account becomes paid and syncs, the picker is reopened with its own intent so
        // it shows the account's new state.
        tasks = open(TaskPickerActivity.class, tasks.getIntent());
        idle(1000);
        tasks.findViewById(R.id.create_button).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.name)).setText("Review");
        ((EditText) create.findViewById(R.id.task_rate)).setText("5000");
        InvoiceScreensTest.tap(create, tasks.getString(R.string.create_task));
        returnTo(timer, tasks);
        // The timer's title joins project and task with " - ".
        assertEquals("Website - Review", ((TextView) timer.findViewById(R.id.project_and_task)).getText().toString());
        runRequestedSync();
        Element project = account.get("project", id);
        // Name elements in order are the project's (0), Design (1) and the new Review task (2).
        assertEquals("Review", text(project, "name", 2));
        assertEquals(0, new BigDecimal("50").compareTo(new BigDecimal(text(project, "rate", 2))));
    }

    @Test
    public void aProjectWithoutANameShowsItsErrorAndStays() {
        // A null intent opens the create screen with no extras.
        ProjectCreateActivity create = open(ProjectCreateActivity.class, null);
        create.findViewById(R.id.menu_save).performClick();
        // An empty name raises both a toast and an error on the field, and the screen stays open.
        assertEquals(create.getString(R.string.project_name_error), ShadowToast.getTextOfLatestToast());
        assertEquals(create.getString(R.string.project_name_error),
                ((EditText) create.findViewById(R.id.project_name)).getError().toString());
        assertFalse(create.isFinishing());
    }

    @Test
    public void theTimerMakesATimeEntryWithTheElapsedHours() throws Exception {
        Project project = newProject("Website");
        TimeEntryListActivity list = fromHome(R.id.home_time);
        shadowOf(list).clickMenuItem(R.id.add);
        TimeEntryEditActivity timer = open(TimeEntryEditActivity.class, shadowOf(list).getNextStartedActivity());
        timer.findViewById(R.id.project_and_task).performClick();
        TimeEntryProjectPickerActivity projects = startedBy(timer, TimeEntryProjectPickerActivity.class);
        // Row 1 is the only project. Its task picker opens next, and results come back in reverse
        // order: the task picker to the project picker, then the project picker to the timer.
        tapRow(projects, 1);
        TaskPickerActivity tasks = startedBy(projects, TaskPickerActivity.class);
        tapRow(tasks, 1);
        returnTo(projects, tasks);
        returnTo(timer, projects);

        // Starting the timer posts notification id 1, whose content intent resolves back to the
        // timer screen.
        timer.findViewById(R.id.timer_control_button).performClick();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent fromNotification = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(TimeEntryEditActivity.class.getName(),
                context.getPackageManager().resolveActivity(fromNotification, 0).activityInfo.name);
        // A real sleep, so the timer measures at least 2 seconds of wall-clock time.
        Thread.sleep(2100);
        timer.findViewById(R.id.timer_control_button).performClick();
        idle(1000);
        shadowOf(timer).clickMenuItem(R.id.menu_save);
        screens.get(timer).pause();

        // The result intent carries the saved entry's local id under "id".
        TimeEntry entry = TimeEntry.findById(context.getContentResolver(),
                shadowOf(timer).getResultIntent().getIntExtra("id", -1));
        assertEquals(project.getLocalId(), entry.getProjectId());
        int seconds = Integer.parseInt(((TextView) timer.findViewById(R.id.seconds)).getText().toString());
        assertTrue(seconds >= 2);
        // Hours are seconds/3600 at DECIMAL64 precision: 2 seconds gives 0.0005555555555555556.
        assertEquals(0, BigDecimal.valueOf(seconds).divide(BigDecimal.valueOf(3600), MathContext.DECIMAL64)
                .compareTo(entry.getHours()));
        assertFalse(EvviVelApplication.getInstance().getSession().getTimer().isRunning());
        runRequestedSync();
        Element stored = account.get("time_entry", account.ids("time_entry").get(0));
        // The pushed entry keeps the same hours, and its project_id is the server id the local
        // project received.
        assertEquals(0, entry.getHours().compareTo(new BigDecimal(text(stored, "hours"))));
        assertEquals("" + account.ids("project").get(0), text(stored, "project_id"));
    }

    @Test
    public void editsAnEntrysHours() throws Exception {
        Project project = newProject("Website");
        // The constructor takes a staff id, as the team filter test shows.
        TimeEntry entry = new TimeEntry(1);
        entry.setProjectId(project.getLocalId());
        entry.setTaskId(project.getTaskIds(context.getContentResolver())[0]);
        entry.setHours(BigDecimal.ONE);
        int id = entry.save(context.getContentResolver());
        TimeEntryListActivity list = fromHome(R.id.home_time);
        tapRow(list, 1);
        TimeEntryDetailActivity detail = open(TimeEntryDetailActivity.class, shadowOf(list).getNextStartedActivity());
        shadowOf(detail).clickMenuItem(R.id.edit);
        TimeEntryEditActivity edit = open(TimeEntryEditActivity.class, shadowOf(detail).getNextStartedActivity());
        // Opens the time-picker dialog fragment; idle lets the fragment show its dialog.
        edit.findViewById(R.id.edit_timer).performClick();
        idle(1000);
        TimePickerDialog picker = (TimePickerDialog) ((DialogFragment) edit.getSupportFragmentManager()
                .findFragmentByTag("timePickerDialogFragment")).getDialog();
        // 2 hours 30 minutes is saved as 2.5 hours.
        picker.updateTime(2, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        assertEquals(0, new BigDecimal("2.5").compareTo(TimeEntry.findById(context.getContentResolver(), id).getHours()));
    }

    @Test
    public void anEntrysDetailShowsItsProjectAndTask() throws Exception {
        // One 3-hour entry for the Website project's Design task, synced down.
        serverProject("", "<hours>3</hours>");
        TimeEntryListActivity list = fromHome(R.id.home_time);
        tapRow(list, 1);
        TimeEntryDetailActivity detail = open(TimeEntryDetailActivity.class, shadowOf(list).getNextStartedActivity());
        // The title puts the project line and the task line on two lines, joined by a newline.
        assertEquals(detail.getString(R.string.time_entry_project, "Website") + "\n" + detail.getString(R.string.time_entry_task, "Design"),
                ((TextView) detail.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void theListPagesThroughTheStandInsEntries() throws Exception {
        // Thirty entries exist only on the server; the list loads them page by page.
        for (int i = 1; i <= 30; i++) {
            account.add("time_entry", "<hours>" + i + "</hours><date>2024-01-15</date><notes>entry " + i + "</notes>");
        }
        TimeEntryListActivity list = fromHome(R.id.home_time);
        idle(1000);
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        // The adapter holds one row beyond the entries, so the count less one gives the entries:
        // 25 on the first page, 30 after the second.
        assertEquals(25, rows.getAdapter().getCount() - 1);
        // Selecting the last row, then measuring and laying out at the current size, makes the
        // ListView report its end as visible, which is what the scroll listener checks.
        rows.setSelection(rows.getCount() - 1);
        rows.measure(MeasureSpec.makeMeasureSpec(rows.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(rows.getHeight(), MeasureSpec.EXACTLY));
        rows.layout(0, 0, rows.getWidth(), rows.getHeight());
        // The list scrolled to its end: the next page comes.
        new TimeEntryListScrollListener(list).onScrollStateChanged(rows, OnScrollListener.SCROLL_STATE_IDLE);
        idle(1000);
        assertEquals(30, rows.getAdapter().getCount() - 1);
    }

    @Test
    public void theTeamFilterShowsTheChosenMembersTime() throws Exception {
        Project project = newProject("Website");
        // A second staff member saved locally. The loop gives staff 1 and this member one entry
        // each on the project.
        Staff other = new Staff();
        other.setFirstName("Ann");
        other.setLastName("Lee");
        for (int staffId : new int[] { 1, other.save(context.getContentResolver()) }) {
            TimeEntry entry = new TimeEntry(staffId);
            entry.setProjectId(project.getLocalId());
            entry.save(context.getContentResolver());
        }
        TimeEntryListActivity list = fromHome(R.id.home_time);
        shadowOf(list).clickMenuItem(R.id.team_filter);
        // The list is paused while the team screen is in front and resumed after done, then idles
        // so the filtered list can reload.
        screens.get(list).pause();
        TeamMemberActivity team = open(TeamMemberActivity.class, shadowOf(list).getNextStartedActivity());
        ((ViewGroup) team.findViewById(R.id.items)).getChildAt(0).findViewById(R.id.picker_row).performClick();
        shadowOf(team).clickMenuItem(R.id.done);
        assertTrue(team.isFinishing());
        screens.get(list).resume();
        idle(1000);
        assertEquals(1, ((ListView) list.findViewById(android.R.id.list)).getAdapter().getCount() - 1);
    }
}
