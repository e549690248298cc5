// Stand-in for com.flurry.android.FlurryAgent, the Flurry analytics SDK (the versions Maven Central
// serves, 12 and later, lack onStartSession(Context, String)). A plain stand-in with only the
// members the app calls: it sends nothing anywhere.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventName) {
    }

    public static void logEvent(String eventName, Map<String, String> params) {
    }
}
