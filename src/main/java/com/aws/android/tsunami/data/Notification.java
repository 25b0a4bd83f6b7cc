/*
 * Describes one notification entry that Jackson decodes from a JSON object with keys edt, id, idt,
 * msg, nm, pt, ns and tz, all held as strings. Unlike the classes that keep an
 * additional-properties map, this one drops unknown keys when reading, so re-serialising an
 * instance loses them. Instances arrive as elements of the nl array in NotificationData.
 */
package com.aws.android.tsunami.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Without this, an unexpected key in a notification would make Jackson throw instead of skipping
 * the key.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Notification {

    /**
     * The fields are public and carry the same keys as their accessors, so Jackson sees one
     * property per key; edt and idt stay raw strings and are not parsed into dates here.
     */
    @JsonProperty("edt")
    public String expiresDateTime;

    @JsonProperty("id")
    public String id;

    @JsonProperty("idt")
    public String issuedDateTime;

    @JsonProperty("msg")
    public String message;

    @JsonProperty("nm")
    public String name;

    @JsonProperty("pt")
    public String providerTag;

    @JsonProperty("ns")
    public String severityLevel;

    @JsonProperty("tz")
    public String timeZoneAbbr;

    @JsonProperty("edt")
    public String getExpiresDateTime() {
        return expiresDateTime;
    }

    @JsonProperty("edt")
    public void setExpiresDateTime(String expiresDateTime) {
        this.expiresDateTime = expiresDateTime;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("idt")
    public String getIssuedDateTime() {
        return issuedDateTime;
    }

    @JsonProperty("idt")
    public void setIssuedDateTime(String issuedDateTime) {
        this.issuedDateTime = issuedDateTime;
    }

    @JsonProperty("msg")
    public String getMessage() {
        return message;
    }

    @JsonProperty("msg")
    public void setMessage(String message) {
        this.message = message;
    }

    @JsonProperty("nm")
    public String getName() {
        return name;
    }

    @JsonProperty("nm")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("pt")
    public String getProviderTag() {
        return providerTag;
    }

    @JsonProperty("pt")
    public void setProviderTag(String providerTag) {
        this.providerTag = providerTag;
    }

    @JsonProperty("ns")
    public String getSeverityLevel() {
        return severityLevel;
    }

    @JsonProperty("ns")
    public void setSeverityLevel(String severityLevel) {
         this.severityLevel = severityLevel;
    }

    @JsonProperty("tz")
    public String getTimeZoneAbbr() {
        return timeZoneAbbr;
    }

    @JsonProperty("tz")
    public void setTimeZoneAbbr(String timeZoneAbbr) {
        this.timeZoneAbbr = timeZoneAbbr;
    }
}
