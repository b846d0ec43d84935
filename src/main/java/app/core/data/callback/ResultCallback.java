package app.core.data.callback;

/**
 * The tasks' result callback under the name the detail screens use.
 */
public interface ResultCallback extends app.callback.ResultCallback {
}
