package com.jalrarix.core.http.exception;

/**
 * Thrown when an HTTP request fails (bad status or transport error).
 */
public class HtppApiException extends Exception {

    private static final long serialVersionUID = 1L;

    public HtppApiException() {
        super();
    }

    /**
     * request throws this when the reply status is not 200. IOExceptions become
     * NetworkUnavailableException instead.
     */
    public HtppApiException(String message) {
        super(message);
    }

    public HtppApiException(String message, Throwable cause) {
        super(message, cause);
    }

    public HtppApiException(Throwable cause) {
        super(cause);
    }
}
