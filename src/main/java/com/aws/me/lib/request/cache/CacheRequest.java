package com.aws.me.lib.request.cache;

import com.aws.me.lib.data.Command;
import com.aws.me.lib.data.Data;
import com.aws.me.lib.request.Request;
import com.aws.me.lib.request.RequestListener;

public abstract class CacheRequest extends Request {
    /**
     * Defaults to 0 and is not read in this class.
     */
    private long cacheDuration = 0;

    /**
     * Default Constructor
     */
    public CacheRequest(RequestListener rl) {
        super(rl);
    }

    @Override
    public final void execute(Command command, Cache cache) throws Exception {
        // Only consult the cache when one is available
        if (cache != null) {
            // Load data from cache if applicable
            if (checkCache(cache)) {
                postData();
            }
        }

        // Load the requested data from the web
        getData(command);

        // Putting the data in the cache.
        // The child is responsible for placing the data in the cache
        cacheData(cache);
    }

    /**
     * @return loaded data
     */
    public abstract Data[] getData();

    /**
     * Assign all of the data loaded from the web to the cache table
     */
    public abstract void cacheData(Cache cache);

    /**
     * Checks the cache for the requested data
     *
     * @return true if cached data is available to be posted
     */
    public abstract boolean checkCache(Cache cache);

    public long getCacheDuration() {
        return cacheDuration;
    }

    public void setCacheDuration(long cacheDuration) {
        this.cacheDuration = cacheDuration;
    }
}
