package com.jalrarix.core.http.exception;

/**
 * Thrown when there is no network, or the server cannot be reached.
 */
public class NetworkUnavailableException extends Exception {

    private static final long serialVersionUID = 1L;

    public NetworkUnavailableException() {
        super();
    }

    public NetworkUnavailableException(String message) {
        super(message);
    }

    public NetworkUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }

    public NetworkUnavailableException(Throwable cause) {
        // request wraps every IOException with this, so timeouts and refused connections also
        // arrive as this type.
        super(cause);
    }
}
