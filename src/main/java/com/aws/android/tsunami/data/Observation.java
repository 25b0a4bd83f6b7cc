/*
 * Binds one JSON object with short keys to a Jackson data-binding bean. On reading, Jackson
 * matches each key to the property annotated with the same name and calls its setter; any key it
 * does not recognise goes through setAdditionalProperty into a map. On writing, Jackson calls the
 * getters in the @JsonPropertyOrder sequence, skips null values, and then adds the map's entries.
 * The class only stores and returns values, so every field stays null until its key is read or its
 * setter is called. PulseLiveData holds an instance of it under the key "o".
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
 * Jackson reaches these members through reflection rather than from Java code, so warnings about
 * unused members are suppressed. NON_NULL makes the writer skip any property whose value is null,
 * so an object read from input that lacks a key is written back without that key rather than with
 * a null.
 */
@SuppressWarnings("unused")
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
		"k",
		"si",
		"pi",
		"otls",
		"otus",
		"ic",
		"a",
		"aqc",
		"ar",
		"arqc",
		"dp",
		"dpqc",
		"dpr",
		"dprqc",
		"hi",
		"hiqc",
		"h",
		"hqc",
		"hr",
		"hrqc",
		"psl",
		"pslqc",
		"pslr",
		"pslrqc",
		"rd",
		"rdqc",
		"rr",
		"rrqc",
		"rm",
		"rmqc",
		"ry",
		"ryqc",
		"sd",
		"sdqc",
		"sr",
		"srqc",
		"sm",
		"smqc",
		"sy",
		"syqc",
		"t",
		"tqc",
		"tr",
		"trqc",
		"v",
		"vqc",
		"vr",
		"vrqc",
		"wc",
		"wcqc",
		"ws",
		"wsqc",
		"wd",
		"wdqc",
		"wsa",
		"wsaqc",
		"wda",
		"wdaqc",
		"wgh",
		"wghqc",
		"wgtlhs",
		"wgtuhs",
		"wgdh",
		"wgdhqc",
		"wgd",
		"wgdqc",
		"wgtlds",
		"wgtuds",
		"wgdd",
		"wgddqc",
		"id",
		"fl",
		"otals",
		"wbt"
})
public class Observation {

