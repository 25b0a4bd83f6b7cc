/*
 * Binds a JSON object whose "dfp" key holds an array of DailyForecastPoint items. Keys it does not
 * recognise are kept in a map and written back after "dfp".
 */
package com.aws.android.tsunami.data;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
		"dfp"
})
public class PulseDailyForecastData {

	// Starts as null, so when "dfp" was absent the getter returns null and the key is omitted on
	// output. An empty JSON array gives an empty list, which is still written as [].
	@JsonProperty("dfp")
	private List<DailyForecastPoint> dailyForecastPoints = null;
	@JsonIgnore
	private Map<String, Object> additionalProperties = new HashMap<>();

	@JsonProperty("dfp")
	public List<DailyForecastPoint> getDailyForecastPoints() {
		return dailyForecastPoints;
	}

	@JsonProperty("dfp")
	public void setDailyForecastPoints(List<DailyForecastPoint> dailyForecastPoints) {
		this.dailyForecastPoints = dailyForecastPoints;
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
