// Stand-in for it.dorlatro.sdk.a.j, an event of the DorlaTro ad-tracking SDK. A plain stand-in: k
// only holds one and queues it.
package it.dorlatro.sdk.a;

public final class j {
}
