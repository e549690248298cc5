// Stand-in for it.dorlatro.sdk.a.f, the HTTP request of the DorlaTro ad-tracking SDK. A plain
// stand-in with only the members it/dorlatro/sdk/a/k.java uses: it makes no network call, so a
// request ends with no status (0) and no body.
package it.dorlatro.sdk.a;

public final class f {

    private final String c;
    /** The answer's HTTP status. */
    public int b;
    /** The answer's body. */
    public String d;

    public f(String query) {
        c = query;
    }

    public void a() {
        b = 0;
        d = null;
    }
}
