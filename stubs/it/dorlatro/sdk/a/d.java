// Stand-in for it.dorlatro.sdk.a.d, the shared state of the DorlaTro ad-tracking SDK. A plain
// stand-in with only the fields it/dorlatro/sdk/a/k.java uses.
package it.dorlatro.sdk.a;

import java.util.HashMap;
import java.util.Map;

public final class d {

    /** The app's status from the start request; 1 is valid. */
    public static int c;
    /** Whether requests use SSL. */
    public static boolean l = true;
    /** Device identifiers by name. */
    public static final Map<String, String> q = new HashMap<String, String>();

    private d() {
    }
}
