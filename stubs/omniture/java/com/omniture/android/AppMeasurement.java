// Stand-in for the Omniture AppMeasurement SDK (com.omniture.android), an analytics service that no
// registry serves: only the members the app calls. track() records the page view it is given in
// this process instead of sending it.
package com.omniture.android;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class AppMeasurement {

    private static AppMeasurement instance;

    /** Every page view tracked, as "account/pageName/visitorID". */
    public final List<String> pageViews = new ArrayList<String>();

    public String account;
    public String pageName;
    public String visitorID;
    public String prop1;
    public String prop2;
    public String prop3;
    public String prop4;
    public String prop5;
    public String prop6;
    public String prop7;
    public String prop8;
    public String prop9;
    public String prop10;
    public String prop11;
    public String prop12;
    public String prop13;

    public static synchronized AppMeasurement getInstance(Application application) {
        if (instance == null) {
            instance = new AppMeasurement();
        }
        return instance;
    }

    public void track() {
        pageViews.add(account + "/" + pageName + "/" + visitorID);
    }
}
