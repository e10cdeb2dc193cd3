/*
 * Runnable that delivers one stored event type and event to a() of each oo1 in a listener set.
 */
package com.google.android.gms.internal.ads;

import java.util.concurrent.CopyOnWriteArraySet;

public final class ll1 implements Runnable {

    public final CopyOnWriteArraySet m;
    public final int n;
    public final mm1 o;

    public ll1(CopyOnWriteArraySet listeners, int eventType, mm1 event) {
        this.m = listeners;
        this.n = eventType;
        this.o = event;
    }

    @Override
    public final void run() {
        CopyOnWriteArraySet<oo1> listeners = this.m;
        int eventType = this.n;
        mm1 event = this.o;

        // A CopyOnWriteArraySet iterates over a snapshot, so listeners added or removed during
        // delivery don't disturb this loop.
        for (oo1 listener : listeners) {
            listener.a(eventType, event);
        }
    }
}
