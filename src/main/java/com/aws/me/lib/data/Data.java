package com.aws.me.lib.data;

/**
 * Base of every piece of data the requests load and the {@link com.aws.me.lib.request.cache.Cache}
 * keeps. The cache files data under its hashCode, so subclasses that must share one cache slot
 * return equal hash codes.
 */
public abstract class Data {

    /**
     * A copy that callers may keep or change without touching the cached original.
     */
    public abstract Data copy();
}
