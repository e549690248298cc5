// Stand-in for it.dorlatro.sdk.a.e, the device-identifier reader of the DorlaTro ad-tracking SDK.
// A plain stand-in with only the member it/dorlatro/sdk/a/k.java calls: it reads no identifier.
package it.dorlatro.sdk.a;

public final class e {

    private e() {
    }

    /** The value of the named identifier; empty, as the stand-in collects none. */
    public static String a(String identifier) {
        return "";
    }
}