	// Each field has the same @JsonProperty name as its getter and setter, so Jackson merges the
	// three into one property, and the annotation value, not the Java name, is the key on the
	// wire. Adding a property means adding the field and both accessors with a matching name. If
	// its key is also left out of the @JsonPropertyOrder list, it is written after the listed
	// keys.
	@JsonProperty("k")
	private String k;
	@JsonProperty("si")
	private String si;
	// Numeric properties use boxed Integer and Double, so an absent key stays null instead of
	// becoming 0, and NON_NULL then leaves it out on output; code that unboxes them must check for
	// null first.
	@JsonProperty("pi")
	private Integer pi;
	@JsonProperty("otls")
	private String otls;
	@JsonProperty("otus")
	private String otus;
	// The Java name differs from the key "ic". Renaming the field or its accessors does no harm
	// while every @JsonProperty("ic") stays the same, but editing the annotation changes which
	// input key is read.
	@JsonProperty("ic")
	private Integer iconCode;
	@JsonProperty("a")
	private String a;
	@JsonProperty("aqc")
	private String aqc;
	@JsonProperty("ar")
	private String ar;
	@JsonProperty("arqc")
	private String arqc;
	// Key "dp" is read as a number, while the neighbouring "dpr" is kept as text, so the two need
	// different handling in callers.
	@JsonProperty("dp")
	private Double dewPoint;
	@JsonProperty("dpqc")
	private String dpqc;
	@JsonProperty("dpr")
	private String dpr;
	@JsonProperty("dprqc")
	private String dprqc;
	@JsonProperty("hi")
	private Double hi;
	@JsonProperty("hiqc")
	private String hiqc;
	// Key "h" is a Double, but "hr", stored in humidityRate, is a String.
	@JsonProperty("h")
	private Double humidity;
	@JsonProperty("hqc")
	private String hqc;
	@JsonProperty("hr")
	private String humidityRate;
	@JsonProperty("hrqc")
	private String hrqc;
	// Unlike temperature and humidity, pressure ("psl") is kept as a String, so no numeric parsing
	// happens on read; a caller that needs arithmetic must convert it and handle text that is not
	// a number.
	@JsonProperty("psl")
	private String pressure;
	@JsonProperty("pslqc")
	private String pslqc;
	@JsonProperty("pslr")
	private String pressureRate;
	@JsonProperty("pslrqc")
	private String pslrqc;
	// Key "rd" is stored in rain as text, while "rr" below is a Double; "rm" and "ry" are Strings
	// too.
	@JsonProperty("rd")
	private String rain;
	@JsonProperty("rdqc")
	private String rdqc;
	@JsonProperty("rr")
	private Double rainRate;
	@JsonProperty("rrqc")
	private String rrqc;
	@JsonProperty("rm")
	private String rainMonthly;
	@JsonProperty("rmqc")
	private String rmqc;
	@JsonProperty("ry")
	private String rainYearly;
	@JsonProperty("ryqc")
	private String ryqc;
	@JsonProperty("sd")
	private String sd;
	@JsonProperty("sdqc")
	private String sdqc;
	@JsonProperty("sr")
	private String sr;
	@JsonProperty("srqc")
	private String srqc;
	@JsonProperty("sm")
	private String sm;
	@JsonProperty("smqc")
	private String smqc;
	@JsonProperty("sy")
	private String sy;
	@JsonProperty("syqc")
	private String syqc;
	// Key "t" maps to temperature as a Double, and "tr" maps to the String temperatureRate.
	@JsonProperty("t")
	private Double temperature;
	@JsonProperty("tqc")
	private String tqc;
	@JsonProperty("tr")
	private String temperatureRate;
	@JsonProperty("trqc")
	private String trqc;
	@JsonProperty("v")
	private String v;
	@JsonProperty("vqc")
	private String vqc;
	@JsonProperty("vr")
	private String vr;
	@JsonProperty("vrqc")
	private String vrqc;
	@JsonProperty("wc")
	private Double wc;
	@JsonProperty("wcqc")
	private String wcqc;
	// Keys "ws" and "wsa" map to windSpeed and avgWindSpeed, both Doubles.
	@JsonProperty("ws")
	private Double windSpeed;
	@JsonProperty("wsqc")
	private String wsqc;
	// Key "wd" maps to windDegree, while windDirection below comes from "wda", not "wd"; a change
	// to either must keep the two keys apart.
	@JsonProperty("wd")
	private Double windDegree;
	@JsonProperty("wdqc")
	private String wdqc;
	@JsonProperty("wsa")
	private Double avgWindSpeed;
	@JsonProperty("wsaqc")
	private String wsaqc;
	@JsonProperty("wda")
	private Double windDirection;
	@JsonProperty("wdaqc")
	private String wdaqc;
	// Key "wgh" maps to gustSpeed and "wgdh" to gustDirection, both as Strings; "wgd" and "wgdd"
	// keep their own names and are separate properties.
	@JsonProperty("wgh")
	private String gustSpeed;
	@JsonProperty("wghqc")
	private String wghqc;
	@JsonProperty("wgtlhs")
	private String wgtlhs;
	@JsonProperty("wgtuhs")
	private String wgtuhs;
	@JsonProperty("wgdh")
	private String gustDirection;
	@JsonProperty("wgdhqc")
	private String wgdhqc;
	@JsonProperty("wgd")
	private String wgd;
	@JsonProperty("wgdqc")
	private String wgdqc;
	@JsonProperty("wgtlds")
	private String wgtlds;
	@JsonProperty("wgtuds")
	private String wgtuds;
	@JsonProperty("wgdd")
	private String wgdd;
	@JsonProperty("wgddqc")
	private String wgddqc;
	// Key "id" fills description, not an identifier field; code looking for this value must call
	// getDescription.
	@JsonProperty("id")
	private String description;
	@JsonProperty("fl")
	private Double feelsLike;
	// Key "otals" fills obsTime as plain text, with no time parsing; "otls" and "otus" are
	// separate properties with their own names.
	@JsonProperty("otals")
	private String obsTime;
	@JsonProperty("wbt")
	private String wbt;
	// @JsonIgnore stops the map itself from being written as a property named
	// "additionalProperties". It starts empty rather than null, so the any-setter can put entries
	// without a check.
	@JsonIgnore
	private Map<String, Object> additionalProperties = new HashMap<>();

