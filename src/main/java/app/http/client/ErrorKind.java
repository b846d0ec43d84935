/*
 * Coarse error class: NETWORK when no HTTP response arrived, and GENERAL otherwise.
 */
package app.http.client;

public enum ErrorKind {
    GENERAL,
    NETWORK
}
