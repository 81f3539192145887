/*
 * Holds one static interstitial ad object and a handler-driven timer that runs a reload task for
 * it. initAds builds the ad once, requests an ad and installs a listener. scheduleReload and
 * cancelReload do nothing until initAds has created the handler.
 */
package com.seldevan.sendmate;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.e_2;
import com.google.android.gms.ads.l;

public final class AdManager {

    private static l interstitialAd;

    private static Handler handler;
    private static Runnable reloadTask;
    private static long reloadDelayMs = 100000;

    public static void initAds(Context context) {
        if (interstitialAd != null) {
            return;
        }
        interstitialAd = new l(context);
        interstitialAd.a("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.a(new e_2.a().a());
        interstitialAd.a(new c_2() {
            // Set by b() and never reset, so once b() fires, a() stops requesting ads and
            // scheduling reloads.
            boolean adFailed = false;

            @Override
            public void a() {
                if (!adFailed) {
                    interstitialAd.a(new e_2.a().a());
                    scheduleReload();
                }
            }

            @Override
            public void b() {
                adFailed = true;
            }
        });

        // Handler() uses the calling thread's looper, so initAds must run on a thread that has
        // one.
        handler = new Handler();
        reloadTask = new Runnable() {
            @Override
            public void run() {
                if (interstitialAd != null && interstitialAd.a.a()) {
                    interstitialAd.a.c();
                }
            }
        };
    }

    public static void scheduleReload() {
        if (handler != null && reloadTask != null) {
            // Clearing first leaves at most one reload pending. The delay is 100000 ms plus up to
            // 40000 ms, so a random value of 0.5 gives 120000 ms.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(reloadTask, reloadDelayMs + (long) (Math.random() * 40000));
        }
    }

    public static void cancelReload() {
        if (handler == null) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
    }
}
