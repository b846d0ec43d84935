package com.evvivel.android.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.preference.PreferenceManager;

import app.state.BusHolder;
import app.state.SessionRefusedEvent;
import app.state.SyncInProgressEvent;
import com.squareup.otto.Bus;

import com.evvivel.android.global.AppState;
import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.sync.entities.CategorySyncHandler;
import com.evvivel.android.sync.entities.ClientSyncHandler;
import com.evvivel.android.sync.entities.ContractorSyncHandler;
import com.evvivel.android.sync.entities.DefaultTermsSyncHandler;
import com.evvivel.android.sync.entities.EntitySyncHandler;
import com.evvivel.android.sync.entities.EstimateSyncHandler;
import com.evvivel.android.sync.entities.ExpenseSyncHandler;
import com.evvivel.android.sync.entities.GatewaySyncHandler;
import com.evvivel.android.sync.entities.InvoiceSyncHandler;
import com.evvivel.android.sync.entities.ItemSyncHandler;
import com.evvivel.android.sync.entities.PaymentSyncHandler;
import com.evvivel.android.sync.entities.ProjectSyncHandler;
import com.evvivel.android.sync.entities.ReceiptSyncHandler;
import com.evvivel.android.sync.entities.StaffSyncHandler;
import com.evvivel.android.sync.entities.SystemSyncHandler;
import com.evvivel.android.sync.entities.TaskSyncHandler;
import com.evvivel.android.sync.entities.TaxSyncHandler;
import com.evvivel.android.sync.entities.TimeEntrySyncHandler;
import com.evvivel.android.util.FreshLog;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.models.ResourceUpdatedModel;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.transport.ApiStatusException;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * This class provides the synchronization capabilities of all entities by using the
 * Java Concurrency API.
 *
 * The sync occurs in batches. All handlers in one batch run in parallel, and subsequent
 * batches are not run until all previously batches complete. The order handlers complete in one batch is not guaranteed.
 * The batch isn't completed until all EntitySyncHandlers in a batch complete.
 */
public class SyncManager {

    public class SyncException extends Exception {
        public SyncException(Throwable throwable) {
            super(throwable);
        }
    }

    private static final String TAG = FreshLog.tagFor(SyncManager.class);

    private Context context;

    private Bus eventBus;

    private ExecutorService executor;

    private EvviVelApi apiClient;

    private ResourceUpdatedModel updatedResources;

    /**
     * Counts batches across both passes of this SyncManager. It is used only in log lines and is
     * never reset.
     */
    private int batchNumber = 1;

    private boolean forceFullSync;

    /**
     * The thread that called sync(). cancel() interrupts it to break out of a blocked invokeAll.
     */
    private Thread syncThread;

    private AppState component;

    /**
     * Create a new instance.
     *
     * @param context the Android {@link android.content.Context}
     */
    public SyncManager(Context context) {
        this.context = context;
        eventBus = BusHolder.getBus();

        component = EvviVelApplication.getInstance().getSession();
        apiClient = component.getApiClient();
    }

    /**
     * Make sure the account has a staffId stored.
     *
     * @throws SyncException
     */
    private void ensureStaffId() throws SyncException {
        // The staff id is fetched from the API once and cached in the account's user data, so
        // later syncs skip the call.
        Account account = component.getAccount();
        final AccountManager am = AccountManager.get(this.context);
        String staffId = am.getUserData(account, "staff_id");

        if (staffId == null) {
            try {
                staffId = Integer.toString(apiClient.currentStaffMember().getStaffId().intValue());
                am.setUserData(account, "staff_id", staffId);
            } catch (ApiException e) {
                new SyncError(e).save(context.getContentResolver());
                throw new SyncException(e);
            } catch (ApiStatusException ase) {
                if (ase.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    eventBus.post(new SessionRefusedEvent());
                } else {
                    throw new SyncException(ase);
                }
            }
        }
    }

    /**
     * Retrieves the most recent list of resources that have been updated since the last
     * time <code>updatedResource</code> was called.
     *
     * @throws SyncException
     */
    private void fetchUpdatedResources() throws SyncException {
        try {
            final SharedPreferences preferences =  PreferenceManager.getDefaultSharedPreferences(this.context);
            boolean initialSyncCompleted = preferences.getBoolean("initial_sync_completed", false);

            // The timestamp from the last stored response, or null if none has been stored yet.
            String modifiedSince = preferences.getString("resource_updated_timestamp", null);
            updatedResources = apiClient.updatedResource(modifiedSince);

            // The API could return null resources; this is logged and the sync goes on without them.
            if (updatedResources == null) {
                FreshLog.logWarning("updatedResource returned null");
                return;
            }

            // Before the initial sync completes, or when a full sync is forced, every resource is
            // marked updated, so the partial pass covers all entity types.
            if (!initialSyncCompleted || isForceFullSync()) {
                updatedResources.setAllResourceToUpdated();
            }

            // Stored only after a non-null response, so a failed call leaves the previous
            // timestamp for the next attempt.
            preferences.edit().putString("resource_updated_timestamp", updatedResources.getGeneratedAtTimestamp()).apply();

            FreshLog.logVerbose(TAG, "Updated resources since " + modifiedSince + " are: " + updatedResources.toString());

        } catch (ApiException e) {
            new SyncError(e).save(context.getContentResolver());
            throw new SyncException(e);
        } catch (ApiStatusException ase) {
            if (ase.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                eventBus.post(new SessionRefusedEvent());
            } else {
                throw new SyncException(ase);
            }
        }
    }

