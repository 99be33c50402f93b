package com.google.android.gms.internal.ads;

public final class ll1 implements Runnable {
    public final rr1 q;
    public final aa4 r;


    public ll1(rr1 source, aa4 target, byte[] bytes) {
        this.q = source;
        this.r = target;
    }


    /**
     * Reads the flag from source when run, not when built, then passes it with target.a to ca4.d.
     */
    @Override
    public final void run() {

        rr1 source = this.q;
        aa4 target = this.r;
        int flag = source.a();
        ca4.d(target.a, flag);

    }
}
