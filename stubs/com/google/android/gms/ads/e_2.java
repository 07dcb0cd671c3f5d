/*
 * Stand-in for a Google Mobile Ads view controller, which is not rebuilt here: resume (a), pause
 * (b) and destroy (c) do nothing.
 */
package com.google.android.gms.ads;

public class e_2 {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }
}
