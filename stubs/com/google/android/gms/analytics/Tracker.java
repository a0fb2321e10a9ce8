/*
 * Stand-in for Google Analytics' Tracker (play-services-analytics is not served here).
 * It only keeps the screen views it is given; nothing is sent anywhere.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    private String screenName;
    public final List<String> screens = new ArrayList<>();

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        screens.add(screenName);
    }
}
