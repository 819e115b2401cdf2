/*
 * Runs the home screen: a two-column grid of the images found under the assets folder frames, a
 * side drawer and a banner ad. Tapping a frame stores its path, makes sure storage permissions are
 * held and opens the system image picker. The picked image is decoded at reduced size into
 * AppUtils.selectedBitmap, and ImageActivity is opened for a result, whose photo string goes with
 * the stored frame path to EraserActivity2. pendingAction remembers whether a gallery pick or the
 * creations screen was asked for, so a permission grant resumes it, and back presses go through
 * ExitActivity, whose result can finish this screen.
 */
package com.mivotor.menfashionjacketphotosuit;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.mivotor.menfashionjacketphotosuit.erasing.EraserActivity2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class StartActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, AnimatedFrameAdapter.ItemClickListener {

    private DrawerLayout drawerLayout;
    private ImageView navigationIcon;

    private RecyclerView recyclerView;

    /**
     * Request code for ImageActivity; its RESULT_OK result leads on to EraserActivity2.
     */
    public static final int CROP_IMAGE = 201;

    /**
     * 1 means open the gallery picker and 2 means open CreationsActivity once permissions are
     * granted; it keeps its last value until the next request.
     */
    private int pendingAction;

    /**
     * Asset-relative path of the tapped frame, in the form built by listAssetPaths, kept until
     * ImageActivity's result arrives.
     */
    private String selectedPath;

    /**
     * Screen height in pixels, used as the target size when downsampling the picked image.
     */
    private int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_tabs);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The ad request is still sent; without a connection the banner is only hidden.
        if(!AppUtils.isNetworkAvailable(getApplicationContext())) {
            mAdView.setVisibility(View.GONE);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight=displayMetrics.heightPixels;
        AppUtils.screenWidth=displayMetrics.widthPixels;
        AppUtils.screenHeight=displayMetrics.heightPixels;

        // When both permissions are already held this may show an interstitial instead of asking.
        requestStoragePermissions();

         recyclerView = findViewById(R.id.recyclerview);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        drawerLayout = findViewById(R.id.drawer_layout);

        navigationIcon= findViewById(R.id.navigation_icon);
        navigationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

         // Each entry is frames + File.separator + name, relative to the assets folder, the form
         // AnimatedFrameAdapter loads through the android_asset prefix.
         ArrayList<String> strings=listAssetPaths(StartActivity.this,"frames");
        System.out.println("vdhjscvfvfd   "+strings.size());

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);

        // This activity is both the Context and the ItemClickListener that receives the tapped
        // path.
        AnimatedFrameAdapter mAdapter = new AnimatedFrameAdapter(this,StartActivity.this, strings);
        recyclerView.setAdapter(mAdapter);


    }

    /**
     * AssetManager.list returns bare names, so each one is joined to root; an IOException from
     * list leaves the returned list empty, and the grid shows nothing.
     */
    public ArrayList<String> listAssetPaths(Context context, String root) {
        ArrayList<String> assetFiles = new ArrayList<String>();
        try
        {
            AssetManager am = this.getAssets();
            String[] fileNames = am.list(root);

            for (String path : fileNames)
            {
                assetFiles.add(root + File.separator + path);
                System.out.println("pathList item" + root + File.separator + path);
                Log.e("pathList item", root + File.separator + path);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return assetFiles;

    }

    /**
     * Picks the factor from the longer side: a 3000 x 4000 image with reqSize 1920 gives
     * round(4000 / 1920) = 2, decoding at 1500 x 2000. Images smaller than reqSize round to 0 or
     * 1, which BitmapFactory treats as no downsampling.
     */
    private int calculateInSampleSize(
            BitmapFactory.Options options, int reqSize) {
        // Raw height and width of image

        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize;
        int size = width >= height ? width : height;
        inSampleSize = Math.round((float) size / (float) reqSize);

        return inSampleSize;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // The drawer closes without animation before the chosen screen or intent opens.
        drawerLayout.closeDrawer(Gravity.LEFT, false);

        switch (item.getItemId()) {

            case R.id.menu_Creations:
                openCreations();
                break;

            case R.id.menu_rate:
                rateApp();
                break;

            case R.id.menu_more:
                openDeveloperStore();
                break;

            case R.id.menu_share:
                shareApp();
                break;
        }

        // Returns true for every item, including ids not handled above.
        return true;
    }

    /**
     * Shows an interstitial only when both permissions are already granted; otherwise it asks for
     * write then read under code 333, the order onRequestPermissionsResult relies on.
     */
    private void requestStoragePermissions() {

        if (ContextCompat.checkSelfPermission(StartActivity.this,Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(StartActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            if(AppUtils.isNetworkAvailable(StartActivity.this)) {
                showInterstitialAd();
            }

            return;
        }

        ActivityCompat.requestPermissions(StartActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, 333);

    }

    /**
     * pendingAction is set before the check, so if permissions must be requested, a later grant
     * opens CreationsActivity from onRequestPermissionsResult.
     */
    public void openCreations() {
        pendingAction=2;
        if (hasStoragePermissions()) {
            startActivity(new Intent(StartActivity.this, CreationsActivity.class));
            overridePendingTransition(R.anim.go2, R.anim.go1);
        } else {
            requestStoragePermissions();
        }
    }

    /**
     * True only when both storage permissions are granted; either one missing gives false.
     */
    public boolean hasStoragePermissions()
    {
        int writePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int readPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (writePermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED)
        {
            return false;
        }

        return true;
    }

    /**
     * Tries the Play Store app first and, if no activity handles market links, falls back to the
     * web page for the same package.
     */
    private void rateApp() {
        String str = getPackageName();
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + str));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            str = getPackageName();
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + str)));
        }
    }

    private void openDeveloperStore() {
        String developerStoreName = getString(R.string.storename);
        // The developer page is addressed by the name in R.string.storename.
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/developer?id=" + developerStoreName)));
    }

    public void shareApp() {
        String string = getString(R.string.app_name);
        String str = getPackageName();
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.SUBJECT", string);
        intent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=" + str);
        // The chooser lets the user pick the sharing app and is titled with this activity's title.
        startActivity(Intent.createChooser(intent, getTitle()));
    }


    /**
     * Called by AnimatedFrameAdapter after the bounce animation ends; the path is stored because
     * it is needed two activity results later, when EraserActivity2 opens.
     */
    @Override
    public void onItemClick(String s) {
        selectedPath=s;
        System.out.println("vdhjscvfvfd     2222222222    " + s);



        pendingAction = 1;

        if (hasStoragePermissions()) {
            openGalleryPicker();
        } else {
            requestStoragePermissions();
        }

    }

    public static final int PICK_IMAGE = 100;

    private void openGalleryPicker() {

        Intent i;
        // Below API 19 ACTION_GET_CONTENT is used; from 19 on, ACTION_OPEN_DOCUMENT with
        // CATEGORY_OPENABLE offers only documents that can be opened as streams.
        if (Build.VERSION.SDK_INT < 19) {

            i = new Intent();
            i.setAction(Intent.ACTION_GET_CONTENT);

        } else {
            i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
        }

        i.setType("image/*");
        startActivityForResult(i, PICK_IMAGE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent paramIntent) {
        super.onActivityResult(requestCode, resultCode, paramIntent);


        // Three request codes are handled: PICK_IMAGE decodes the pick and opens ImageActivity,
        // 202 is ExitActivity's answer, and CROP_IMAGE forwards ImageActivity's photo; a cancelled
        // result matches none of them and does nothing.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {

            if (paramIntent != null && paramIntent.getData() != null) {
                System.out.println("qqqqqqqqqqqqqqqqqqqqqqqqqqq    aaaaaaaaaaa ");

                System.out.println("qqqqqqqqqqqqqqqqqqqqqqqqqqq     ");

                try {


                    // The bitmap travels through the static field, not the intent. It is null if
                    // decoding failed, and then ImageActivity is not started.
                    AppUtils.selectedBitmap = decodeSampledBitmap(paramIntent.getData());
                    if (AppUtils.selectedBitmap == null) {
                        return;
                    }
                    Intent intent = new Intent(StartActivity.this, ImageActivity.class);
                    intent.putExtra("datafrom", "startgallery");
                    startActivityForResult(intent, CROP_IMAGE);
                    overridePendingTransition(R.anim.go2, R.anim.go1);

                } catch (Exception e) {
                    System.out.println("qqqqqqqqqqqqqqqqqqqqqqqqqqq     222222222222222     " + e);
                    e.printStackTrace();
                }
            }



        } else if (requestCode == 202 && resultCode == RESULT_OK) {

            // This screen finishes only when ExitActivity returned finish as true; a missing extra
            // counts as false.
            boolean isfinish = paramIntent.getBooleanExtra("finish", false);
            System.out.println("vsdjkds    "+isfinish);

            if(isfinish) {
                finish();
            }

            return;
        } else if (requestCode == CROP_IMAGE && resultCode == RESULT_OK) {
            // The photo extra is passed on as is, with the frame path chosen before the picker
            // opened.
            String str = paramIntent.getStringExtra("photo");

            Intent intent = new Intent(StartActivity.this, EraserActivity2.class);

            intent.putExtra("photo", str);
            intent.putExtra("path",selectedPath);
            startActivity(intent);

            System.out.println("bcdhsvcdsds       "+str);

            return;
        }
    }


    /**
     * Reads the image twice: the first pass with inJustDecodeBounds only fills outWidth and
     * outHeight, which set inSampleSize, and the second decodes pixels. A second stream is opened
     * because the first is consumed. Any failure, such as an unreadable URI, returns null.
     */
    private Bitmap decodeSampledBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null,
                    options);
            in.close();

            options.inSampleSize = calculateInSampleSize(options, screenHeight);

            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in,
                    null, options);
            in.close();

            return bitmap;

        } catch(Exception e) {
            System.out.println("LL.."+e);
            return null;
        }}


    @Override
    public void onBackPressed() {
        // Back does not finish directly; ExitActivity opens with request code 202, and its result
        // decides in onActivityResult.
        startActivityForResult(new Intent(StartActivity.this, ExitActivity.class), 202);
        overridePendingTransition(R.anim.go3, R.anim.go4);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // Results are read in request order, write at index 0 and read at index 1; only when both
        // are granted does pendingAction choose what to resume.
        if(requestCode==333 && grantResults.length>0) {

                boolean writeGranted=grantResults[0]==PackageManager.PERMISSION_GRANTED;
                boolean readGranted=grantResults[1]==PackageManager.PERMISSION_GRANTED;

                if(writeGranted && readGranted) {

                    if(pendingAction==1) {
                        openGalleryPicker();
                    } else if(pendingAction==2) {
                        startActivity(new Intent(StartActivity.this, CreationsActivity.class));
                        overridePendingTransition(R.anim.go2, R.anim.go1);
                    }

                }

        }
    }

    /**
     * onAdClosed() counts one more shown interstitial and starts adTimer. While that timer runs,
     * showInterstitialAd shows nothing.
     */
    static class InterstitialAdListener extends AdListener {



        @Override
        public void onAdClosed() {
            super.onAdClosed();

            SplashActivity.interstitialShownCount++;

            // adTimer is created in SplashActivity.onCreate, so the splash screen must have run
            // before any ad is closed.
            SplashActivity.adTimer.start();
            System.out.println("qqqqqqqqqqqqq    "+"timer start...");

        }


        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }


    }

    /**
     * Shows the ad only if it exists and either none has been closed yet or adTimer has finished;
     * the listener attached here makes closing it count the show and start adTimer, whose ticks
     * set adTimerFinished back to false.
     */
    private void showInterstitialAd() {

        if (SplashActivity.interstitialAd != null) {
            if (SplashActivity.adTimerFinished || SplashActivity.interstitialShownCount==0) {

                         System.out.println("qqqqqqqqqqqqq    "+"333333333     ");

               SplashActivity.interstitialAd.show();

                SplashActivity.interstitialAd.setAdListener(new StartActivity.InterstitialAdListener());


            }
        }

    }

}
