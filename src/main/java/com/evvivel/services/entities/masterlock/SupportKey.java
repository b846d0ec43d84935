/*
 * Holds the pin returned when a support key is generated.
 */
package com.evvivel.services.entities.masterlock;

public class SupportKey {
    public String pin;
}
