/*
 * Runnable that, when run, reads an int from the source and passes it, with the target's field, to
 * a static ca4 call.
 */
package com.google.android.gms.internal.ads;

public final class ll1 implements Runnable {
    public final rr1 source;
    public final aa4 target;


    public ll1(rr1 source, aa4 target, byte[] bytes) {
        this.source = source;
        this.target = target;
    }


    @Override
    public final void run() {
        int flag = source.a();
        ca4.d(target.a, flag);
    }
}
