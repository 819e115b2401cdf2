/*
 * Shows a two-column grid of the files saved in the app's creations folder on external storage,
 * newest first, and opens the share screen for a tapped file. onCreate makes sure the folder
 * exists, loads a banner ad, and may show the shared interstitial. It then runs an AsyncTask:
 * onPreExecute fills filePaths on the UI thread, and onPostExecute attaches the adapter. Tapping
 * an item turns its path into a URI and passes that URI as a string to ShareActivity. Interstitial
 * pacing depends on static state held in SplashActivity: interstitialAd, adTimerFinished,
 * interstitialShownCount and adTimer.
 */
package com.mivotor.menfashionjacketphotosuit;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Implementing the adapter's click interface lets the activity pass itself to
 * AnimatedFrameAdapter, which routes taps to onItemClick with a file path.
 */
public class CreationsActivity extends AppCompatActivity implements AnimatedFrameAdapter.ItemClickListener {
    private RecyclerView recyclerView;
    /**
     * Assigned in onCreate before loadFilePaths runs, because loadFilePaths lists this directory.
     */
    private File creationsDir;
    /**
     * The same list object is handed to the adapter, so its order is the grid's order.
     */
    public ArrayList<String> filePaths = new ArrayList<>();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.go3,R.anim.go4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_creations);

        // The File returned by the first call is the parent for the creations subfolder in the
        // second call.
        File creationDir = AppUtils.createDirectory(AppUtils.externalStorageDir,AppUtils.folderPath);
        AppUtils.createDirectory(creationDir,AppUtils.creationsFolderName);

        AdView adView = findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        AdRequest adRequestUr = adRequest.build();
        // The ad request is made even when offline; the check below only hides the view.
        adView.loadAd(adRequestUr);

        // The interstitial is offered only when a network is available.
        if(!AppUtils.isNetworkAvailable(this)){
            adView.setVisibility(View.GONE);
        }
        else {
            adView.setVisibility(View.VISIBLE);
            showAd();
        }

        recyclerView = findViewById(R.id.recyclerview);

        // Built from the app_name string, while the call at the top uses AppUtils.folderPath, so
        // both name the same folder only when folderPath equals the app name, as ImageActivity
        // sets it.
        final StringBuilder storage = new StringBuilder();
        storage.append(Environment.getExternalStorageDirectory())
                .append(File.separator)
                .append(getString(R.string.app_name))
                .append(File.separator)
                .append(AppUtils.creationsFolderName);
        creationsDir = new File(storage.toString());
        // The result of mkdirs is ignored, so existence is checked again before the grid is set
        // up.
        if (!creationsDir.exists()) {
            creationsDir.mkdirs();
        }
        if(creationsDir.exists()){
            // doInBackground does nothing, so the listing runs in onPreExecute on the UI thread,
            // and onPostExecute then builds the adapter from the already-filled list.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {

                    return null;
                }

                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // The span count of 2 gives two columns.
                    RecyclerView.LayoutManager layoutManager = new GridLayoutManager(CreationsActivity.this, 2);
                    recyclerView.setLayoutManager(layoutManager);
                    AnimatedFrameAdapter adapter = new AnimatedFrameAdapter(CreationsActivity.this, CreationsActivity.this, filePaths);
                    recyclerView.setAdapter(adapter);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadFilePaths();
                }
            }.execute();

        }
    }
    // Collects the saved creations, newest first.
    private void loadFilePaths(){
        // Clearing first keeps a repeated call from duplicating entries.
        filePaths.clear();
        File[] files = creationsDir.listFiles();
        // A refused listing gives null; the grid then stays empty.
        if (files == null) {
            return;
        }
        // Sorts descending by lastModified: for files stamped 2000 and 1000, compare returns -1,
        // so 2000 comes first. Equal stamps return 0, and the object sort is stable, so ties keep
        // the order listFiles gave.
        Arrays.sort(files, new Comparator() {
            public int compare(Object o1, Object o2) {

                if (((File)o1).lastModified() > ((File)o2).lastModified()) {
                    return -1;
                } else if (((File)o1).lastModified() < ((File)o2).lastModified()) {
                    return +1;
                } else {
                    return 0;
                }
            }

        });
        // Every entry the folder lists is added, subfolders included, since no filter is applied.
        for(int i = 0;i < files.length;i++){
            filePaths.add(files[i].getAbsolutePath());
        }
    }

    /**
     * Each interstitial close counts one showing and restarts the cool-down timer.
     */
    static class CreationsAdListener extends AdListener {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Once the count is above zero, showAd's first-time branch no longer applies, and
            // further showings wait for adTimerFinished.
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
        if(SplashActivity.interstitialAd != null){
            if (SplashActivity.adTimerFinished || SplashActivity.interstitialShownCount == 0){
                System.out.println("qqqqqqqqqqqqq    333333333     ");
                SplashActivity.interstitialAd.show();
                // The listener is attached to the shared ad object after show, replacing whatever
                // listener another screen set.
                SplashActivity.interstitialAd.setAdListener(new CreationsAdListener());
            }
        }

    }
    @Override
    public void onItemClick(String filepath) {
        File file = new File(filepath);
        Uri imgpath;
        Intent in = new Intent(this, ShareActivity.class);
        // On API 23 and above, a content URI comes from FileProvider. Its authority is the package
        // name plus ".provider", which must match a provider declared with that authority; older
        // versions use a plain file URI.
        if (Build.VERSION.SDK_INT > 22) {
            imgpath = FileProvider.getUriForFile(getApplicationContext(),getPackageName()+".provider",file);
        }
        else
            imgpath = Uri.fromFile(file);
        // The intent names ShareActivity explicitly, so the query resolves to that component, and
        // its package gets read and write access to the URI.
        List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(in, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            this.grantUriPermission(packageName, imgpath, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }


        // ShareActivity reads the string back under "uripath" and parses it with Uri.parse.
        in.putExtra("uripath", imgpath.toString());

        this.startActivity(in);
        overridePendingTransition(R.anim.go2,R.anim.go1);
    }
}
