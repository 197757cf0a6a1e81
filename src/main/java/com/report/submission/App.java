/*
 * Holds app-wide static state for the screens: the application context, set in onCreate before any
 * screen runs, plus the API token and the log tag they read.
 */
package com.report.submission;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps the context the screens use for toasts and image loading, the token
 * every API call carries and the tag of the log lines.
 */
public class App extends Application {

    public static Context context;
    public static String TOKEN = "citizen-report-app-token";
    public static String LogName = "Log";

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
