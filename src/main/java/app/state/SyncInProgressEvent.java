package app.state;

/**
 * Whether a sync is in progress: produced by the sync adapter while it is registered on the event
 * bus, and posted as false by the sync manager once a sync pass has completed. Nothing subscribes
 * to it.
 */
public class SyncInProgressEvent {

    /**
     * The constructor always replaces the default false, so the initializer has no effect.
     */
    private boolean active = false;

    public SyncInProgressEvent(boolean active) {
        this.active = active;
    }
    public boolean isActive() {
        return active;
    }
}
