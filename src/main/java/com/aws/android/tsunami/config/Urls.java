/*
 * Top-level Jackson bean for the endpoint configuration: the JSON key s holds an array, and each
 * element is bound to a ServerUrls. Any other top-level keys are kept in a map and written back
 * out through the any-getter.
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

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "s"
})
public class Urls {

    // Stays null, not an empty list, until the JSON supplies s. With NON_NULL a null list is also
    // left out on output, so callers of getServerUrls must check for null.
    @JsonProperty("s")
    private List<ServerUrls> serverUrls = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    @JsonProperty("s")
    public List<ServerUrls> getServerUrls() {
        return serverUrls;
    }

    @JsonProperty("s")
    public void setServerUrls(List<ServerUrls> serverUrls) {
        this.serverUrls = serverUrls;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
