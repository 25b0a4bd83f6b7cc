/*
 * Groups the notification array sent under nl with the aid and eml strings; Jackson decodes this
 * object from the r member of NotificationResponse, skipping unknown keys and leaving null fields
 * out on output.
 */
package com.aws.android.tsunami.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class NotificationData {

    @JsonProperty("aid")
    public String aid;

    @JsonProperty("eml")
    public String eml;

    /**
     * Null, not empty, when nl is missing, so callers must check it before iterating.
     */
    @JsonProperty("nl")
    public Notification[] notifications;

    @JsonProperty("aid")
    public String getAid() {
        return aid;
    }

    @JsonProperty("aid")
    public void setAid(String aid) {
        this.aid = aid;
    }

    @JsonProperty("eml")
    public String getEml() {
        return eml;
    }

    @JsonProperty("eml")
    public void setEml(String eml) {
        this.eml = eml;
    }

    @JsonProperty("nl")
    public Notification[] getNotifications() {
        return notifications;
    }

    @JsonProperty("nl")
    public void setNotifications(Notification[] notifications) {
        this.notifications = notifications;
    }

}
