/*
 * Event reporting the result of app instance registration. The type stays app.registration.success
 * whatever status is set. Status, error type, HTTP code and payload each reach the inherited data
 * collection as a keyed Data pair only when their setter is called. The ERROR_TYPE_ and STATUS_
 * constants are the string values offered for setErrorType and setStatus.
 */
package com.aws.android.tsunami.clog.events;

/**
 * Client logging "app.registration.success" event, carrying the result of
 * the app instance registration.
 */
public class AppInstanceIdRegistrationEvent extends ClientLoggingEvent {

    private static final String EVENT_TYPE = "app.registration.success";
    private final String KEY_STATUS = "status";
    private final String KEY_ERROR_TYPE = "errorType";
    private final String KEY_HTTP_CODE = "httpCode";
    private final String KEY_PAY_LOAD = "payLoad";

    public static final String ERROR_TYPE_INFRA = "infrastructure";
    public static final String ERROR_TYPE_APP = "application";
    public static final String STATUS_TRUE = "true";
    public static final String STATUS_FALSE = "false";

    public void setStatus(String status) {
        data.add(new ClientLoggingEvent.Data(KEY_STATUS, status));
    }

    public void setErrorType(String errorType) {
        data.add(new ClientLoggingEvent.Data(KEY_ERROR_TYPE, errorType));
    }

    /**
     * The HTTP code is taken as a String, so it is recorded in whatever text form the caller
     * passes.
     */
    public void setHttpCode(String httpCode) {
        data.add(new ClientLoggingEvent.Data(KEY_HTTP_CODE, httpCode));
    }

    public void setPayload(String payload) {
        data.add(new ClientLoggingEvent.Data(KEY_PAY_LOAD, payload));
    }

    @Override
    public String getType() {
        return EVENT_TYPE;
    }
}
