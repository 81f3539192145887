// Stand-in for the ad library's listener.
package com.google.android.gms.ads;

public abstract class c_2 {
    // The ad was closed.
    public void a() {
    }

    // The ad failed to load.
    public void b() {
    }
}
