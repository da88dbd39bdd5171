package com.jalrarix.core.http.exception;

/**
 * Thrown when a reply cannot be parsed into the expected object.
 */
public class HttpParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public HttpParseException() {
        super();
    }

    public HttpParseException(String message) {
        super(message);
    }

    /**
     * Used with the JSONException or ReflectException as cause, so the underlying parse failure
     * stays in the stack trace.
     */
    public HttpParseException(String message, Throwable cause) {
        super(message, cause);
    }

    public HttpParseException(Throwable cause) {
        super(cause);
    }
}
