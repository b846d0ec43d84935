package com.evvivel.services.entities.masterlock;

import c.f.a.a.c_2;

/**
 * Error reply that pairs an error with its description.
 */
public class ErrorAndDescription {
    public String error;

    @c_2("error_description")
    public String errorDescription;
}
