/*
 * Models a location record that Jackson maps from JSON with short keys, that Android can pass
 * between components as a Parcelable, and that renders itself as a readable label. The JSON fields
 * are plain getter and setter pairs with no checks, so any value, including null, is stored as
 * given. toString uses displayCompositeName when it is set, and otherwise joins city, territory
 * and country depending on whether the country field reads as the United States. writeToParcel and
 * the Parcel constructor work as a pair: they must list the same fields in the same order, with
 * locationID first.
 */
package com.aws.android.tsunami.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * NON_NULL leaves null fields out of serialized JSON, and the property order fixes the key
 * sequence of the output.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "ci",
    "sbcn",
    "dcn",
    "gcn",
    "sn",
    "cn",
    "tn",
    "ta",
    "ctrysn",
    "ctryi2",
    "ctryi3",
    "la",
    "lo",
    "d",
    "pc"
})
public class PulseLocation implements Parcelable {

    @JsonProperty("ci")
    private String cityCode;
    // Boxed Boolean, so a missing sbcn key leaves null rather than false, and the parcel code
    // writes it with writeValue to keep that null.
    @JsonProperty("sbcn")
    private Boolean showBothCompositeNames;
    @JsonProperty("dcn")
    private String displayCompositeName;
    @JsonProperty("gcn")
    private String geographicCompositeName;
    @JsonProperty("sn")
    private String stationName;
    @JsonProperty("cn")
    private String cityName;
    @JsonProperty("tn")
    private String territoryName;
    @JsonProperty("ta")
    private String territoryAbbreviation;
    @JsonProperty("ctrysn")
    private String ctrysn;
    // This ctryi2 value is the only country field toString reads, both for the United States test
    // and as the trailing part of non-US labels.
    @JsonProperty("ctryi2")
    private String country;
    @JsonProperty("ctryi3")
    private String ctryi3;
    // Boxed Doubles keep an absent key as null instead of 0.0, which the parcel round trip
    // preserves through writeValue and readValue.
    @JsonProperty("la")
    private Double la;
    @JsonProperty("lo")
    private Double lo;
    @JsonProperty("d")
    private String dma;
    @JsonProperty("pc")
    private String postalCode;

    // Has no @JsonProperty and is set only through its setter or a parcel, yet it is the first
    // value written to and read from the parcel.
    private String locationID;

    @JsonProperty("ci")
    public String getCityCode() {
        return cityCode;
    }

    @JsonProperty("ci")
    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    @JsonProperty("sbcn")
    public Boolean getShowBothCompositeNames() {
        return showBothCompositeNames;
    }

    @JsonProperty("sbcn")
    public void setShowBothCompositeNames(Boolean showBothCompositeNames) {
        this.showBothCompositeNames = showBothCompositeNames;
    }

    @JsonProperty("dcn")
    public String getDisplayCompositeName() {
        return displayCompositeName;
    }

    @JsonProperty("dcn")
    public void setDisplayCompositeName(String displayCompositeName) {
        this.displayCompositeName = displayCompositeName;
    }

    @JsonProperty("gcn")
    public String getGeographicCompositeName() {
        return geographicCompositeName;
    }

    @JsonProperty("gcn")
    public void setGeographicCompositeName(String geographicCompositeName) {
        this.geographicCompositeName = geographicCompositeName;
    }

    @JsonProperty("sn")
    public String getStationName() {
        return stationName;
    }

    @JsonProperty("sn")
    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    @JsonProperty("cn")
    public String getCityName() {
        return cityName;
    }

    @JsonProperty("cn")
    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    @JsonProperty("tn")
    public String getTerritoryName() {
        return territoryName;
    }

    @JsonProperty("tn")
    public void setTerritoryName(String territoryName) {
        this.territoryName = territoryName;
    }

    @JsonProperty("ta")
    public String getTerritoryAbbreviation() {
        return territoryAbbreviation;
    }

    @JsonProperty("ta")
    public void setTerritoryAbbreviation(String territoryAbbreviation) {
        this.territoryAbbreviation = territoryAbbreviation;
    }

    @JsonProperty("ctrysn")
    public String getCtrysn() {
        return ctrysn;
    }

    @JsonProperty("ctrysn")
    public void setCtrysn(String ctrysn) {
        this.ctrysn = ctrysn;
    }

    @JsonProperty("ctryi2")
    public String getCountry() {
        return country;
    }

    @JsonProperty("ctryi2")
    public void setCountry(String country) {
        this.country = country;
    }

    @JsonProperty("ctryi3")
    public String getCtryi3() {
        return ctryi3;
    }

    @JsonProperty("ctryi3")
    public void setCtryi3(String ctryi3) {
        this.ctryi3 = ctryi3;
    }

    @JsonProperty("la")
    public Double getLa() {
        return la;
    }

    @JsonProperty("la")
    public void setLa(Double la) {
        this.la = la;
    }

    @JsonProperty("lo")
    public Double getLo() {
        return lo;
    }

