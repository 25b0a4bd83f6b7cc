package com.aws.me.lib.request;

/**
 * Told when a {@link Request} it made has finished, with or without an error.
 */
public interface RequestListener {

    void onRequestComplete(Request request);
}
