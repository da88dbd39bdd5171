package com.jalrarix.core.reflect;

/**
 * Thrown when a bean cannot be created or filled by reflection.
 */
public class ReflectException extends Exception {

    private static final long serialVersionUID = 1L;

    public ReflectException(String message) {
        super(message);
    }

    /**
     * The message names the field or class, and the JSON or reflection failure is kept as the
     * cause.
     */
    public ReflectException(String message, Throwable cause) {
        super(message, cause);
    }

    public ReflectException(Throwable cause) {
        super(cause);
    }
}
