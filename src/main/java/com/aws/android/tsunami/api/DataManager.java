package com.aws.android.tsunami.api;

import android.app.Application;

/**
 * Holds the Application so that code without a Context of its own (e.g. the OkHttp
 * interceptors) can reach it. Set once in WeatherBugWidgetApplication.onCreate.
 */
public class DataManager {

    private static final DataManager instance = new DataManager();

    private Application application;

    private DataManager() {
    }

    public static DataManager getInstance() {
        return instance;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
