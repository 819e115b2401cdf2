/*
 * Shows the image whose URI string arrives in the "uripath" extra and offers six share buttons.
 * Each button stores a code in shareTarget and calls shareToTarget, which switches on that code.
 * Codes 1, 2, 3 and 7 first check that a fixed package is installed and then send the image to it.
 * Code 5 opens a chooser for text/plain with the image attached, and code 4 opens a general image
 * chooser through shareWithType. A banner ad loads, and the shared interstitial is offered only
 * when online. Back and closeActivity both finish with the go3/go4 transition.
 */
package com.mivotor.menfashionjacketphotosuit;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.List;

public  class ShareActivity extends Activity {
    /**
     * Parsed once in onCreate and reused by every share branch.
     */
    Uri imageUri;
    ImageView previewView;

    private Bitmap bitmap;
    /**
     * Set by the button handlers to 1, 2, 3, 4, 5 or 7 just before shareToTarget reads it; any
     * other value matches no case and does nothing.
     */
    int shareTarget;



    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot find, which is turned
     * into false.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
    /**
     * Counts a closed interstitial and restarts the shared cool-down timer.
     */
    static class ShareAdListener extends AdListener {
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
        // The ad is shown only when it exists and either the timer has finished or nothing has
        // been shown yet.
        if(SplashActivity.interstitialAd != null){
            if (SplashActivity.adTimerFinished || SplashActivity.interstitialShownCount == 0){
                System.out.println("qqqqqqqqqqqqq    333333333     ");
                SplashActivity.interstitialAd.show();
                SplashActivity.interstitialAd.setAdListener(new ShareAdListener());
            }
        }

    }
    private void closeActivity(){
        finish();
        overridePendingTransition(R.anim.go3,R.anim.go4);
    }
    /**
     * super is not called; closeActivity finishes the screen and applies the exit animation.
     */
    public void onBackPressed() {
        closeActivity();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share);

        AdView adView = findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        AdRequest adRequestUr = adRequest.build();
        adView.loadAd(adRequestUr);

        // Offline, the banner is hidden and no interstitial is attempted.
        if(!AppUtils.isNetworkAvailable(this)){
            adView.setVisibility(View.GONE);
        }
        else{
            adView.setVisibility(View.VISIBLE);
            showAd();
        }

