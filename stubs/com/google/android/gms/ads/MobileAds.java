/*
 * Stand-in for the ad service's SDK (not rebuilt here): the members that the app calls, with no
 * network. Initialising does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String appId) {
    }
}
