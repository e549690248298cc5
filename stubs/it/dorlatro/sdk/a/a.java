// Stand-in for it.dorlatro.sdk.a.a, the stored-values and log helper of the DorlaTro ad-tracking
// SDK. A plain stand-in with only the members it/dorlatro/sdk/a/k.java calls; values are kept in
// memory.
package it.dorlatro.sdk.a;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;

public final class a {

    private static final Map<String, String> values = new HashMap<String, String>();

    private a() {
    }

    /** The stored value of key, or null. */
    public static synchronized String a(String key) {
        return values.get(key);
    }

    /** The request's query string, key=value pairs in the map's order. */
    public static String a(SortedMap<String, String> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return query.toString();
    }

    public static synchronized void b(String key, String value) {
        values.put(key, value);
    }

    public static void b(String message) {
        Log.w("DorlaTro", message);
    }

    /** True once the start request reported the app's status as valid. */
    public static boolean c() {
        return d.c == 1;
    }
}
