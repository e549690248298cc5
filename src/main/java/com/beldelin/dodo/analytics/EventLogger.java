/*
 * Sends named events, optionally with parameters, to the Flurry analytics agent, either at once on
 * the calling thread or later on the main thread through DisplayUtils.runOnUiThread; all three
 * methods make that same choice.
 */
package com.beldelin.dodo.analytics;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class EventLogger {
    public static void logEvent(boolean immediately, final String eventName) {
        if (immediately) {
            FlurryAgent.logEvent(eventName);
        } else {
            DisplayUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FlurryAgent.logEvent(eventName);
                }
            });
        }
    }

    public static void logEventWithParam(boolean immediately,
                                         final String eventName, final String key, final String value) {
        // The single-entry map is built before the branch so the posted runnable captures the
        // finished map.
        final Map<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        if (immediately) {
            FlurryAgent.logEvent(eventName, params);
        } else {
            DisplayUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FlurryAgent.logEvent(eventName, params);
                }
            });
        }
    }

    /**
     * The caller's map is passed through as given; in the posted case it is read only when the
     * runnable runs, so changes made before then are included.
     */
    public static void logEventWithParams(boolean immediately,
                                          final String eventName, final Map params) {
        if (immediately) {
            FlurryAgent.logEvent(eventName, params);
        } else {
            DisplayUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FlurryAgent.logEvent(eventName, params);
                }
            });
        }
    }
}