	@JsonProperty("k")
	public String getK() {
		return k;
	}

	// Setters store the argument unchanged, with no validation or trimming; an empty string from
	// the input is kept and, being non-null, is written out again.
	@JsonProperty("k")
	public void setK(String k) {
		this.k = k;
	}

	@JsonProperty("si")
	public String getSi() {
		return si;
	}

	@JsonProperty("si")
	public void setSi(String si) {
		this.si = si;
	}

	@JsonProperty("pi")
	public Integer getPi() {
		return pi;
	}

	@JsonProperty("pi")
	public void setPi(Integer pi) {
		this.pi = pi;
	}

	@JsonProperty("otls")
	public String getOtls() {
		return otls;
	}

	@JsonProperty("otls")
	public void setOtls(String otls) {
		this.otls = otls;
	}

	@JsonProperty("otus")
	public String getOtus() {
		return otus;
	}

	@JsonProperty("otus")
	public void setOtus(String otus) {
		this.otus = otus;
	}

	@JsonProperty("ic")
	public Integer getIconCode() {
		return iconCode;
	}

	@JsonProperty("ic")
	public void setIconCode(Integer iconCode) {
		this.iconCode = iconCode;
	}

	@JsonProperty("a")
	public String getA() {
		return a;
	}

	@JsonProperty("a")
	public void setA(String a) {
		this.a = a;
	}

	@JsonProperty("aqc")
	public String getAqc() {
		return aqc;
	}

	@JsonProperty("aqc")
	public void setAqc(String aqc) {
		this.aqc = aqc;
	}

	@JsonProperty("ar")
	public String getAr() {
		return ar;
	}

	@JsonProperty("ar")
	public void setAr(String ar) {
		this.ar = ar;
	}

	@JsonProperty("arqc")
	public String getArqc() {
		return arqc;
	}

	@JsonProperty("arqc")
	public void setArqc(String arqc) {
		this.arqc = arqc;
	}

	// Returns null when the input had no "dp" key or it was null, never a default number.
	@JsonProperty("dp")
	public Double getDewPoint() {
		return dewPoint;
	}

	@JsonProperty("dp")
	public void setDewPoint(Double dewPoint) {
		this.dewPoint = dewPoint;
	}

	@JsonProperty("dpqc")
	public String getDpqc() {
		return dpqc;
	}

	@JsonProperty("dpqc")
	public void setDpqc(String dpqc) {
		this.dpqc = dpqc;
	}

	@JsonProperty("dpr")
	public String getDpr() {
		return dpr;
	}

	@JsonProperty("dpr")
	public void setDpr(String dpr) {
		this.dpr = dpr;
	}

	@JsonProperty("dprqc")
	public String getDprqc() {
		return dprqc;
	}

	@JsonProperty("dprqc")
	public void setDprqc(String dprqc) {
		this.dprqc = dprqc;
	}

	@JsonProperty("hi")
	public Double getHi() {
		return hi;
	}

	@JsonProperty("hi")
	public void setHi(Double hi) {
		this.hi = hi;
	}

	@JsonProperty("hiqc")
	public String getHiqc() {
		return hiqc;
	}

	@JsonProperty("hiqc")
	public void setHiqc(String hiqc) {
		this.hiqc = hiqc;
	}

	@JsonProperty("h")
	public Double getHumidity() {
		return humidity;
	}

	@JsonProperty("h")
	public void setHumidity(Double humidity) {
		this.humidity = humidity;
	}

	@JsonProperty("hqc")
	public String getHqc() {
		return hqc;
	}

	@JsonProperty("hqc")
	public void setHqc(String hqc) {
		this.hqc = hqc;
	}

	@JsonProperty("hr")
	public String getHumidityRate() {
		return humidityRate;
	}

	// The parameter is named after the JSON key "hr", but it sets humidityRate.
	@JsonProperty("hr")
	public void setHumidityRate(String hr) {
		this.humidityRate = hr;
	}

