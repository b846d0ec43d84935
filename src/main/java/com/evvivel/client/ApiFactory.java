package com.evvivel.client;

/**
 * Creates the client API as an EvviVelApiImpl from the URL, version and prefix.
 */
public class ApiFactory {
    public static EvviVelApi create(String url, String apiVersion, String prefix) {
        return new EvviVelApiImpl(url, apiVersion, prefix);
    }
}
