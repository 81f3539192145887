// Stand-in for the ad library's request and its builder.
package com.google.android.gms.ads;

public final class e_2 {
    public static final class a {
        public e_2 a() {
            return new e_2();
        }
    }
}
