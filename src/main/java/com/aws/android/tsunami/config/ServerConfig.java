/*
 * Jackson maps the response's "urls" and "keys" objects onto the Urls and Keys types through the
 * annotated fields and accessors; either stays null when its key is missing from the JSON.
 */
package com.aws.android.tsunami.config;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The server configuration API response: {"urls": {"s": [...]}, "keys": {"s": [...]}}.
 */
public class ServerConfig {

    @JsonProperty("urls")
    private Urls urls;
    @JsonProperty("keys")
    private Keys keys;

    @JsonProperty("urls")
    public Urls getUrls() {
        return urls;
    }

    @JsonProperty("urls")
    public void setUrls(Urls urls) {
        this.urls = urls;
    }

    @JsonProperty("keys")
    public Keys getKeys() {
        return keys;
    }

    @JsonProperty("keys")
    public void setKeys(Keys keys) {
        this.keys = keys;
    }
}