        // A single Animation instance is started on all six share layouts.
        final Animation bounceAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.bounce1);

        Intent intent = getIntent();
        String strImageUri = intent.getStringExtra("uripath");
        // The "uripath" extra must be present, because Uri.parse throws on null.
        imageUri = Uri.parse(strImageUri);
        previewView = findViewById(R.id.pager);
        try {
            // The image is decoded on the UI thread; on IOException the bitmap stays null, and the
            // preview gets null.
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(),imageUri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        previewView.setImageBitmap(bitmap);


        LinearLayout twitter = findViewById(R.id.twitter_layout);
        LinearLayout instagram = findViewById(R.id.instagram_layout);
        LinearLayout whatsapp = findViewById(R.id.whatsapp_layout);
        LinearLayout mail = findViewById(R.id.mail_layout);
        LinearLayout facebook = findViewById(R.id.facebook_layout);
        LinearLayout more = findViewById(R.id.more_layout);

        twitter.startAnimation(bounceAnimation);
        instagram.startAnimation(bounceAnimation);
        whatsapp.startAnimation(bounceAnimation);
        mail.startAnimation(bounceAnimation);
        facebook.startAnimation(bounceAnimation);
        more.startAnimation(bounceAnimation);

        //TWITTER
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shareTarget=1;
                shareToTarget();
            }
        });
        //INSTAGRAM
        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTarget=2;
                shareToTarget();
            }
        });
        //WHATSAPP
        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                shareTarget=3;
                shareToTarget();
            }
        });
        //EMAIL
        mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTarget=5;
                shareToTarget();
            }
        });
        //FACEBOOK
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTarget=7;
                shareToTarget();
            }
        });
        //MORE OPTIONS
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTarget=4;
                shareToTarget();

            }
        });
    }

    public void shareToTarget() {
        Toast toast;
        // The generic message used when launching a share intent throws.
        String toShow="Internal Error";
        switch (shareTarget){
            case 1:
                // Code 1 sends through a chooser limited to the single fixed package checked here.
                boolean twrinstalled = isPackageInstalled("com.twitter.android");
                if(!twrinstalled){
                    toast= Toast.makeText(getApplicationContext(), "Twitter is not currently installed on your phone", Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
                else{
                    try {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        shareIntent.setType("image/*");
                        shareIntent.setPackage("com.twitter.android");
                        startActivity(Intent.createChooser(shareIntent, "Share Image"));
                        // Returning after a successful launch skips the error toast; the catch
                        // falls through to break.
                        return;
                    } catch (final Exception e) {
                        toast= Toast.makeText(getApplicationContext(), toShow, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
                break;
            case 2:
                // Code 2 launches the fixed package directly, without a chooser.
                boolean instainstalled = isPackageInstalled("com.instagram.android");
                if(!instainstalled){
                    toast= Toast.makeText(getApplicationContext(), "Instagram is not currently installed on your phone", Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
                else{
                    try {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/*");
                        share.putExtra(Intent.EXTRA_STREAM, imageUri);
                        share.setPackage("com.instagram.android");
                        startActivity(share);
                        return;
                    } catch (final Exception e) {
                        toast= Toast.makeText(getApplicationContext(), toShow, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
                break;
            case 3:
                // Code 3 launches the fixed package directly and is the only branch that sets the
                // read-grant flag on the intent.
                boolean isAppInstalled = isPackageInstalled("com.whatsapp");
                if(!isAppInstalled){
                    toast= Toast.makeText(getApplicationContext(), "WhatsApp is not currently installed on your phone", Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
                else{
                    try {
                        Intent whatsappIntent = new Intent();
                        whatsappIntent.setAction(Intent.ACTION_SEND);
                        whatsappIntent.setPackage("com.whatsapp");
                        whatsappIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        whatsappIntent.setType("image/*");
                        whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(whatsappIntent);
                        return;
                    } catch (final Exception e) {
                        toast= Toast.makeText(getApplicationContext(), toShow, Toast.LENGTH_SHORT);
                        toast.show();}
                }
                break;
            case 5:
                // Code 5 has no install check. Read and write access is granted to every activity
                // that resolves a text/plain send, and the stream is attached only when imageUri
                // is not null.
                try {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");

                    List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        this.grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    if (imageUri != null) {
                        emailIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    }
                    startActivity(Intent.createChooser(emailIntent, "Sending email..."));
                }
                catch (Throwable t) {
                    Toast.makeText(getApplicationContext(),"Request failed try again: "+ t.toString(), Toast.LENGTH_LONG).show();
                }
                break;
            case 7:
                boolean fcbinstalled = isPackageInstalled("com.facebook.katana");
                if(!fcbinstalled){
                    toast= Toast.makeText(getApplicationContext(), "Facebook is not currently installed on your phone", Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
                else {
                    try {
                        // A second lookup; if it throws, the catch shows the outdated-app toast
                        // instead of the generic message.
                        getPackageManager().getPackageInfo("com.facebook.katana", 0);
                        Intent facebookIntent = new Intent(Intent.ACTION_SEND);
                        facebookIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        facebookIntent.setType("image/*");
                        facebookIntent.setPackage("com.facebook.katana");
                        startActivity(facebookIntent);
                        return;
                    }
                    catch (final Exception e)  {
                        toast = Toast.makeText(getApplicationContext(), "Facebook Not Updated", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
                break;
            case 4:
                // Code 4 passes an empty name, so EXTRA_TEXT is an empty string.
                shareWithType("image/*", "");
                return;
        }
    }


    /**
     * Sends the image as EXTRA_STREAM under the given MIME type, puts name in EXTRA_TEXT, and
     * always goes through a "Share to" chooser.
     */
    public void shareWithType(String type, String name) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(type);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, name);
        startActivity(Intent.createChooser(shareIntent, "Share to"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
