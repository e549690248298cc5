// Stand-in for it.dorlatro.sdk.a.b, the event queue of the DorlaTro ad-tracking SDK. A plain
// stand-in with only the members it/dorlatro/sdk/a/k.java calls: events are queued in memory and
// "sending" them only empties the queue, with no network call.
package it.dorlatro.sdk.a;

import java.util.ArrayList;
import java.util.List;

public final class b {

    private static final List<Object> events = new ArrayList<Object>();

    private b() {
    }

    public static synchronized void a(String eventName) {
        events.add(eventName);
    }

    public static synchronized void a(int stackNo) {
        events.add(Integer.valueOf(stackNo));
    }

    public static synchronized void a(j event) {
        events.add(event);
    }

    /** Drops the queued events. */
    public static synchronized void a() {
        events.clear();
    }

    /** Sends the queued events; the stand-in sends nothing. */
    public static synchronized void a(boolean firstEvent) {
        events.clear();
    }
}
