package app.state;

/**
 * Posted on the event bus by the sync adapter whenever its syncing flag changes (and produced by
 * it for new subscribers while it is registered): isActive tells whether a sync is running.
 */
public class SyncStateEvent {
    /**
     * The false initializer is always overwritten by the constructor argument.
     */
    private boolean active = false;

    public SyncStateEvent(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
