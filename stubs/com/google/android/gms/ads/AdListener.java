/*
 * Stand-in for the ad service's SDK (not rebuilt here): onAdClosed() runs when a shown
 * interstitial is closed, onAdLoaded() when one has loaded.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
