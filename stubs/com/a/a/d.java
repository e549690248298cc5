// Stand-in for com.a.a.d, an obfuscated third-party SDK of unknown purpose that BatteryApp and
// SplashActivity start. A plain stand-in with only the called member: it does nothing.
package com.a.a;

import android.content.Context;

public final class d {

    private d() {
    }

    public static void a(Context context) {
    }
}
