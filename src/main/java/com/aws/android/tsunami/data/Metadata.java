/*
 * Wraps a JSON object with a single declared key, pvtec, which Jackson reads and writes as a
 * string. Any other keys are kept in a side map through the any-setter and written back by the
 * any-getter, so round trips keep them.
 */
package com.aws.android.tsunami.data;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "pvtec"
})
public class Metadata {

    @JsonProperty("pvtec")
    private String pvtec;
    // Starts empty; a repeated unknown key overwrites the earlier value.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("pvtec")
    public String getPvtec() {
        return pvtec;
    }

    @JsonProperty("pvtec")
    public void setPvtec(String pvtec) {
        this.pvtec = pvtec;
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
