/*
 * Lists the query parameter names for an hourly request. Each constant carries a lower-case wire
 * name, which getParamName and toString return, while getEnumName returns the Java constant name.
 */
package com.aws.android.tsunami.enums;

import java.io.Serializable;

public enum  HourlyParams implements Serializable, UrlParam

{
    LOCATION("location"),
    LOCATION_TYPE("locationtype"),
    KEY("key"),
    ID("id"),
    TIMESTAMP("timestamp"),
    UNITS("units"),
    OFFSET("offset"),
    LENGTH("length"),
    METADATA("metadata"),
    CULTUREINFO("cultureinfo"),
    VERBOSE("verbose");
    private String data = null;
    HourlyParams(String data) {
        this.data = data;
    }

    @Override
    public String getEnumName() {
        return name();
    }

    /**
     * Concatenating a constant into a string yields its wire name, e.g. locationtype for
     * LOCATION_TYPE.
     */
    public String toString(){
        return data;
    }

    @Override
    public String getParamName() {
        return data;
    }
}
