// Stand-in for com.google.ads.conversiontracking.a, the obfuscated ad conversion reporter of
// Google's conversion-tracking SDK (reportWithConversionId). A plain stand-in with only the member
// SplashActivity calls: it pings nothing.
package com.google.ads.conversiontracking;

import android.content.Context;

public final class a {

    private a() {
    }

    public static void a(Context context, String conversionId, String label, String value,
            boolean repeatable) {
    }
}