	@JsonProperty("hrqc")
	public String getHrqc() {
		return hrqc;
	}

	@JsonProperty("hrqc")
	public void setHrqc(String hrqc) {
		this.hrqc = hrqc;
	}

	@JsonProperty("psl")
	public String getPressure() {
		return pressure;
	}

	@JsonProperty("psl")
	public void setPressure(String pressure) {
		this.pressure = pressure;
	}

	@JsonProperty("pslqc")
	public String getPslqc() {
		return pslqc;
	}

	@JsonProperty("pslqc")
	public void setPslqc(String pslqc) {
		this.pslqc = pslqc;
	}

	@JsonProperty("pslr")
	public String getPressureRate() {
		return pressureRate;
	}

	@JsonProperty("pslr")
	public void setPressureRate(String pslr) {
		this.pressureRate = pslr;
	}

	@JsonProperty("pslrqc")
	public String getPslrqc() {
		return pslrqc;
	}

	@JsonProperty("pslrqc")
	public void setPslrqc(String pslrqc) {
		this.pslrqc = pslrqc;
	}

	@JsonProperty("rd")
	public String getRain() {
		return rain;
	}

	@JsonProperty("rd")
	public void setRain(String rain) {
		this.rain = rain;
	}

	@JsonProperty("rdqc")
	public String getRdqc() {
		return rdqc;
	}

	@JsonProperty("rdqc")
	public void setRdqc(String rdqc) {
		this.rdqc = rdqc;
	}

	@JsonProperty("rr")
	public Double getRainRate() {
		return rainRate;
	}

	@JsonProperty("rr")
	public void setRainRate(Double rainRate) {
		this.rainRate = rainRate;
	}

	@JsonProperty("rrqc")
	public String getRrqc() {
		return rrqc;
	}

	@JsonProperty("rrqc")
	public void setRrqc(String rrqc) {
		this.rrqc = rrqc;
	}

	@JsonProperty("rm")
	public String getRainMonthly() {
		return rainMonthly;
	}

	@JsonProperty("rm")
	public void setRainMonthly(String rainMonthly) {
		this.rainMonthly = rainMonthly;
	}

	@JsonProperty("rmqc")
	public String getRmqc() {
		return rmqc;
	}

	@JsonProperty("rmqc")
	public void setRmqc(String rmqc) {
		this.rmqc = rmqc;
	}

	@JsonProperty("ry")
	public String getRainYearly() {
		return rainYearly;
	}

	@JsonProperty("ry")
	public void setRainYearly(String rainYearly) {
		this.rainYearly = rainYearly;
	}

	@JsonProperty("ryqc")
	public String getRyqc() {
		return ryqc;
	}

	@JsonProperty("ryqc")
	public void setRyqc(String ryqc) {
		this.ryqc = ryqc;
	}

	@JsonProperty("sd")
	public String getSd() {
		return sd;
	}

	@JsonProperty("sd")
	public void setSd(String sd) {
		this.sd = sd;
	}

	@JsonProperty("sdqc")
	public String getSdqc() {
		return sdqc;
	}

	@JsonProperty("sdqc")
	public void setSdqc(String sdqc) {
		this.sdqc = sdqc;
	}

	@JsonProperty("sr")
	public String getSr() {
		return sr;
	}

	@JsonProperty("sr")
	public void setSr(String sr) {
		this.sr = sr;
	}

	@JsonProperty("srqc")
	public String getSrqc() {
		return srqc;
	}

	@JsonProperty("srqc")
	public void setSrqc(String srqc) {
		this.srqc = srqc;
	}

	@JsonProperty("sm")
	public String getSm() {
		return sm;
	}

	@JsonProperty("sm")
	public void setSm(String sm) {
		this.sm = sm;
	}

	@JsonProperty("smqc")
	public String getSmqc() {
		return smqc;
	}

	@JsonProperty("smqc")
	public void setSmqc(String smqc) {
		this.smqc = smqc;
	}

	@JsonProperty("sy")
	public String getSy() {
		return sy;
	}

	@JsonProperty("sy")
	public void setSy(String sy) {
		this.sy = sy;
	}

