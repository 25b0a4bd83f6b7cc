/*
 * Jackson binding for one entry of the keys list in the configuration response. Eight text
 * settings are bound by their capitalized JSON names: feedback email address and subject, sync and
 * config download intervals, and four location update settings. Any other property goes into
 * additionalProperties instead of failing the parse. ConfigManager.saveConfigData copies each
 * getter's value unchanged into a matching preference key.
 */
package com.aws.android.tsunami.config;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * Data containing configuration information used in server configuration API response
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "FeedbackEmailAddress",
        "FeedbackEmailSubject",
        "SyncDataInterval",
        "DownloadConfigInterval",
        "LocationUpdateDisplacement",
        "LocationUpdatesAccuracy",
        "LocationUpdateFastestInterval",
        "LocationUpdateInterval"
})
public class ServerKeys {

    // The order annotation above affects output order only. Fields are declared in a different
    // order, with LocationUpdatesAccuracy third here but sixth in output, which does not change
    // parsing.
    @JsonProperty("FeedbackEmailAddress")
    private String feedbackEmailAddress;
    @JsonProperty("FeedbackEmailSubject")
    private String feedbackEmailSubject;
    // Every setting is typed String, so Jackson's default scalar coercion accepts a JSON number
    // and keeps it as text, e.g. 900 becomes "900".
    @JsonProperty("SyncDataInterval")
    private String syncDataInterval;
    @JsonProperty("LocationUpdatesAccuracy")
    private String locationUpdatesAccuracy;
    @JsonProperty("DownloadConfigInterval")
    private String downloadConfigInterval;
    @JsonProperty("LocationUpdateDisplacement")
    private String locationUpdateDisplacement;
    @JsonProperty("LocationUpdateFastestInterval")
    private String locationUpdateFastestInterval;
    @JsonProperty("LocationUpdateInterval")
    private String locationUpdateInterval;
    // Catches every property whose name does not exactly match one of the eight above, including a
    // case difference such as syncDataInterval, so such a value never reaches its getter.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     *
     * @return Feedback email address
     */
    @JsonProperty("FeedbackEmailAddress")
    public String getFeedbackEmailAddress() {
        // Saved by ConfigManager under KEY_FEEDBACK_EMAIL_ADDRESS; null when absent, which removes
        // that preference.
        return feedbackEmailAddress;
    }

    @JsonProperty("FeedbackEmailAddress")
    public void setFeedbackEmailAddress(String feedbackEmailAddress) {
        this.feedbackEmailAddress = feedbackEmailAddress;
    }

    /**
     *
     * @return Feedback email subject
     */
    @JsonProperty("FeedbackEmailSubject")
    public String getFeedbackEmailSubject() {
        return feedbackEmailSubject;
    }

    @JsonProperty("FeedbackEmailSubject")
    public void setFeedbackEmailSubject(String feedbackEmailSubject) {
        this.feedbackEmailSubject = feedbackEmailSubject;
    }

    /**
     *
     * @return Sync data interval
     */
    @JsonProperty("SyncDataInterval")
    public String getSyncDataInterval() {
        // Saved as text under KEY_SYNC_DATA_INTERVAL, so readers must parse the number themselves.
        return syncDataInterval;
    }

    @JsonProperty("SyncDataInterval")
    public void setSyncDataInterval(String syncDataInterval) {
        this.syncDataInterval = syncDataInterval;
    }

    /**
     *
     * @return locationUpdatesAccuracy for location updates
     */
    @JsonProperty("LocationUpdatesAccuracy")
    public String getLocationUpdatesAccuracy() {
        // Saved under KEY_LOCATION_UPDATES_ACCURACY as the server's text.
        return locationUpdatesAccuracy;
    }

    @JsonProperty("LocationUpdatesAccuracy")
    public void setLocationUpdatesAccuracy(String locationUpdatesAccuracy) {
        this.locationUpdatesAccuracy = locationUpdatesAccuracy;
    }

    /**
     *
     * @return downloadConfigInterval for downloading config
     */
    @JsonProperty("DownloadConfigInterval")
    public String getDownloadConfigInterval() {
        // Saved under KEY_DOWNLOAD_CONFIG_INTERVAL as the server's text.
        return downloadConfigInterval;
    }

    @JsonProperty("DownloadConfigInterval")
    public void setDownloadConfigInterval(String downloadConfigInterval) {
        this.downloadConfigInterval = downloadConfigInterval;
    }

    /**
     *
     * @return locationUpdateDisplacement for location updates
     */
    @JsonProperty("LocationUpdateDisplacement")
    public String getLocationUpdateDisplacement() {
        return locationUpdateDisplacement;
    }

    @JsonProperty("LocationUpdateDisplacement")
    public void setLocationUpdateDisplacement(String locationUpdateDisplacement) {
        this.locationUpdateDisplacement = locationUpdateDisplacement;
    }

    /**
     *
     * @return locationUpdateFastestInterval for location updates
     */
    @JsonProperty("LocationUpdateFastestInterval")
    public String getLocationUpdateFastestInterval() {
        // Maps to KEY_LOCATION_UPDATES_FASTEST_INTERVAL, a separate preference from the regular
        // interval below.
        return locationUpdateFastestInterval;
    }

    @JsonProperty("LocationUpdateFastestInterval")
    public void setLocationUpdateFastestInterval(String locationUpdateFastestInterval) {
        this.locationUpdateFastestInterval = locationUpdateFastestInterval;
    }

    /**
     *
     * @return locationUpdateInterval for location updates
     */
    @JsonProperty("LocationUpdateInterval")
    public String getLocationUpdateInterval() {
        // Maps to KEY_LOCATION_UPDATES_INTERVAL.
        return locationUpdateInterval;
    }

    @JsonProperty("LocationUpdateInterval")
    public void setLocationUpdateInterval(String locationUpdateInterval) {
        this.locationUpdateInterval = locationUpdateInterval;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, not a copy, so changes made through it alter what Jackson writes
        // back out.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A repeated unknown name overwrites the earlier value, since HashMap keeps one entry per
        // key.
        this.additionalProperties.put(name, value);
    }

}
