/*
 * Asynchronous result listener for MasterlockClient calls, which receives either a value or a
 * MasterlockException.
 */
package app.http.client;

public interface MasterlockCallback<T> {
    public void onSuccess(T result);
        
    public void onFailure(MasterlockException error);
}
