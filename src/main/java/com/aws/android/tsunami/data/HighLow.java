/*
 * Holds a set of high and low readings that Jackson decodes from a JSON object whose keys come in
 * seven groups of four. Each group has a base key (hh, hl, pslh, psll, rrm, th, tl), followed by
 * the same key with qc, ls and us appended. Every declared key has a field plus a getter and a
 * setter annotated with that key. Unrecognised keys go into a side map that is written back out,
 * so re-serialising an object does not lose them. Only th and tl hold numbers; every other value,
 * humidity and pressure included, is carried as a string.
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

/**
 * Fields left null are omitted when writing; the order list puts each base key directly ahead of
 * its qc, ls and us companions, matching the field layout below.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "hh",
    "hhqc",
    "hhls",
    "hhus",
    "hl",
    "hlqc",
    "hlls",
    "hlus",
    "pslh",
    "pslhqc",
    "pslhls",
    "pslhus",
    "psll",
    "psllqc",
    "psllls",
    "psllus",
    "rrm",
    "rrmqc",
    "rrmls",
    "rrmus",
    "th",
    "thqc",
    "thls",
    "thus",
    "tl",
    "tlqc",
    "tlls",
    "tlus"
})
public class HighLow {

    // Typed as String, unlike the Double temperatures, so callers must parse it before using it as
    // a number; null means hh was absent.
    @JsonProperty("hh")
    private String humidityHigh;

    // The qc, ls and us companions are stored as received, with no parsing or cross-checking
    // against the base value; a group may arrive partly filled, so any of the four can be null on
    // its own.
    @JsonProperty("hhqc")
    private String hhqc;

    @JsonProperty("hhls")
    private String hhls;

    @JsonProperty("hhus")
    private String hhus;

    @JsonProperty("hl")
    private String humidityLow;

    @JsonProperty("hlqc")
    private String hlqc;

    @JsonProperty("hlls")
    private String hlls;

    @JsonProperty("hlus")
    private String hlus;

    // Pressure high and low, like humidity, stay as text and are not checked for numeric form.
    @JsonProperty("pslh")
    private String pressureHigh;

    @JsonProperty("pslhqc")
    private String pslhqc;

    @JsonProperty("pslhls")
    private String pslhls;

    @JsonProperty("pslhus")
    private String pslhus;

    @JsonProperty("psll")
    private String pressureLow;

    @JsonProperty("psllqc")
    private String psllqc;

    @JsonProperty("psllls")
    private String psllls;

    @JsonProperty("psllus")
    private String psllus;

    // Stored exactly as received, alongside its three companion keys.
    @JsonProperty("rrm")
    private String rrm;

    @JsonProperty("rrmqc")
    private String rrmqc;

    @JsonProperty("rrmls")
    private String rrmls;

    @JsonProperty("rrmus")
    private String rrmus;

    // Double wrapper: a missing th stays null rather than 0.0, so unboxing it without a null check
    // throws a NullPointerException.
    @JsonProperty("th")
    private Double temperatureHigh;

    @JsonProperty("thqc")
    private String thqc;

    @JsonProperty("thls")
    private String thls;

    @JsonProperty("thus")
    private String thus;

    // Same nullable Double as th; no code in this class relates the two values to each other.
    @JsonProperty("tl")
    private Double temperatureLow;

    @JsonProperty("tlqc")
    private String tlqc;

    @JsonProperty("tlls")
    private String tlls;

    @JsonProperty("tlus")
    private String tlus;

    // Collects every key not in the order list; Jackson fills it through setAdditionalProperty
    // while reading.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // The accessors below are plain field reads and writes; each field and its getter and setter
    // share one key annotation, so renaming a key means changing all three.
    @JsonProperty("hh")
    public String getHumidityHigh() {
        return humidityHigh;
    }

    @JsonProperty("hh")
    public void setHumidityHigh(String humidityHigh) {
        this.humidityHigh = humidityHigh;
    }

    @JsonProperty("hhqc")
    public String getHhqc() {
        return hhqc;
    }

    @JsonProperty("hhqc")
    public void setHhqc(String hhqc) {
        this.hhqc = hhqc;
    }

    @JsonProperty("hhls")
    public String getHhls() {
        return hhls;
    }

    @JsonProperty("hhls")
    public void setHhls(String hhls) {
        this.hhls = hhls;
    }

    @JsonProperty("hhus")
    public String getHhus() {
        return hhus;
    }

    @JsonProperty("hhus")
    public void setHhus(String hhus) {
        this.hhus = hhus;
    }

    @JsonProperty("hl")
    public String getHumidityLow() {
        return humidityLow;
    }

    @JsonProperty("hl")
    public void setHumidityLow(String humidityLow) {
        this.humidityLow = humidityLow;
    }

    @JsonProperty("hlqc")
    public String getHlqc() {
        return hlqc;
    }

    @JsonProperty("hlqc")
    public void setHlqc(String hlqc) {
        this.hlqc = hlqc;
    }

    @JsonProperty("hlls")
    public String getHlls() {
        return hlls;
    }

    @JsonProperty("hlls")
    public void setHlls(String hlls) {
        this.hlls = hlls;
    }

    @JsonProperty("hlus")
    public String getHlus() {
        return hlus;
    }

    @JsonProperty("hlus")
    public void setHlus(String hlus) {
        this.hlus = hlus;
    }

    @JsonProperty("pslh")
    public String getPressureHigh() {
        return pressureHigh;
    }

    @JsonProperty("pslh")
    public void setPressureHigh(String pressureHigh) {
        this.pressureHigh = pressureHigh;
    }

    @JsonProperty("pslhqc")
    public String getPslhqc() {
        return pslhqc;
    }

    @JsonProperty("pslhqc")
    public void setPslhqc(String pslhqc) {
        this.pslhqc = pslhqc;
    }

    @JsonProperty("pslhls")
    public String getPslhls() {
        return pslhls;
    }

    @JsonProperty("pslhls")
    public void setPslhls(String pslhls) {
        this.pslhls = pslhls;
    }

    @JsonProperty("pslhus")
    public String getPslhus() {
        return pslhus;
    }

    @JsonProperty("pslhus")
    public void setPslhus(String pslhus) {
        this.pslhus = pslhus;
    }

    @JsonProperty("psll")
    public String getPressureLow() {
        return pressureLow;
    }

    @JsonProperty("psll")
    public void setPressureLow(String pressureLow) {
        this.pressureLow = pressureLow;
    }

    @JsonProperty("psllqc")
    public String getPsllqc() {
        return psllqc;
    }

    @JsonProperty("psllqc")
    public void setPsllqc(String psllqc) {
        this.psllqc = psllqc;
    }

    @JsonProperty("psllls")
    public String getPsllls() {
        return psllls;
    }

    @JsonProperty("psllls")
    public void setPsllls(String psllls) {
        this.psllls = psllls;
    }

    @JsonProperty("psllus")
    public String getPsllus() {
        return psllus;
    }

    @JsonProperty("psllus")
    public void setPsllus(String psllus) {
        this.psllus = psllus;
    }

    @JsonProperty("rrm")
    public String getRrm() {
        return rrm;
    }

    @JsonProperty("rrm")
    public void setRrm(String rrm) {
        this.rrm = rrm;
    }

    @JsonProperty("rrmqc")
    public String getRrmqc() {
        return rrmqc;
    }

    @JsonProperty("rrmqc")
    public void setRrmqc(String rrmqc) {
        this.rrmqc = rrmqc;
    }

    @JsonProperty("rrmls")
    public String getRrmls() {
        return rrmls;
    }

    @JsonProperty("rrmls")
    public void setRrmls(String rrmls) {
        this.rrmls = rrmls;
    }

    @JsonProperty("rrmus")
    public String getRrmus() {
        return rrmus;
    }

    @JsonProperty("rrmus")
    public void setRrmus(String rrmus) {
        this.rrmus = rrmus;
    }

    @JsonProperty("th")
    public Double getTemperatureHigh() {
        return temperatureHigh;
    }

    @JsonProperty("th")
    public void setTemperatureHigh(Double temperatureHigh) {
        this.temperatureHigh = temperatureHigh;
    }

    @JsonProperty("thqc")
    public String getThqc() {
        return thqc;
    }

    @JsonProperty("thqc")
    public void setThqc(String thqc) {
        this.thqc = thqc;
    }

    @JsonProperty("thls")
    public String getThls() {
        return thls;
    }

    @JsonProperty("thls")
    public void setThls(String thls) {
        this.thls = thls;
    }

    @JsonProperty("thus")
    public String getThus() {
        return thus;
    }

    @JsonProperty("thus")
    public void setThus(String thus) {
        this.thus = thus;
    }

    @JsonProperty("tl")
    public Double getTemperatureLow() {
        return temperatureLow;
    }

    @JsonProperty("tl")
    public void setTemperatureLow(Double temperatureLow) {
        this.temperatureLow = temperatureLow;
    }

    @JsonProperty("tlqc")
    public String getTlqc() {
        return tlqc;
    }

    @JsonProperty("tlqc")
    public void setTlqc(String tlqc) {
        this.tlqc = tlqc;
    }

    @JsonProperty("tlls")
    public String getTlls() {
        return tlls;
    }

    @JsonProperty("tlls")
    public void setTlls(String tlls) {
        this.tlls = tlls;
    }

    @JsonProperty("tlus")
    public String getTlus() {
        return tlus;
    }

    @JsonProperty("tlus")
    public void setTlus(String tlus) {
        this.tlus = tlus;
    }

    // Exposes the live map; Jackson writes each entry as a top-level key beside the declared ones,
    // and edits made through this reference show up in that output.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Adds or replaces one entry; for a repeated key the later value wins.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
