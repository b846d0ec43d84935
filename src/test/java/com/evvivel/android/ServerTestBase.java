package com.evvivel.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.evvivel.android.auth.AuthCredentials;
import com.evvivel.android.activity.LaunchActivity;
import com.evvivel.android.auth.AuthHelper;

import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.sync.SyncService;
import com.evvivel.android.util.SyncRequester;

import com.squareup.otto.Bus;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import app.state.BusHolder;
import stubserver.Account;
import stubserver.StubServer;

/**
 * Base of the Robolectric tests that reach the servers: starts the stand-in server (stubs/) once,
 * points the app's server_domain setting at it and gives each test a fresh account in trial,
 * whose owner signs in with OWNER / PASSWORD. Seed entities with account.add(type, fieldsXml).
 * Conscrypt is off: its TLS client fails the handshake with the JDK's server; the JDK's client
 * trusts the stand-in's key through javax.net.ssl.trustStore (pom.xml, stub.jvm).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class ServerTestBase {
    protected static final String OWNER = "owner@example.test", PASSWORD = "secret";
    protected static StubServer server;
    private static int accounts;
    protected Account account;
    /** The screens the test opened, in order, with their controllers. */
    protected final Map<Activity, ActivityController<?>> screens = new LinkedHashMap<>();

    @Before
    public void startServer() throws Exception {
        clearEventBus();
        if (server == null) {
            server = StubServer.start();
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_domain", server.domainSetting()).commit();
        account = server.addAccount("test" + ++accounts, OWNER, PASSWORD, 30);
    }

    /**
     * Lets the background work a test started (AsyncTasks and loaders on the stand-in) end within that test,
     * so that none of its callbacks runs in the next one.
     */
    @After
    public void finishBackgroundWork() throws Exception {
        Field loaders = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
        loaders.setAccessible(true);
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        ThreadPoolExecutor loads = (ThreadPoolExecutor) loaders.get(null);
        // what the main looper runs may start more work, so it runs until nothing is left
        idleUntil(() -> {
            ShadowLooper.idleMainLooper();
            return tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && loads.getActiveCount() == 0
                    && loads.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /**
     * Each test starts as a new process would, with no subscriber on the app's event bus: a
     * screen an earlier test left resumed would otherwise still get the events (Robolectric
     * resets Android's static state between tests, not the app's), nor file paths.
     */
    private static void clearEventBus() throws Exception {
        for (String map : new String[]{"handlersByType", "producersByType"}) {
            Field field = Bus.class.getDeclaredField(map);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(BusHolder.getBus())).clear();
        }
        // FileProvider keeps the paths of the first application it served, whose cache dir is gone.
        Field paths = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    /** The owner's access and refresh tokens, as the password grant issues them. */
    protected String[] signIn() {
        return server.issueTokens(account, OWNER);
    }

    /** The owner signed in on the device, as the tour's login leaves the account. */
    protected void signInOnDevice() {
        String[] tokens = signIn();
        AuthHelper.addOrUpdateAccount(RuntimeEnvironment.getApplication(), AuthCredentials.createRefresh(
                RuntimeEnvironment.getApplication(), account.subdomain, server.domainSetting(), OWNER, tokens[0], tokens[1]));
    }

    /** Opens a screen as the system would. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.put(screen.get(), screen);
        return screen.get();
    }

    /** The screen that the activity started, created as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** The screen that home's button opens. */
    protected <T extends Activity> T fromHome(int button) throws Exception {
        LaunchActivity home = open(LaunchActivity.class, null);
        home.findViewById(button).performClick();
        return next(home);
    }

    /** Runs the main looper while background work (AsyncTasks, the stand-in) goes on, until done. */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        boolean finished = done.getAsBoolean();
        for (int i = 0; i < 500 && !finished; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            finished = done.getAsBoolean();
        }
        org.junit.Assert.assertTrue(finished);
    }

    /** Runs the main looper for that long, while background work goes on. */
    protected static void idle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 20) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Taps the row of the screen's list, once its loader had time to fill it. */
    protected static void tapRow(Activity activity, int row) throws InterruptedException {
        idle(1000);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
    }

    /** Tests alone may make an account paid. */
    protected void makePaid() {
        account.paid = true;
    }

    /** A full sync as the app asks for it (SyncRequester), run as the system runs it. */
    protected static void fullSync() throws Exception {
        SyncRequester.requestFullSync();
        runRequestedSync();
    }

    /**
     * Runs the sync the app asked for last (SyncRequester), as the system does: binds SyncService
     * and starts its adapter for the signed-in account with the requested extras.
     */
    protected static void runRequestedSync() throws Exception {
        android.accounts.Account signedIn = EvviVelApplication.getInstance().getSession().getAccount();
        String authority = "com.evvivel.android.provider.EvvivelProvider";
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // SyncService keeps its adapter in a static field, made once for the process's
        // application; each test has a new application, so its adapter is made anew.
        Field adapter = SyncService.class.getDeclaredField("syncAdapter");
        adapter.setAccessible(true);
        adapter.set(null, null);
        SyncService service = Robolectric.setupService(SyncService.class);
        CountDownLatch finished = new CountDownLatch(1);
        ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter"))).startSync(
                new ISyncContext.Stub() {
                    @Override
                    public void sendHeartbeat() {
                    }

                    @Override
                    public void onFinished(SyncResult result) {
                        finished.countDown();
                    }
                }, authority, signedIn, ShadowContentResolver.getStatus(signedIn, authority).syncExtras);
        Assert.assertTrue(finished.await(60, TimeUnit.SECONDS));
    }
}
