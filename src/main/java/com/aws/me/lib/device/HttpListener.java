package com.aws.me.lib.device;

/**
 * Watcher that a caller may hand to {@link com.aws.me.lib.io.Http} with a request. Http takes it
 * but tells it nothing, so it declares no callbacks.
 */
public interface HttpListener {
}
