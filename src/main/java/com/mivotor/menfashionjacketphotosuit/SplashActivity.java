/*
 * Shows the splash screen, records the screen size in AppUtils, and starts loading an interstitial
 * ad whose objects sit in static fields that StartActivity reads later. adTimer is built here but
 * not started; when it completes, adTimerFinished becomes true and a fresh ad is requested. After
 * three seconds a posted runnable opens StartActivity and finishes this screen.
 */
package com.mivotor.menfashionjacketphotosuit;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class SplashActivity extends AppCompatActivity {

    public static InterstitialAd interstitialAd;
    public static AdRequest adRequest;
    /**
     * Set to false on every tick and to true when adTimer finishes; it starts false, so until the
     * timer has completed once, only the first interstitial can be shown.
     */
    public static boolean adTimerFinished;

    /**
     * Length of adTimer in seconds, giving 4 * 1000 = 4000 ms with a tick every 50 ms.
     */
    private int splashDurationSeconds = 4;

    // Started by the interstitial listener; no new interstitial is shown while it runs
    public static CountDownTimer adTimer;

    /**
     * Counts closed interstitials; while it is 0, StartActivity shows an ad without waiting for
     * adTimer.
     */
    public static int interstitialShownCount;

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        adTimer = new CountDownTimer(splashDurationSeconds *1000, 50) {

            @Override
            public void onTick(long millisUntilFinished) {
                System.out.println("qqqqqqqqqqqqq    "+"goingon..");
                adTimerFinished=false;
            }


            @Override
            public void onFinish() {
                System.out.println("qqqqqqqqqqqqq    "+"11111111");
                adTimerFinished=true;

                // An interstitial can be shown only once, so a new one is loaded for the next show
                // after the wait.
                AdRequest request = new AdRequest.Builder().build();
                interstitialAd.loadAd(request);

            }
        };

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Written here so the screen size is known before StartActivity builds its grid;
        // StartActivity writes the same values again.
        AppUtils.screenWidth=displayMetrics.widthPixels;
        AppUtils.screenHeight=displayMetrics.heightPixels;

        // This 3000 ms delay is separate from adTimer's 4000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashActivity.this.startActivity(new Intent(SplashActivity.this, StartActivity.class));
                SplashActivity.this.overridePendingTransition(R.anim.go2, R.anim.go1);
                SplashActivity.this.finish();
            }
        }, 3000);


    }

    // Leaving the splash before the delay ends cancels the hand-over.
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
