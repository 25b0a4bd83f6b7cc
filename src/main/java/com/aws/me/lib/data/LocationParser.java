package com.aws.me.lib.data;

/**
 * Source of the fields a {@link Location} is built from: a server reply or a stored record.
 */
public interface LocationParser {

    double getCenterLat();

    double getCenterLon();

    String getZipCode();

    String getStationId();

    String getLocationName();

    String getUsername();

    long getId();

    String getCity();

    String getState();

    String getCountry();

    String getCityCode();

    boolean isUs();

    String getProtectLocationId();

    int getStationType();

    int getIndex();

    boolean isAlertNotificationActive();

    String getDma();
}
