/*
 * Stand-in for the ad service's SDK (not rebuilt here): f() runs when an interstitial was shown,
 * j() when one has loaded.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void f() {
    }

    public void j() {
    }
}