	@JsonProperty("syqc")
	public String getSyqc() {
		return syqc;
	}

	@JsonProperty("syqc")
	public void setSyqc(String syqc) {
		this.syqc = syqc;
	}

	@JsonProperty("t")
	public Double getTemperature() {
		return temperature;
	}

	// Passing null clears the value, and the "t" key is then left out when the object is written.
	@JsonProperty("t")
	public void setTemperature(Double temperature) {
		this.temperature = temperature;
	}

	@JsonProperty("tqc")
	public String getTqc() {
		return tqc;
	}

	@JsonProperty("tqc")
	public void setTqc(String tqc) {
		this.tqc = tqc;
	}

	@JsonProperty("tr")
	public String getTemperatureRate() {
		return temperatureRate;
	}

	@JsonProperty("tr")
	public void setTemperatureRate(String tr) {
		this.temperatureRate = tr;
	}

	@JsonProperty("trqc")
	public String getTrqc() {
		return trqc;
	}

	@JsonProperty("trqc")
	public void setTrqc(String trqc) {
		this.trqc = trqc;
	}

	@JsonProperty("v")
	public String getV() {
		return v;
	}

	@JsonProperty("v")
	public void setV(String v) {
		this.v = v;
	}

	@JsonProperty("vqc")
	public String getVqc() {
		return vqc;
	}

	@JsonProperty("vqc")
	public void setVqc(String vqc) {
		this.vqc = vqc;
	}

	@JsonProperty("vr")
	public String getVr() {
		return vr;
	}

	@JsonProperty("vr")
	public void setVr(String vr) {
		this.vr = vr;
	}

	@JsonProperty("vrqc")
	public String getVrqc() {
		return vrqc;
	}

	@JsonProperty("vrqc")
	public void setVrqc(String vrqc) {
		this.vrqc = vrqc;
	}

	@JsonProperty("wc")
	public Double getWc() {
		return wc;
	}

	@JsonProperty("wc")
	public void setWc(Double wc) {
		this.wc = wc;
	}

	@JsonProperty("wcqc")
	public String getWcqc() {
		return wcqc;
	}

	@JsonProperty("wcqc")
	public void setWcqc(String wcqc) {
		this.wcqc = wcqc;
	}

	@JsonProperty("ws")
	public Double getWindSpeed() {
		return windSpeed;
	}

	// The argument, named after the key "ws", is stored in windSpeed.
	@JsonProperty("ws")
	public void setWindSpeed(Double ws) {
		this.windSpeed = ws;
	}

	@JsonProperty("wsqc")
	public String getWsqc() {
		return wsqc;
	}

	@JsonProperty("wsqc")
	public void setWsqc(String wsqc) {
		this.wsqc = wsqc;
	}

	@JsonProperty("wd")
	public Double getWindDegree() {
		return windDegree;
	}

	@JsonProperty("wd")
	public void setWindDegree(Double wd) {
		this.windDegree = wd;
	}

	@JsonProperty("wdqc")
	public String getWdqc() {
		return wdqc;
	}

	@JsonProperty("wdqc")
	public void setWdqc(String wdqc) {
		this.wdqc = wdqc;
	}

	@JsonProperty("wsa")
	public Double getAvgWindSpeed() {
		return avgWindSpeed;
	}

	@JsonProperty("wsa")
	public void setAvgWindSpeed(Double wsa) {
		this.avgWindSpeed = wsa;
	}

	@JsonProperty("wsaqc")
	public String getWsaqc() {
		return wsaqc;
	}

	@JsonProperty("wsaqc")
	public void setWsaqc(String wsaqc) {
		this.wsaqc = wsaqc;
	}

	@JsonProperty("wda")
	public Double getWindDirection() {
		return windDirection;
	}

	// Sets windDirection from the "wda" value; the "wd" value goes only through setWindDegree.
	@JsonProperty("wda")
	public void setWindDirection(Double wda) {
		this.windDirection = wda;
	}

	@JsonProperty("wdaqc")
	public String getWdaqc() {
		return wdaqc;
	}

	@JsonProperty("wdaqc")
	public void setWdaqc(String wdaqc) {
		this.wdaqc = wdaqc;
	}

