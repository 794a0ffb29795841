/*
 * Defines the application class, which holds a tracker-name enum and a property ID string.
 */
package kr.co.jaldelor.batterylife;

import android.app.Application;

public class MainApplication extends Application {
    private static final String TAG = "MainApplication";

    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }
}
