/*
 * Stand-in for the ad service's SDK (not rebuilt here): an interstitial is ready after loadAd;
 * show() shows a ready ad, which then is no longer ready; with no screen to show it on, the ad
 * is closed at once, and the listener's onAdClosed() runs on the main thread after the caller's
 * code, as it does after a real show.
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
            listener.onAdLoaded();
        }
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
    }
}
