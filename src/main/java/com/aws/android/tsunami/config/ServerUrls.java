/*
 * Binds one JSON object of server endpoint settings to a Jackson bean: each known key is read
 * through its annotated setter into a String field and written back out through the matching
 * getter. Keys the class does not declare go to the any-setter, which stores them in a map. The
 * any-getter writes them back out as top-level keys, so unknown settings survive a read-and-write
 * round trip instead of failing the read or being dropped. Urls holds a list of these objects
 * under its key s.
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
 * NON_NULL leaves out every field that is still null when writing, so an object read from JSON
 * that lacked a key is written back without that key rather than with a null value.
 */
@JsonInclude(com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "TCURL",
        "LegalBaseURL",
        "LegalAuditPath",
        "TouPath",
        "PulseNwsAlertsParser",
        "PulseLiveParser",
        "PulseTenDayForecastParser",
        "LocationPulseRequestParser",
        "PulseLocationDataParser",
        "WeatherStationPulseRequest",
        "RegisterAppInstance",
        "BaseURLLocations",
        "ClientLoggingURL"
})
public class ServerUrls {

    // The explicit names are needed because Jackson's default naming would turn getTCURL into the
    // key tcurl. With the annotation the JSON key is exactly TCURL. Keys match case-sensitively by
    // default, so a source key spelled tcurl would end up in additionalProperties instead of this
    // field.
    @JsonProperty("TCURL")
    private String tCURL;
    @JsonProperty("LegalBaseURL")
    private String legalBaseURL;
    @JsonProperty("LegalAuditPath")
    private String legalAuditPath;
    @JsonProperty("TouPath")
    private String touPath;
    @JsonProperty("PulseNwsAlertsParser")
    private String pulseNwsAlertsParser;
    @JsonProperty("PulseLiveParser")
    private String pulseLiveParser;
    @JsonProperty("PulseTenDayForecastParser")
    private String pulseTenDayForecastParser;
    @JsonProperty("LocationPulseRequestParser")
    private String locationPulseRequestParser;
    @JsonProperty("PulseLocationDataParser")
    private String pulseLocationDataParser;
    @JsonProperty("WeatherStationPulseRequest")
    private String weatherStationPulseRequest;
    @JsonProperty("RegisterAppInstance")
    private String registerAppInstance;
    @JsonProperty("BaseURLLocations")
    private String baseURLLocations;
    // SearchPath is bound like the other keys but is absent from the property order list, so on
    // output it follows the thirteen ordered keys.
    @JsonProperty("SearchPath")
    private String searchPath;
    @JsonProperty("ClientLoggingURL")
    private String clientLoggingURL;
    // @JsonIgnore keeps the map itself from being written as a property named
    // additionalProperties; its contents reach JSON only through the any-getter. It starts empty
    // rather than null, so setAdditionalProperty can put into it immediately.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // Returns the field as stored, which is null when the source JSON lacked TCURL or gave it as
    // null.
    @JsonProperty("TCURL")
    public String getTCURL() {
        return tCURL;
    }

    @JsonProperty("TCURL")
    public void setTCURL(String tCURL) {
        this.tCURL = tCURL;
    }

    @JsonProperty("LegalBaseURL")
    public String getLegalBaseURL() {
        return legalBaseURL;
    }

    @JsonProperty("LegalBaseURL")
    public void setLegalBaseURL(String legalBaseURL) {
        this.legalBaseURL = legalBaseURL;
    }

    @JsonProperty("LegalAuditPath")
    public String getLegalAuditPath() {
        return legalAuditPath;
    }

    @JsonProperty("LegalAuditPath")
    public void setLegalAuditPath(String legalAuditPath) {
        this.legalAuditPath = legalAuditPath;
    }

    @JsonProperty("TouPath")
    public String getTouPath() {
        return touPath;
    }

    @JsonProperty("TouPath")
    public void setTouPath(String touPath) {
        this.touPath = touPath;
    }

    @JsonProperty("PulseNwsAlertsParser")
    public String getPulseNwsAlertsParser() {
        return pulseNwsAlertsParser;
    }

    @JsonProperty("PulseNwsAlertsParser")
    public void setPulseNwsAlertsParser(String pulseNwsAlertsParser) {
        this.pulseNwsAlertsParser = pulseNwsAlertsParser;
    }

    @JsonProperty("PulseLiveParser")
    public String getPulseLiveParser() {
        return pulseLiveParser;
    }

    @JsonProperty("PulseLiveParser")
    public void setPulseLiveParser(String pulseLiveParser) {
        this.pulseLiveParser = pulseLiveParser;
    }

    @JsonProperty("PulseTenDayForecastParser")
    public String getPulseTenDayForecastParser() {
        return pulseTenDayForecastParser;
    }

    @JsonProperty("PulseTenDayForecastParser")
    public void setPulseTenDayForecastParser(String pulseTenDayForecastParser) {
        this.pulseTenDayForecastParser = pulseTenDayForecastParser;
    }

    @JsonProperty("LocationPulseRequestParser")
    public String getLocationPulseRequestParser() {
        return locationPulseRequestParser;
    }

    @JsonProperty("LocationPulseRequestParser")
    public void setLocationPulseRequestParser(String locationPulseRequestParser) {
        this.locationPulseRequestParser = locationPulseRequestParser;
    }

    @JsonProperty("PulseLocationDataParser")
    public String getPulseLocationDataParser() {
        return pulseLocationDataParser;
    }

    @JsonProperty("PulseLocationDataParser")
    public void setPulseLocationDataParser(String pulseLocationDataParser) {
        this.pulseLocationDataParser = pulseLocationDataParser;
    }

    @JsonProperty("WeatherStationPulseRequest")
    public String getWeatherStationPulseRequest() {
        return weatherStationPulseRequest;
    }

    @JsonProperty("WeatherStationPulseRequest")
    public void setWeatherStationPulseRequest(String weatherStationPulseRequest) {
        this.weatherStationPulseRequest = weatherStationPulseRequest;
    }

    @JsonProperty("RegisterAppInstance")
    public String getRegisterAppInstance() {
        return registerAppInstance;
    }

    @JsonProperty("RegisterAppInstance")
    public void setRegisterAppInstance(String registerAppInstance) {
        this.registerAppInstance = registerAppInstance;
    }

    @JsonProperty("BaseURLLocations")
    public String getBaseURLLocations() {
        return baseURLLocations;
    }

    @JsonProperty("BaseURLLocations")
    public void setBaseURLLocations(String baseURLLocations) {
        this.baseURLLocations = baseURLLocations;
    }

    @JsonProperty("SearchPath")
    public String getSearchPath() {
        return searchPath;
    }

    @JsonProperty("SearchPath")
    public void setSearchPath(String searchPath) {
        this.searchPath = searchPath;
    }

    @JsonProperty("ClientLoggingURL")
    public String getClientLoggingURL() {
        return clientLoggingURL;
    }

    @JsonProperty("ClientLoggingURL")
    public void setClientLoggingURL(String clientLoggingURL) {
        this.clientLoggingURL = clientLoggingURL;
    }

    // Returns the live map, not a copy, so entries a caller adds or removes show up in the next
    // serialization.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this once per undeclared key while reading. A repeated key overwrites the
    // earlier value, since HashMap.put replaces it. The value is whatever Jackson built for that
    // JSON node, such as a String, a Number, a Map for an object or a List for an array.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
