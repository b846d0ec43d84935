package com.evvivel.client.transport;

/**
 * Consulted only after a 401; true leads to exactly one resend.
 */
public interface ReauthorizeHandler {
    /**
     * Attempt to reauthorize the connection request so a 401 response can be fixed.
     * @return True if the connection was reauthorized
     */
    boolean canReauthorize();
}
