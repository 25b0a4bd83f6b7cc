/*
 * Fetches the full text of one story over HTTP. It then replaces the held Story with a new one
 * that keeps the same id and title and adds the details. Both cache hooks do nothing, so every
 * execution goes to the network.
 */
package com.aws.me.lib.request;

import com.aws.me.lib.data.Command;
import com.aws.me.lib.data.Data;
import com.aws.me.lib.data.stories.Story;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.me.lib.io.Http;
import com.aws.me.lib.request.cache.Cache;
import com.aws.me.lib.request.cache.CacheRequest;

public class StoryDetailsRequest extends CacheRequest {
    /**
     * The details are read from the fifth line of the response.
     */
    private static final int STORY_DETAILS_INDEX = 4;
    private Story story;

    public StoryDetailsRequest(Story story, RequestListener rl) {
        super(rl);
        this.story = story;
    }

    @Override
    public void cacheData(Cache cache) {
    }

    @Override
    public boolean checkCache(Cache cache) {
        return false;
    }

    @Override
    public Data[] getData() {
        // Returns a copy of the held story, or null when the request was built without one.
        return story == null ? null : new Data[]{story.copy()};
    }

    public Story getStory() {
        return story;
    }

    @Override
    protected void getData(Command command) throws Exception {
        // With no story, nothing is fetched and getData returns null.
        if (story != null) {
            final String url = "http://data.stormservice.example/StormCentral/GetStormData.aspx?magic=1018&datatype=TOP_STORY&storyId=" + story.getId() + "&page=1&size=5000";
            LogImpl.getLog().debug(url);
            final String[] response = Http.getAsStringArray(url);
            // A response with five lines or fewer leaves the story unchanged, without details.
            if (response != null && response.length > STORY_DETAILS_INDEX) {
                final String details = response[STORY_DETAILS_INDEX];
                if (details != null) {
                    LogImpl.getLog().debug(details);
                    story = new Story(story.getId(), story.getTitle(), details);
                }
            }
        }
    }
}
