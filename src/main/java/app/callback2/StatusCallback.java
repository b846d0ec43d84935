package app.callback2;

/**
 * Connection lifecycle events; onError carries only a text message, not an ErrorCode.
 */
public interface StatusCallback {
    void onConnected();
    void onError(String message);
    void onClose();
}
