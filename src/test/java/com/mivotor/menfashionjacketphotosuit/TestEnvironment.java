package com.mivotor.menfashionjacketphotosuit;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Set-up that every screen's test shares. */
public final class TestEnvironment {

    /**
     * Gives all tests one external storage folder, since FileProvider and AppUtils keep the first
     * one they see, and forgets the interstitial that another test's splash made.
     */
    public static File reset() {
        File storage = new File(System.getProperty("java.io.tmpdir"), "photosuit-storage");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        SplashActivity.interstitialAd = null;
        SplashActivity.interstitialShownCount = 0;
        SplashActivity.adTimerFinished = false;
        return storage;
    }
}
