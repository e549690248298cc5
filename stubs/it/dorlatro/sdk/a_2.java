// Stand-in for it.dorlatro.sdk.a_2, the entry point of the DorlaTro ad-tracking SDK (not served by
// any registry). A plain stand-in with only the member BatteryApp calls: it sets nothing up and
// makes no network call.
package it.dorlatro.sdk;

import android.content.Context;

public final class a_2 {

    private a_2() {
    }

    public static void a(Context context, int code, String key) {
    }
}
