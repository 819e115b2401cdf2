/*
 * Stand-in for the ad service's SDK (not rebuilt here): an interstitial is ready after loadAd;
 * h() shows a ready ad, which then is no longer ready, and tells the listener's f() on the main
 * thread after the caller's code, as a real show does.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        if (listener != null) {
            listener.j();
        }
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void c(AdListener adListener) {
        setAdListener(adListener);
    }

    public void h() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.f();
                }
            }
        });
    }
}
