/*
 * Names the three kinds of location a request can carry, each with the value getParamName and
 * toString return, e.g. latitudelongitude for LATITUDE_LONGITUDE.
 */
package com.aws.android.tsunami.enums;

import java.io.Serializable;

public enum LocationType implements Serializable, UrlParam {
    CITY("city"),
    ZIP_CODE("zipcode"),
    LATITUDE_LONGITUDE("latitudelongitude");
    private String data = null;
    LocationType(String data) {
        this.data = data;
    }

    @Override
    public String getEnumName() {
        return name();
    }

    public String toString(){
        return data;
    }

    @Override
    public String getParamName() {
        return data;
    }
}
