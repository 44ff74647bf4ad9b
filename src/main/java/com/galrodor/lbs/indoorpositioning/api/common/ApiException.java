package com.galrodor.lbs.indoorpositioning.api.common;

/**
 * A failed call of the server API: a status other than 2xx, or no answer at all (code 0).
 */
public class ApiException extends Exception {
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
        this.code = 0;
    }

    /**
     * The HTTP status of the answer, or 0 when the server could not be reached.
     */
    public int getCode() {
        return code;
    }
}
