package com.evvivel.client.response;

/**
 * An error answer of the API: its code, its message and, for a rejected value, the field it names.
 */
public class ApiException extends Exception {
    private final int errorCode;
    private final String field;

    public ApiException(int errorCode, String errorMessage, String field) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.field = field;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }

    /**
     * The field the error names; null when it names none.
     */
    public String getErrorDetails() {
        return field;
    }

    public String getField() {
        return field;
    }
}
