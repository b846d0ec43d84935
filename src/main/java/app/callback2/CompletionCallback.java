/*
 * Single no-argument callback; done() signals that work has completed.
 */
package app.callback2;

public interface CompletionCallback {
    void done();
}
