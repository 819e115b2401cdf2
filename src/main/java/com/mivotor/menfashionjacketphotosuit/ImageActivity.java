/*
 * Lets the user crop a picture in a CropImageView with a free-form frame. It then pads the crop
 * onto a larger transparent canvas, writes it as a PNG under the app's default folder, and returns
 * the file path to the caller under "photo" with RESULT_OK. The picture comes from
 * AppUtils.selectedBitmap when the "datafrom" extra is "startgallery", or is loaded in
 * onActivityResult. The Done button plays an animation: its start shows a loading dialog, and its
 * end stores the crop in the static croppedBitmap and starts SaveImageTask. That task writes the
 * file off the UI thread, then dismisses the dialog and finishes.
 */
package com.mivotor.menfashionjacketphotosuit;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mivotor.menfashionjacketphotosuit.crop.CropImageView;

import imagecrop.sdk.core.callback.LoadCallback;
import imagecrop.sdk.core.util.CropUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * cropView.setCrop(this) in onCreate registers this activity as the view's CropListener.
 */
public class ImageActivity extends AppCompatActivity implements CropListener {

    private ImageView backButton;
    private Dialog progressDialog;

    private CropImageView cropView;

    /**
     * Written on the UI thread just before SaveImageTask.execute, and read in doInBackground;
     * execute happens before the background work starts.
     */
    public static Bitmap croppedBitmap;
    /**
     * This class only reads it, in the request-code-1 branch of onActivityResult.
     */
    public static Bitmap galleryBitmap;

    String dataFrom;
    ImageView doneButton;



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.go3,R.anim.go4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, which follows the folder setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Setting folderPath to the app name makes it match the path that SaveImageTask and
        // CreationsActivity build from R.string.app_name.
        AppUtils.folderPath = getString(R.string.app_name);
        File creationDir = AppUtils.createDirectory(AppUtils.externalStorageDir,AppUtils.folderPath);
        // Makes sure the defaultName subfolder exists under the app folder, since SaveImageTask
        // writes its PNG there.
        AppUtils.createDirectory(creationDir,AppUtils.defaultName);

        setContentView(R.layout.gallery_image);
        cropView = findViewById(R.id.cropImageView);
        cropView.setCrop(this);

        AdView adView = findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        AdRequest adRequestUr = adRequest.build();
        adView.loadAd(adRequestUr);

        if(!AppUtils.isNetworkAvailable(getApplicationContext())){
            adView.setVisibility(View.GONE);
        }
        showAd();

        final TextView titleView = findViewById(R.id.text_cropImage);
        // FREE mode lets the crop frame take any aspect ratio.
        cropView.setCropMode(CropImageView.CropMode.FREE);

        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
                overridePendingTransition(R.anim.go3, R.anim.go4);
            }
        });

        doneButton = findViewById(R.id.buttonDone);
        doneButton.setOnClickListener(doneClickListener);

        // Callers must supply extras with "datafrom", because dataFrom is compared below with no
        // null check.
        Bundle bundle = getIntent().getExtras();
        if(bundle.containsKey("datafrom")) {
            dataFrom = bundle.getString("datafrom");
        }
        if(dataFrom.equals("startgallery")){
            cropView.setImageBitmap(AppUtils.selectedBitmap);
        }
    }
    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent result) {
        super.onActivityResult(reqCode, resCode, result);
        // For request 1, the view shows galleryBitmap, and the returned URI is queried for its
        // DATA column; any failure is only printed.
        if (reqCode == 1 && resCode == RESULT_OK) {

            Uri selectedImage = result.getData();
            try {
                cropView.setImageBitmap(galleryBitmap);
                String[] filePath = {MediaStore.Images.Media.DATA};

                Cursor c = getContentResolver().query(selectedImage,filePath, null, null, null);
                c.moveToFirst();

                int columnIndex = c.getColumnIndex(filePath[0]);

                c.getString(columnIndex);

                c.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Request 10011 loads the returned data URI into the crop view, and 10012 loads the URI
        // that CropUtils extracts. A cancel for any request code closes the screen.
        if (reqCode == 10011 && resCode == RESULT_OK) {
            cropView.loadImage(result.getData(), cropCallback);
        } else if (reqCode == 10012 && resCode == RESULT_OK) {
            cropView.loadImage(CropUtils.getResultUri(this, result), cropCallback);
        } else if (resCode == RESULT_CANCELED) {
            finish();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Both callbacks are empty, so a finished or failed load changes nothing else on screen.
     */
    private final LoadCallback cropCallback = new LoadCallback() {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onError(Throwable e) {
        }
    };

    private final View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.buttonDone) {
                // A new loading dialog is created on each Done tap and dismissed by SaveImageTask.
                progressDialog = AppUtils.createLoadingDialog(ImageActivity.this, "");
                final Animation myAnim = AnimationUtils.loadAnimation(ImageActivity.this, R.anim.button_anim);
                doneButton.startAnimation(myAnim);
                // onAnimationStart fires once the animation first draws, after this listener is
                // attached, so the dialog still appears.
                myAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        progressDialog.show();
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        try {
                            // The crop is taken on the UI thread; a failure here is printed, and
                            // no save task starts.
                            croppedBitmap = cropView.getCroppedBitmap();
                            new SaveImageTask().execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }
        }
    };

    // Returns a copy of the bitmap centred on a transparent canvas half again as large.
    public Bitmap addPadding(Bitmap bitmap) {
        // Example: a 400×300 crop gives a 600×450 canvas drawn at (100, 75). Odd sizes use integer
        // division, so 401×301 gives 601×451 at (100, 75).
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth() + bitmap.getWidth()/2,
                bitmap.getHeight() + bitmap.getHeight()/2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(bitmap, (canvas.getWidth() - bitmap.getWidth()) / 2, (canvas.getHeight() - bitmap.getHeight()) / 2, null);
        return output;
    }

    /**
     * Declared as an inner class so it can reach the activity's progressDialog, getString,
     * setResult and finish.
     */
    class SaveImageTask extends AsyncTask<Void, Void, Void> {
        private Bitmap bitmap;
        /**
         * Null after a failed write, which tells onPostExecute not to return a result.
         */
        public File savedFile;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {

            progressDialog.dismiss();
            // A failed write keeps the crop screen open, so no missing file is handed on.
            if (savedFile == null) {
                return;
            }

            Intent returnIntent = new Intent();
            returnIntent.putExtra("photo", savedFile.toString());
            setResult(RESULT_OK, returnIntent);
            finish();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Padding runs on the background thread and reads the static croppedBitmap set before
            // execute.
            bitmap = addPadding(croppedBitmap);
            final StringBuilder storage = new StringBuilder();
            storage.append(Environment.getExternalStorageDirectory())
                    .append(File.separator)
                    .append(getString(R.string.app_name))
                    .append(File.separator)
                    .append(AppUtils.defaultName);

            // The name is the current time in milliseconds, so two saves in the same millisecond
            // would write the same file.
            String fname = String.valueOf(System.currentTimeMillis());
            savedFile = new File(storage.toString(), fname + ".png");
            try {
                FileOutputStream out = new FileOutputStream(savedFile);
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing the reference makes onPostExecute keep the crop screen open.
                savedFile = null;
            }
            return null;
        }
    }
    /**
     * Counts a closed interstitial and restarts the shared cool-down timer.
     */
    static class ImageAdListener extends AdListener {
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
                SplashActivity.interstitialAd.setAdListener(new ImageAdListener());
            }
        }

    }
}
