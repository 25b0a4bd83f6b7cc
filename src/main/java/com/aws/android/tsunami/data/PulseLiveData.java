/*
 * Binds a JSON object that nests an Observation under "o", a HighLow under "hl" and a Station
 * under "s". Jackson builds each nested object through its setter while reading; keys it does not
 * recognise go into the additional-properties map. Any of the three is null when its key is
 * missing from the input.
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

@SuppressWarnings("unused")
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
		"o",
		"hl",
		"s",
})
public class PulseLiveData {

	// Holds the bean that Observation binds; its null fields, like those of this class, are
	// omitted when written.
	@JsonProperty("o")
	private Observation observation;
	@JsonProperty("hl")
	private HighLow highLow;
	@JsonProperty("s")
	private Station station;
	@JsonIgnore
	private Map<String, Object> additionalProperties = new HashMap<>();

	@JsonProperty("o")
	public Observation getObservation() {
		return observation;
	}

	@JsonProperty("o")
	public void setObservation(Observation observation) {
		this.observation = observation;
	}

	@JsonProperty("hl")
	public HighLow getHighLow() {
		return highLow;
	}

	@JsonProperty("hl")
	public void setHighLow(HighLow highLow) {
		this.highLow = highLow;
	}

	@JsonProperty("s")
	public Station getStation() {
		return station;
	}

	@JsonProperty("s")
	public void setStation(Station station) {
		this.station = station;
	}

	// Returns the live map itself, and its entries are written as top-level keys after "o", "hl"
	// and "s".
	@JsonAnyGetter
	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	@JsonAnySetter
	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

}
