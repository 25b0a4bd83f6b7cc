/*
 * Lists the query parameter names for a live pulse request, each mapped to its wire name through
 * UrlParam; PNID and SNID map to providerid and stationid.
 */
package com.aws.android.tsunami.enums;

import java.io.Serializable;

public enum  LivePulseParams implements Serializable, UrlParam {

    LOCATION("location"),
    LOCATION_TYPE("locationtype"),
    CITY("city"),
    ZIP("zip"),
    PNID("providerid"),
    SNID("stationid"),
    UNITS("units"),
    LANGUAGE("language"),
    CULTUREINFO("cultureinfo"),
    VERBOSE("verbose");
    private String data = null;
    LivePulseParams(String data) {
        this.data = data;
    }

    @Override
    public String getEnumName() {
        return name();
    }

    /**
     * Returns the wire name, not name(), so string building uses the parameter text.
     */
    public String toString(){
        return data;
    }

    @Override
    public String getParamName() {
        return data;
    }
}
