/*
 * Stand-in for SmartBeat's crash-reporting SDK (com.smrtbeat.SmartBeat), with only the members the
 * app calls. It reports nowhere: it only keeps what the calls set, so that it can be read back.
 */
package com.smrtbeat;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class SmartBeat {
    public static Application application;
    public static String apiKey;
    public static String logCatFilter;
    public static final List<String> breadcrumbs = new ArrayList<String>();

    public static void initAndStartSession(Application app, String key) {
        application = app;
        apiKey = key;
    }

    public static void enableLogCat(String filter) {
        logCatFilter = filter;
    }

    public static void enable() {
        j.e0 = false;
    }

    public static void disable() {
        j.e0 = true;
    }

    public static void leaveBreadcrumbs(String breadcrumb) {
        breadcrumbs.add(breadcrumb);
    }
}
