/*
 * Queues requests and hands them, one at a time, from a single background RequestProcessor thread
 * to an 8-thread pool. Before each dispatch, the processor refreshes the shared Command whenever
 * it is null or no longer valid. addRequest appends to the queue and insertRequest puts a request
 * at the front; both notify the processor on `lock` and restart it if it has died. The Cache is
 * looked up in the DeviceImpl object store under CACHE_ID, or created and stored there. Every
 * request then runs against that Cache and the current Command.
 */
package com.aws.me.lib.request;

import com.aws.me.lib.data.Command;
import com.aws.me.lib.data.Data;
import com.aws.me.lib.device.DeviceImpl;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.me.lib.request.cache.Cache;
import com.aws.me.lib.request.requests.CommandRequest;
import com.aws.me.lib.request.thread.ThreadPool;
import com.aws.me.lib.request.thread.ThreadPoolListener;

public class RequestManager implements ThreadPoolListener {
    /**
     * Key under which the Cache is kept in the DeviceImpl object store.
     */
    private static final long CACHE_ID = -2254232542041503732L;
    private final Object lock = new Object();
    private RequestProcessor requestProcessor;
    private Queue queue = new Queue();
    private boolean threadPoolOpen = true;
    /**
     * execute returns null when no thread is free; the processor handles that case by re-queuing.
     */
    private ThreadPool threadPool = new ThreadPool(8);
    private CommandRequest commandRequest;
    /**
     * volatile because the processor and pool threads read it without holding a lock, while
     * updateCommand replaces it.
     */
    private volatile Command command;
    private Cache cache;

    public RequestManager() {
        threadPool.setListener(this);
        command = null;
        // A failed lookup is ignored and leaves cache null, so the next block creates one.
        try {
            cache = (Cache) DeviceImpl.get().getObject(CACHE_ID);
        } catch (Exception e) {
        }
        // A failure to store the new Cache is also ignored; this manager still keeps and uses it.
        try {
            if (cache == null) {
                cache = new Cache();
                DeviceImpl.get().setObject(CACHE_ID, cache);
            }
        } catch (Exception e) {
        }
        // The processor starts only after the cache is set, because updateCommand and the runners
        // use it.
        init();
    }

    /**
     * Do not clear the cache for the excluded descriptors
     *
     * @param exclude array of identifiers to exclude from clearing
     */
    public void clearCache(Object[] exclude) {
        LogImpl.getLog().debug("RequestManager - clearCache");
        cache.clear(exclude);
    }

    /**
     * Yields -1 without a cache, the same value Cache.getTime gives when nothing matches.
     */
    public long getCacheTime(Data d) {
        return cache != null ? cache.getTime(d) : -1;
    }

    /**
     * Starts a new processor thread; it is called again when the previous one is no longer alive.
     */
    private void init() {
        requestProcessor = new RequestProcessor();
        requestProcessor.start();
    }

    /**
     * Refreshes lazily and swallows failures, so callers can still get null or the old invalid
     * command.
     */
    public Command getCommand() {
        if (command == null || !command.isValid()) {
            try {
                updateCommand();
            } catch (Exception e) {
            }
        }
        return command;
    }

    /**
     * Synchronized on this, so callers and the processor never refresh at the same time; `lock` is
     * held only while reading commandRequest, which keeps addRequest from blocking during execute.
     * With no command request set, the call throws and callers catch it.
     */
    private synchronized void updateCommand() throws Exception {
        final CommandRequest cr;
        synchronized (lock) {
            cr = commandRequest;
        }
        cr.execute(command, cache);
        command = cr.getCommandData();
    }

    public boolean hasCommandRequest() {
        return commandRequest != null;
    }

    public void setCommandRequest(CommandRequest cr) {
        synchronized (lock) {
            commandRequest = cr;
        }
    }

    public void removeAllRequests() {
        synchronized (lock) {
            queue.clearAll();
        }
    }

    /**
     * notifyAll wakes the processor if it is waiting on an empty queue.
     */
    public void addRequest(Request request) {
        synchronized (lock) {
            queue.put(request);
            if (requestProcessor == null || !requestProcessor.isAlive()) {
                init();
            }
            lock.notifyAll();
        }
    }

    /**
     * push puts the request ahead of those already queued, the same way the processor re-queues a
     * request when the pool is full.
     */
    public void insertRequest(Request request) {
        synchronized (lock) {
            queue.push(request);
            if (requestProcessor == null || !requestProcessor.isAlive()) {
                init();
            }
            lock.notifyAll();
        }
    }

    /**
     * Pool callback; it notifies waiters only when the open flag was cleared.
     */
    @Override
    public void threadAvailable() {
        synchronized (lock) {
            if (!threadPoolOpen) {
                threadPoolOpen = true;
                lock.notifyAll();
            }
        }
    }

    private class RequestProcessor extends Thread {
        @Override
        public void run() {
            // Runs for the life of the thread; each pass takes at most one request.
            while (true) {
                Request currentRequest = null;
                try {
                    synchronized (lock) {
                        // Each wait is a single if rather than a loop, so the size check below
                        // guards the pop, and a wake-up with an empty queue just starts another
                        // pass with no request.
                        if (!threadPoolOpen) {
                            lock.wait();
                        }
                        if (queue.size() == 0) {
                            lock.wait();
                        }
                        if (queue.size() > 0) {
                            currentRequest = (Request) queue.pop();
                        }
                    }
                    try {
                        // Refreshing here ensures runners dispatched afterwards read a valid
                        // command whenever the refresh succeeds.
                        if (command == null || !command.isValid()) {
                            LogImpl.getLog().debug("Running Command Request");
                            updateCommand();
                        }
                        if (currentRequest != null) {
                            // Cancelled requests are completed without running, so their listeners
                            // still get completion.
                            if (currentRequest.isCancelled()) {
                                currentRequest.requestComplete();
                            } else {
                                final Thread temp = threadPool.execute(new RequestRunner(currentRequest));
                                if (temp == null) {
                                    // No free thread: put the request back at the front of the queue
                                    synchronized (lock) {
                                        queue.push(currentRequest);
                                    }
                                } else {
                                    // Records the pool thread that runs this request.
                                    currentRequest.setRequestThead(temp);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // The request is marked failed and completed, then the exception is
                        // rethrown to the outer handler, which only logs it, and the loop
                        // continues.
                        LogImpl.getLog().error("Error running request - setting error and complete");
                        currentRequest.setError(e.getMessage());
                        currentRequest.requestComplete();
                        throw e;
                    }
                } catch (Exception e) {
                    // Catching Error as well keeps the processor thread running after any
                    // throwable.
                    LogImpl.getLog().error("Request Processor Exception - " + e.getMessage());
                } catch (Error e) {
                    LogImpl.getLog().error("Request Processor Error - " + e.getMessage());
                }
            }
        }
    }

    /**
     * Runs one request on a pool thread; the finally block calls requestComplete whether the
     * request succeeded, failed or was cancelled.
     */
    private class RequestRunner implements Runnable {
        private final Request request;

        public RequestRunner(Request request) {
            this.request = request;
        }

        @Override
        public void run() {
            try {
                if (!request.isCancelled()) {
                    request.execute(command, cache);
                }
            } catch (Exception e) {
                request.setError(e.getMessage());
            } catch (Error e) {
                request.setError(e.getMessage());
            } finally {
                request.requestComplete();
            }
        }
    }

    /**
     * Drops every descriptor table, unlike the overload that takes exclusions.
     */
    public void clearCache() {
        cache.clear();
    }
}
