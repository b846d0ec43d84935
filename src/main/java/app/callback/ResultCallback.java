/*
 * Two-way result listener: onSuccess with no data, or onError carrying a message.
 */
package app.callback;

public interface ResultCallback {
    public void onSuccess();
    public void onError(String message);
}
