/*
 * Top-level reply that Jackson decodes into an id (i), an int code (c), an error message (e) and
 * the payload (r). The payload nests NotificationData and, through it, the Notification array.
 * Unknown keys are skipped.
 */
package com.aws.android.tsunami.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class NotificationResponse {

    @JsonProperty("i")
    public String Id;

    /**
     * Primitive int, so a missing c reads as 0; because NON_NULL only skips nulls, c is always
     * written.
     */
    @JsonProperty("c")
    public int code;

    @JsonProperty("e")
    public String errorMessage;

    /**
     * Null when r is missing; check it before reading the notification list.
     */
    @JsonProperty("r")
    public NotificationData notificationData;

    @JsonProperty("i")
    public String getId() {
        return Id;
    }

    @JsonProperty("i")
    public void setId(String id) {
        Id = id;
    }

    @JsonProperty("e")
    public String getErrorMessage() {
        return errorMessage;
    }

    @JsonProperty("e")
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @JsonProperty("c")
    public int getCode() {
        return code;
    }

    @JsonProperty("c")
    public void setCode(int code) {
        this.code = code;
    }

    @JsonProperty("r")
    public NotificationData getNotificationData() {
        return notificationData;
    }

    @JsonProperty("r")
    public void setNotificationData(NotificationData notificationData) {
        this.notificationData = notificationData;
    }

}