    /**
     * Force a full sync regardless of the value of updatedResource.
     */
    public void setForceFullSync(boolean forceFullSync) {
        this.forceFullSync = forceFullSync;
    }

    /**
     * Determine force full sync.
     */
    public boolean isForceFullSync() {
        return forceFullSync;
    }

    /**
     * Performs the actual sync steps, including the full sync pass on the first run,
     * the getting a list of updated resources, and a follow-up update sync pass.
     *
     * @param result - this will be updated based on the results of the synchronization.
     * @throws InterruptedException
     * @throws SyncException
     */
    private void performSync(SyncResult result) throws InterruptedException, SyncException {

        SharedPreferences preferences =  PreferenceManager.getDefaultSharedPreferences(this.context);
        // Read before syncEntities sets the flag, so the first sync ever runs the extra
        // incremental round.
        boolean fullSyncToRun = !preferences.getBoolean("initial_sync_completed", false);

        // Order: a full pass, then the change list since the stored timestamp, then a partial pass
        // over the types that list flags.
        syncEntities(result, true, fullSyncToRun);
        fetchUpdatedResources();
        syncEntities(result, false, false);
    }

    /**
     * Performs all of the synchronization capability using the Java Concurrency API.
     * Upon completion, the sync success response will be sent on the event bus.
     *
     * @param result sync result this will be updated based on the results of the synchronization.
     */
    public void sync(SyncResult result) throws SyncException {
        FreshLog.logInfo(TAG, "Sync starting...");

        // Errors from the previous sync are dropped before this run can record new ones.
        SyncErrorManager.clearSyncErrors(context.getContentResolver());

        ensureStaffId();

        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("initial_sync_completed", false)) {
            // On the first run this stores a timestamp before the full pass. The fetch in
            // performSync then asks only for changes made since that point.
            fetchUpdatedResources();
        }

        // A new pool for each sync. cancel() does nothing until this has been set.
        executor = Executors.newCachedThreadPool();
        syncThread = Thread.currentThread();
        try {
            performSync(result);

            // set the sync status to false since the sync is complete
            eventBus.post(new SyncInProgressEvent(false));
        } catch (InterruptedException e) {
            FreshLog.logVerbose("Shutting down executor service...");
            // shutdownNow interrupts any handlers still running in the current batch.
            executor.shutdownNow();
            throw new SyncException(e);
        } finally {
            executor.shutdown();
        }

