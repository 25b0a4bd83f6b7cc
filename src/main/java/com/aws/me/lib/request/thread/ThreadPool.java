/*
 * Runs each submitted Runnable on a new thread in the first free slot of a fixed-size array. When
 * every slot is busy, execute returns null. When a task finishes, its thread clears its own slot
 * under the lock and then notifies the listener, so a caller can retry execute after
 * threadAvailable.
 */
package com.aws.me.lib.request.thread;

public class ThreadPool {
    private static final Object lock = new Object();
    private Thread[] threads;
    private ThreadPoolListener tpl;

    public ThreadPool(int maxSize) {
        threads = new Thread[maxSize];
        for(int i = 0; i < threads.length; i++) {
            threads[i] = null;
        }

    }

    /**
     * A slot stays reserved from here until that thread's cleanUp runs, so at most maxSize tasks
     * run at once.
     */
    public Thread execute(Runnable r) {
        synchronized(lock) {
            for(int i = 0; i < threads.length; i++) {
                if(threads[i] == null) {
                    threads[i] = new ThreadPoolThread(i, r);
                    threads[i].start();
                    return threads[i];
                }
            }
        }
        return null;
    }

    private void cleanUp(int i) {
        synchronized(lock) {
            if(threads != null) {
                threads[i] = null;
            }
        }
        // The listener is called outside the lock, after the slot has already been freed.
        if(tpl != null) { tpl.threadAvailable(); }
    }

    public void setListener(ThreadPoolListener tpl) {
        synchronized(lock) {
            this.tpl = tpl;
        }
    }

    // INNER CLASS
    private class ThreadPoolThread extends Thread {
        private final int i;
        private final Runnable r;

        private ThreadPoolThread(int i, Runnable r) {
            this.r = r;
            this.i = i;
        }

        public void run() {
            try {
                r.run();
            }
            finally {
                ThreadPool.this.cleanUp(i);
            }
        }
    }
}
