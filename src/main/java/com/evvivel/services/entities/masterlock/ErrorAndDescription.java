/*
 * Holds an error body with an error code string and its error_description text.
 */
package com.evvivel.services.entities.masterlock;

import com.google.gson.annotations.SerializedName;

public class ErrorAndDescription {
    public String error;

    @SerializedName("error_description")
    public String errorDescription;
}
