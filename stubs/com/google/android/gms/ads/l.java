// Stand-in for the ad library's interstitial: no ad service is here, so it never loads and its
// listener hears b() after each load.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class l {
    public final Ad a = new Ad();
    private c_2 listener;

    public l(Context context) {
    }

    // The ad unit.
    public void a(String unitId) {
    }

    // Loads an ad; the failure is told on the main thread.
    public void a(e_2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.b();
                }
            }
        });
    }

    public void a(c_2 listener) {
        this.listener = listener;
    }

    public static final class Ad {
        // Whether an ad is loaded.
        public boolean a() {
            return false;
        }

        // Shows the ad.
        public void c() {
        }
    }
}