    @JsonProperty("lo")
    public void setLo(Double lo) {
        this.lo = lo;
    }

    @JsonProperty("d")
    public String getDMA() {
        return dma;
    }

    @JsonProperty("d")
    public void setDMA(String dma) {
        this.dma = dma;
    }

    @JsonProperty("pc")
    public String getPostalCode() {
        return postalCode;
    }

    @JsonProperty("pc")
    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getLocationID() {
        return locationID;
    }

    public void setLocationID(String locationID) {
        this.locationID = locationID;
    }

    // Treats the country as US when it matches "US", "USA" or "United States" in any letter case,
    // so "usa" counts but "U.S." does not.
    private boolean isUs () {
        // Null or empty country is not US, which sends toString into the non-US branch, where the
        // label then reduces to the city name alone.
        if (TextUtils.isEmpty(country)) {
            return false;
        }


        return country.equalsIgnoreCase("US") || country.equalsIgnoreCase("USA") || country.equalsIgnoreCase("United States");
    }

    @Override
    public @NonNull String toString() {
        // A non-empty displayCompositeName wins outright, and none of the city, territory or
        // country fields are consulted.
        if (!TextUtils.isEmpty(displayCompositeName)) {
            return displayCompositeName;
        }
        StringBuilder stringBuilder = new StringBuilder();

        // US labels never include the country. For example, city "Austin", territory "TX" and
        // country "us" give "Austin, TX".
        if (isUs()) {
            if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(territoryName)) {
                stringBuilder.append(cityName);
                // Skips a territory that holds the literal text "null", in any case, so city
                // "Austin" with territory "NULL" gives just "Austin".
                if (!territoryName.equalsIgnoreCase("null")) {
                    stringBuilder.append(", ").append(territoryName);
                }
            } else if (!TextUtils.isEmpty(cityName)){
                stringBuilder.append(cityName);
            }
        } else {
            // Non-US labels need city, territory and country all non-empty for the full form. For
            // example, "Lyon", "Rhone", "FR" gives "Lyon, Rhone, FR", and with territory "null" it
            // gives "Lyon, FR".
            if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(territoryName) && !TextUtils.isEmpty(country)) {
                stringBuilder.append(cityName);
                if (!territoryName.equalsIgnoreCase("null")) {
                    stringBuilder.append(", ").append(territoryName);
                }
                if (!country.equalsIgnoreCase("null")) {
                    stringBuilder.append(", ").append(country);
                }
            } else if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(country)) {
                stringBuilder.append(cityName);
                if (!country.equalsIgnoreCase("null")) {
                    stringBuilder.append(", ").append(country);
                }
            } else if (!TextUtils.isEmpty(cityName)) {
                stringBuilder.append(cityName);
            }
        }
        // Returns an empty string, never null, when cityName is empty and no display name is set,
        // which keeps the @NonNull promise.
        return stringBuilder.toString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly;
        // swapping two string fields would silently put each value into the other field.
        dest.writeString(this.locationID);
        dest.writeString(this.cityCode);
        // writeValue rather than a primitive write, because a null Boolean or Double has to
        // survive the trip, and readValue gives it back as null.
        dest.writeValue(this.showBothCompositeNames);
        dest.writeString(this.displayCompositeName);
        dest.writeString(this.geographicCompositeName);
        dest.writeString(this.stationName);
        dest.writeString(this.cityName);
        dest.writeString(this.territoryName);
        dest.writeString(this.territoryAbbreviation);
        dest.writeString(this.ctrysn);
        dest.writeString(this.country);
        dest.writeString(this.ctryi3);
        dest.writeValue(this.la);
        dest.writeValue(this.lo);
        dest.writeString(this.dma);
        dest.writeString(this.postalCode);
    }

    public PulseLocation() {
    }

    // Reads the fields back in the same sequence writeToParcel wrote them, beginning with
    // locationID.
    protected PulseLocation(Parcel in) {
        this.locationID = in.readString();
        this.cityCode = in.readString();
        this.showBothCompositeNames = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.displayCompositeName = in.readString();
        this.geographicCompositeName = in.readString();
        this.stationName = in.readString();
        this.cityName = in.readString();
        this.territoryName = in.readString();
        this.territoryAbbreviation = in.readString();
        this.ctrysn = in.readString();
        this.country = in.readString();
        this.ctryi3 = in.readString();
        this.la = (Double) in.readValue(Double.class.getClassLoader());
        this.lo = (Double) in.readValue(Double.class.getClassLoader());
        this.dma = in.readString();
        this.postalCode = in.readString();
    }

    // Android looks up this static CREATOR field by name to rebuild instances and arrays from a
    // Parcel.
    public static final Parcelable.Creator<PulseLocation> CREATOR = new Parcelable.Creator<PulseLocation>() {
        @Override
        public PulseLocation createFromParcel(Parcel source) {
            return new PulseLocation(source);
        }

        @Override
        public PulseLocation[] newArray(int size) {
            return new PulseLocation[size];
        }
    };
}
