package com.aws.me.lib.request;

/**
 * Thrown when a request cannot be made or its reply cannot be read; the message becomes the
 * request's error.
 */
public class RequestException extends Exception {

    private static final long serialVersionUID = 1L;

    public RequestException(String message) {
        super(message);
    }
}
