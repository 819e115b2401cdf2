/*
 * Shows a full-screen help layout with a back button that finishes the activity, plus a banner ad
 * that is hidden when offline. It also shows the interstitial whenever the shared pacing state in
 * SplashActivity allows it.
 */
package com.mivotor.menfashionjacketphotosuit;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class HelpActivity extends AppCompatActivity {

    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which comes a few lines later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.help_layout);

        backButton =findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        AdView adView = findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        AdRequest adRequestUr = adRequest.build();
        adView.loadAd(adRequestUr);

        // Unlike the creations and share screens, showAd below runs whether or not a network is
        // available.
        if(!AppUtils.isNetworkAvailable(getApplicationContext())){
            adView.setVisibility(View.GONE);
        }
        showAd();
    }
    /**
     * Counts a closed interstitial and restarts the shared cool-down timer, as the other screens'
     * listeners do.
     */
    static class HelpAdListener extends AdListener {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            SplashActivity.interstitialShownCount++;
            SplashActivity.adTimer.start();
            System.out.println("qqqqqqqqqqqqq    timer start...");
        }
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }
    }
    // Shows the interstitial if none was shown yet or the cool-down timer has finished.
    private void showAd() {
        // The ad is shown only when the shared ad object exists and either the timer has finished
        // or nothing has been shown yet.
        if(SplashActivity.interstitialAd != null){
            if (SplashActivity.adTimerFinished || SplashActivity.interstitialShownCount == 0){
                System.out.println("qqqqqqqqqqqqq    333333333     ");
                SplashActivity.interstitialAd.show();
                SplashActivity.interstitialAd.setAdListener(new HelpAdListener());
            }
        }
    }
}
