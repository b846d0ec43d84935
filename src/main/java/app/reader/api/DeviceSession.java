package app.reader.api;

/**
 * The reader's display session, handed out by ReaderApi.getReceiverHolder.
 */
public interface DeviceSession {
}