        FreshLog.logInfo(TAG, "Sync finished");
    }

    /**
     * Invokes all of the entity sync handlers that have corresponding resources flagged as updates.
     * Each handler will sync the Evvivel resources needed at their own discretion.
     *
     * @param result   the sync result to update
     * @param fullSync true to force full sync, false for partial based on recently updated resources
     * @param fullSyncToRun in full sync mode, if the batches should first be run once with full sync disabled.
     * @throws InterruptedException
     */
    private void syncEntities(SyncResult result, boolean fullSync, boolean fullSyncToRun) throws InterruptedException {
        // The partial pass depends on the updated-resource list and is skipped when there is none.
        if (!fullSync && updatedResources == null) {
            return;
        }

        // these first entities are run in parallel
        List<EntitySyncHandler> batches = new ArrayList<EntitySyncHandler>();
        if (fullSync || updatedResources.isClientsUpdated()) {
            ClientSyncHandler clientSyncHandler = new ClientSyncHandler(apiClient, context, result, eventBus);
            clientSyncHandler.setTrackPull(component.isClientFilterEnabled());
            batches.add(clientSyncHandler);
        }

        if (fullSync || updatedResources.isCategoriesUpdated()) {
            batches.add(new CategorySyncHandler(apiClient, context, result, eventBus));
        }

        if (fullSync || updatedResources.isSystemUpdated()) {
            batches.add(new SystemSyncHandler(apiClient, context, result, eventBus));
        }

        if (fullSync || updatedResources.isStaffUpdated()) {
            batches.add(new StaffSyncHandler(apiClient, context, result, eventBus));
        }

        if (fullSync || updatedResources.isContractorsUpdated()) {
            batches.add(new ContractorSyncHandler(apiClient, context, result, eventBus));
        }

        if (fullSync || updatedResources.isTaxesUpdated()) {
            batches.add(new TaxSyncHandler(apiClient, context, result, eventBus));
        }

        if (fullSync || updatedResources.isTasksUpdated()) {
            batches.add(new TaskSyncHandler(apiClient, context, result, eventBus));
        }

        if (fullSync || updatedResources.isGatewaysUpdated()) {
            batches.add(new GatewaySyncHandler(apiClient, context, result, eventBus));
        }

        if (fullSync || updatedResources.isDefaultTermsUpdated()) {
            batches.add(new DefaultTermsSyncHandler(apiClient, context, result, eventBus));
        }

        // run these in parallel once the above entities are synced
        List<EntitySyncHandler> batchTwo = new ArrayList<EntitySyncHandler>();

        if (fullSync || updatedResources.isItemsUpdated()) {
            batchTwo.add(new ItemSyncHandler(apiClient, context, result, eventBus));
        }
        if (fullSync || updatedResources.isProjectsUpdated()) {
            batchTwo.add(new ProjectSyncHandler(apiClient, context, result, eventBus));
        }

        List<EntitySyncHandler> batchThree = new ArrayList<EntitySyncHandler>();

        if (fullSync || updatedResources.isEstimatesUpdated()) {
            batchThree.add(new EstimateSyncHandler(apiClient, context, result, eventBus));
        }

        if(fullSync || updatedResources.isExpensesUpdated()) {
            batchThree.add(new ExpenseSyncHandler(apiClient, context, result, eventBus));
        }

        if (fullSync || updatedResources.isTimeEntriesUpdated()) {
            batchThree.add(new TimeEntrySyncHandler(apiClient, context, result, eventBus));
        }

        List<EntitySyncHandler> batchFour = new ArrayList<EntitySyncHandler>();

        if (fullSync || updatedResources.isInvoicesUpdated()) {
            batchFour.add(new InvoiceSyncHandler(apiClient, context, result, eventBus));
        }
        // Receipts have no updated flag, so they sync only in full passes.
        if (fullSync) {
            batchFour.add(new ReceiptSyncHandler(apiClient, context, result, eventBus));
        }

        List<EntitySyncHandler> batchFive = new ArrayList<EntitySyncHandler>();

        if (fullSync || updatedResources.isPaymentsUpdated()) {
            batchFive.add(new PaymentSyncHandler(apiClient, context, result, eventBus));
        }

        // check to see if batches should be executed incrementally
        if (fullSync && fullSyncToRun) {
            // The first sync runs every batch once with fullSync false. The flag below is set only
            // after that round finishes, so an interrupt before then repeats the round on the next
            // sync.
            runBatch(batches, false);
            runBatch(batchTwo, false);
            runBatch(batchThree, false);
            runBatch(batchFour, false);
            runBatch(batchFive, false);

            // set the first sync flag
            PreferenceManager.getDefaultSharedPreferences(context).edit().
                    putBoolean("initial_sync_completed", true).apply();
        }

        // The same handler objects are reused in both rounds. runBatch sets fullSync on each of
        // them before every run.
        runBatch(batches, fullSync);
        runBatch(batchTwo, fullSync);
        runBatch(batchThree, fullSync);
        runBatch(batchFour, fullSync);
        runBatch(batchFive, fullSync);
    }

    /**
     * Execute one batch of parallel handlers.
     *
     * @param handlers - a list of EntitySyncHandler objects to invoke
     * @throws InterruptedException
     */
    private void runBatch(List<EntitySyncHandler> handlers, boolean fullSync) throws InterruptedException {
        // An empty batch is skipped and does not advance batchNumber.
        if (handlers.isEmpty()) {
            return;
        }

        FreshLog.logInfo(TAG, "Starting batch " + batchNumber);

        for (EntitySyncHandler handler : handlers) {
            handler.setPushOnly(fullSync);
            // A forced full sync turns off every handler's filter, overriding the client filter
            // set when ClientSyncHandler was built.
            if (isForceFullSync()) {
                handler.setTrackPull(false);
            }
        }

        // invokeAll blocks until every handler in the batch has finished. Exceptions thrown by
        // handlers stay inside the returned futures, which are not read.
        executor.invokeAll(handlers);
        batchNumber++;
    }

    /**
     * Best effort to cancel sync.
     */
    public void cancel() {
        // There is nothing to cancel before sync() has created the executor or after it has shut it down.
        if (executor == null || executor.isShutdown()) {
            return;
        }
        // The interrupt makes the blocked invokeAll throw, which sends sync() into shutdownNow.
        syncThread.interrupt();
        try {
            // Waits up to 300 seconds (5 minutes) for running handlers to stop.
            executor.awaitTermination(300, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
            FreshLog.logVerbose(TAG, "ExecutorService awaitTermination timed out");
        }

        FreshLog.logInfo(TAG, "Sync canceled");
    }
}
