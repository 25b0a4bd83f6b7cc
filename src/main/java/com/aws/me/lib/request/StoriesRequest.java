/*
 * Fetches up to six top stories over HTTP and builds a Stories object from the response lines.
 * Both cache hooks do nothing and checkCache returns false, so CacheRequest.execute always goes to
 * the network.
 */
package com.aws.me.lib.request;

import com.aws.me.lib.data.Command;
import com.aws.me.lib.data.Data;
import com.aws.me.lib.data.stories.Stories;
import com.aws.me.lib.data.stories.Story;
import com.aws.me.lib.io.Http;
import com.aws.me.lib.request.cache.Cache;
import com.aws.me.lib.request.cache.CacheRequest;

public class StoriesRequest extends CacheRequest {
    private Stories stories;

    public StoriesRequest(RequestListener rl) {
        super(rl);
    }

    @Override
    public void cacheData(Cache cache) {
    }

    /**
     * Returning false means execute never posts cached data before fetching.
     */
    @Override
    public boolean checkCache(Cache cache) {
        return false;
    }

    public Stories getStories() {
        return stories;
    }

    @Override
    public Data[] getData() {
        return new Data[]{stories};
    }

    @Override
    protected void getData(Command command) throws Exception {
        final String url = "http://data.stormservice.example/StormCentral/GetStormData.aspx?max=6&magic=1018&datatype=TOP_STORIES";
        final String[] data = Http.getAsStringArray(url);
        // The first line must equal "1018", the same value sent in the query; otherwise stories
        // keeps its earlier value, null at first.
        if (data != null && data.length > 0 && "1018".equals(data[0])) {
            // The array has one slot for each line after the header.
            final Story[] stories = new Story[data.length - 1];
            for (int i = 1; i < data.length; i++) {
                final String[] storyData = Http.split(data[i], ',');
                // Lines with fewer than two comma-separated fields leave a null slot; for example,
                // a header plus lines "a,b", "c", "d,e" gives [story, null, story].
                if (storyData.length > 1) {
                    stories[i - 1] = new Story(storyData[0], storyData[1]);
                }
            }
            this.stories = new Stories(stories);
        }
    }
}
