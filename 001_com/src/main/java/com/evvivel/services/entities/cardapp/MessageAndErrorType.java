package com.evvivel.services.entities.cardapp;

import c.f.a.a.c_2;

/**
 * Error reply that pairs a message with its error type.
 */
public class MessageAndErrorType {
    public String message;

    @c_2("error_type")
    public String errorType;
}
