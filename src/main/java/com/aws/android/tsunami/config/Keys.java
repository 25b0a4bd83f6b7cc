/*
 * Jackson binding for the keys section of the server configuration. It holds the ServerKeys list
 * under JSON property s and collects any other property into additionalProperties through the
 * any-setter, so unknown fields do not fail parsing; the any-getter writes them back when
 * serialized. ConfigManager.saveConfigData reads only the first list element.
 */
package com.aws.android.tsunami.config;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data containing keys information used in server configuration API response
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "s" })
public class Keys {

    // Stays null when the response has no s property, which saveConfigData checks before using the
    // list; NON_NULL also omits it from output then.
    @JsonProperty("s")
    private List<ServerKeys> serverKeys = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     *
     * @return server keys data containing key:value pairs
     */
    @JsonProperty("s")
    public List<ServerKeys> getServerKeys() {
        return serverKeys;
    }

    /**
     *
     * @param keys server keys data containing key:value pairs
     */
    @JsonProperty("s")
    public void setServerKeys(List<ServerKeys> keys) {
        this.serverKeys = keys;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A repeated unknown name overwrites the earlier value, since HashMap keeps one entry per
        // key.
        this.additionalProperties.put(name, value);
    }

}
