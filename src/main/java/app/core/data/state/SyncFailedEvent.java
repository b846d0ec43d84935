package app.core.data.state;

/**
 * Posted on the application event bus when a sync the user waits for has failed.
 */
public class SyncFailedEvent {
}
