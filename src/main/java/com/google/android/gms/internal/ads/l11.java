/*
 * Abstract base with six accessors; two build results from a context and a spec.
 */
package com.google.android.gms.internal.ads;

public abstract class l11 {
    public abstract o01 a(h31 ctx, v01 spec);

    public abstract y11 b(h31 ctx, z11 spec);

    public abstract v21 c();

    public abstract w31 d();

    public abstract u61 e();

    public abstract lu2 f();
}
