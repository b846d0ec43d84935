/*
 * Holds an error body: the message text and its error_type key.
 */
package com.evvivel.services.entities.cardapp;

import com.google.gson.annotations.SerializedName;

public class MessageAndErrorType {
    public String message;

    @SerializedName("error_type")
    public String errorType;
}
