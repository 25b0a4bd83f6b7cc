package com.aws.me.lib.request.thread;

/**
 * Told by a {@link ThreadPool} each time one of its threads has finished its work.
 */
public interface ThreadPoolListener {

    void threadAvailable();
}
