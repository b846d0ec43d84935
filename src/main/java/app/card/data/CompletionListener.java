/*
 * Single-method callback that signals, with no arguments, that some work has completed.
 */
package app.card.data;

public interface CompletionListener {
    public void complete();
}