	@JsonProperty("wgh")
	public String getGustSpeed() {
		return gustSpeed;
	}

	@JsonProperty("wgh")
	public void setGustSpeed(String wgh) {
		this.gustSpeed = wgh;
	}

	@JsonProperty("wghqc")
	public String getWghqc() {
		return wghqc;
	}

	@JsonProperty("wghqc")
	public void setWghqc(String wghqc) {
		this.wghqc = wghqc;
	}

	@JsonProperty("wgtlhs")
	public String getWgtlhs() {
		return wgtlhs;
	}

	@JsonProperty("wgtlhs")
	public void setWgtlhs(String wgtlhs) {
		this.wgtlhs = wgtlhs;
	}

	@JsonProperty("wgtuhs")
	public String getWgtuhs() {
		return wgtuhs;
	}

	@JsonProperty("wgtuhs")
	public void setWgtuhs(String wgtuhs) {
		this.wgtuhs = wgtuhs;
	}

	@JsonProperty("wgdh")
	public String getGustDirection() {
		return gustDirection;
	}

	@JsonProperty("wgdh")
	public void setGustDirection(String wgdh) {
		this.gustDirection = wgdh;
	}

	@JsonProperty("wgdhqc")
	public String getWgdhqc() {
		return wgdhqc;
	}

	@JsonProperty("wgdhqc")
	public void setWgdhqc(String wgdhqc) {
		this.wgdhqc = wgdhqc;
	}

	@JsonProperty("wgd")
	public String getWgd() {
		return wgd;
	}

	@JsonProperty("wgd")
	public void setWgd(String wgd) {
		this.wgd = wgd;
	}

	@JsonProperty("wgdqc")
	public String getWgdqc() {
		return wgdqc;
	}

	@JsonProperty("wgdqc")
	public void setWgdqc(String wgdqc) {
		this.wgdqc = wgdqc;
	}

	@JsonProperty("wgtlds")
	public String getWgtlds() {
		return wgtlds;
	}

	@JsonProperty("wgtlds")
	public void setWgtlds(String wgtlds) {
		this.wgtlds = wgtlds;
	}

	@JsonProperty("wgtuds")
	public String getWgtuds() {
		return wgtuds;
	}

	@JsonProperty("wgtuds")
	public void setWgtuds(String wgtuds) {
		this.wgtuds = wgtuds;
	}

	@JsonProperty("wgdd")
	public String getWgdd() {
		return wgdd;
	}

	@JsonProperty("wgdd")
	public void setWgdd(String wgdd) {
		this.wgdd = wgdd;
	}

	@JsonProperty("wgddqc")
	public String getWgddqc() {
		return wgddqc;
	}

	@JsonProperty("wgddqc")
	public void setWgddqc(String wgddqc) {
		this.wgddqc = wgddqc;
	}

	@JsonProperty("id")
	public String getDescription() {
		return description;
	}

	@JsonProperty("id")
	public void setDescription(String id) {
		this.description = id;
	}

	@JsonProperty("fl")
	public Double getFeelsLike() {
		return feelsLike;
	}

	@JsonProperty("fl")
	public void setFeelsLike(Double fl) {
		this.feelsLike = fl;
	}

	// The value is returned as the same String that was read; callers must parse it themselves.
	@JsonProperty("otals")
	public String getObsTime() {
		return obsTime;
	}

	@JsonProperty("otals")
	public void setObsTime(String otals) {
		this.obsTime = otals;
	}

	@JsonProperty("wbt")
	public String getWbt() {
		return wbt;
	}

	@JsonProperty("wbt")
	public void setWbt(String wbt) {
		this.wbt = wbt;
	}

	// Returns the live map, not a copy, so entries a caller adds or removes change what Jackson
	// writes for this object. Each entry is written as a top-level key after the declared
	// properties, so unrecognised input keys survive a read-then-write round trip.
	@JsonAnyGetter
	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	// Called once for each input key with no matching declared property. A repeated key replaces
	// the earlier value, because put overwrites it. Nested JSON objects and arrays arrive as maps
	// and lists.
	@JsonAnySetter
	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

}
