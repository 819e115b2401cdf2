/*
 * Runs the photo-editing screen. A photo path from the launching intent is decoded with
 * downsampling, resized to fit the screen, centered on a transparent canvas sized to the measured
 * editing area, and handed to an EraserView along with a tinted restore preview and a snapshot of
 * the current frame. The screen switches between a main menu (frames, gallery, backgrounds, erase,
 * done) and an editor toolbar (erase, auto, restore, zoom), and each tab pairs an EraserView mode
 * with its own visible seek bars. Image setup waits for the first layout pass because centering
 * uses the measured canvas size, and most clicks are ignored until setupEditor has created the
 * EraserView. Saving captures the canvas container with its chosen background, writes it to the
 * creations folder and opens ShareActivity with a URI to the file.
 */
package com.mivotor.menfashionjacketphotosuit.erasing;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivotor.menfashionjacketphotosuit.AppUtils;
import com.mivotor.menfashionjacketphotosuit.AssetImageAdapter;
import com.mivotor.menfashionjacketphotosuit.EraserFrameAdapter;
import com.mivotor.menfashionjacketphotosuit.HelpActivity;
import com.mivotor.menfashionjacketphotosuit.ImageActivity;
import com.mivotor.menfashionjacketphotosuit.R;
import com.mivotor.menfashionjacketphotosuit.ShareActivity;
import com.mivotor.menfashionjacketphotosuit.SplashActivity;
import com.mivotor.menfashionjacketphotosuit.StartActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class EraserActivity2 extends Activity
    implements View.OnClickListener, AssetImageAdapter.AssetClickListener, EraserFrameAdapter.FrameSelectListener
{
    /**
     * Horizontal list of background assets from the bgs asset folder. The background menu button
     * toggles it, and the other menu buttons hide it.
     */
    private RecyclerView bgRecycler;
    /**
     * Created only in setupEditor, after the first layout and image preparation. Until then it is
     * null, and onClick ignores every button except btn_back.
     */
    private EraserView eraserView;
    /**
     * Undo and redo icons and their surrounding touch areas all start disabled in bindViews.
     * updateUndoRedoButton later toggles the icon views when EraserView reports changes.
     */
    private ImageView imgUndo;
    private ImageView imgRedo;
    private RelativeLayout layUndo;
    private RelativeLayout layRedo;
    private ImageView imgDone;
    private RelativeLayout layRadius;
    private RelativeLayout layUpButtons;
    private RelativeLayout layDown;
    private RelativeLayout seekRelative;
    private ImageView autoButton;
    private ImageView eraseButton;
    private ImageView restoreButton;
    private ImageView zoomButton;
    private ImageView backButton;
    private TextView txtUndo;
    private TextView txtRedo;
    private SeekBar thresholdSeekBar;
    private RelativeLayout mainRelative;
    /**
     * Public and static, so code outside this activity can reach the zoom tab container; it is
     * assigned in bindViews.
     */
    public static LinearLayout zoomLayout;
    private LinearLayout autoLayout;
    private LinearLayout eraseLayout;
    private LinearLayout restoreLayout;
    private LinearLayout offsetRow;
    private TableRow undoRedoRow;
    private TableRow thresholdRow;
    private SeekBar offsetSeekBar;
    private SeekBar seekBar;
    /**
     * Mutable copy of the resized photo before centering. composeBitmap centers it again for both
     * the tinted preview and the restore shader, so it must be set before composeBitmap runs.
     */
    public static Bitmap srcImage;
    /**
     * Repeating shader over the centered, untinted photo, rebuilt each time composeBitmap runs. It
     * is public and static, so any class can read it after setup.
     */
    public static BitmapShader paintImage;
    /**
     * Decoded from the png_bg drawable inside the first-layout callback, just before prepareImage
     * is started.
     */
    public static Bitmap backgroundBitmap;
    /**
     * Drawing cache of canvasContainer, captured in saveAndShare's onPreExecute and then encoded
     * to disk by the worker.
     */
    public static Bitmap resultBitmap;
    /**
     * Size of the photo after resizing but before it is placed on the canvas-sized bitmap, so both
     * values can be smaller than canvasWidth and canvasHeight.
     */
    public static int bitmapWidth;
    public static int bitmapHeight;
    /**
     * Set by selectTab: 1 while the zoom tab is selected, 0 for erase, auto and restore.
     */
    public static int toolMode;
    /**
     * Second offset bar that shares the offset listener with offsetSeekBar. selectTab moves it to
     * 250 for erase and to 150 for auto.
     */
    private SeekBar offsetSeekbar2;
    /**
     * A single reference reused by image preparation, saving and the toolbar undo and redo
     * buttons. Each of these replaces it with a new loading dialog, so only the most recent one
     * can be reached through this field.
     */
    private Dialog progressDialog;
    /**
     * Full display size in pixels, read from DisplayMetrics in onCreate. screenWidth bounds the
     * resized photo width; screenHeight sets maxHeight and the default brush offset.
     */
    private int screenWidth;
    private int screenHeight;
    private TextView radiusTitle;
    /**
     * Editor on the default shared preferences, created in onCreate. It stores the outline
     * checkbox state and the width and height of the saved image.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * VecDrawView added over the editing area in setupEditor and passed to the EraserView through
     * setShaderView.
     */
    private VecDrawView overlayView;
    /**
     * Tinted copy of the photo placed beneath the EraserView; selectTab shows it only for the
     * restore tab. It is created in setupEditor, so selectTab must not run before that.
     */
    private ImageView restorePreview;
    private boolean imageLoadError;
    private ImageButton btnHelp;
    private RecyclerView recyclerview;
    private Animation slideUpAnimation;
    private Animation slideDownAnimation;
    private RelativeLayout galleryBtnLayout;
    private RelativeLayout framesBtnLayout;
    private RelativeLayout backgroundBtnLayout;
    private RelativeLayout mainEraseBtnLayout;
    private RelativeLayout mainDoneBtnLayout;
    /**
     * Editor tabs by index: 0 erase, 1 auto, 2 restore, 3 zoom. tabTexts, tabIcons,
     * selectedIconIds and unselectedIconIds use the same order, and selectTab depends on that.
     */
    private View[] tabLayouts;
    private View[] tabTexts;
    private View[] tabIcons;
    int[] selectedIconIds;
    int[] unselectedIconIds;
    /**
     * Editor header and footer. When both are visible the editor toolbar is up, which is the
     * condition onBackPressed tests. The menu pair is the main-menu header and footer and is shown
     * whenever these are hidden.
     */
    public static RelativeLayout editorHeader;
    public static RelativeLayout editorFooter;
    /**
     * Working photo. It is decoded in onCreate, replaced by the resized and then centered version
     * in prepareImage, handed to the EraserView and recycled at the end of setupEditor;
     * onActivityResult can load a new one.
     */
    private Bitmap currentBitmap = null;
    /**
     * Main-menu buttons by index: 0 frame, 1 gallery, 2 background, 3 erase, 4 done. menuLabels,
     * menuIconIds and menuSelectedIconIds follow the same order for selectMenuItem.
     */
    ImageView[] menuIcons = new ImageView[5];
    TextView[] menuLabels = new TextView[5];
    int[] menuIconIds;
    int[] menuSelectedIconIds;
    /**
     * ImageView that shows the chosen frame asset; captureFrame snapshots it for the EraserView.
     */
    private ImageView frameView;
    private RelativeLayout menuHeader;
    private RelativeLayout menuFooter;

    /**
     * Fills the parallel icon tables. Each row must match the index order of the view arrays
     * filled in bindViews and onCreate, or selectTab and selectMenuItem will show the wrong icon
     * for a button.
     */
    public EraserActivity2() {
        this.tabLayouts = new View[4];
        this.tabTexts = new View[4];
        this.tabIcons = new View[4];
        this.selectedIconIds = new int[] {
                R.drawable.icc_eraser1,
                R.drawable.icc_auto1,
                R.drawable.icc_repair1,
                R.drawable.icc_zoom1
        };
        this.unselectedIconIds = new int[] {
                R.drawable.icc_eraser2,
                R.drawable.icc_auto2,
                R.drawable.icc_repair2,
                R.drawable.icc_zoom2
        };
        this.menuIconIds = new int[] {
                R.drawable.ic_frame,
                R.drawable.ic_gallery,
                R.drawable.ic_bg1,
                R.drawable.ic_eraser,
                R.drawable.ic_right_7
        };
        this.menuSelectedIconIds = new int[] {
                R.drawable.ic_frame2,
                R.drawable.ic_gallery2,
                R.drawable.ic_bg2,
                R.drawable.ic_eraser2,
                R.drawable.ic_right_7_2
        };
    }

    /**
     * Decodes a file in two passes, so large photos are downsampled during decoding instead of
     * being loaded at full size. The first pass reads only outWidth and outHeight, and
     * calculateSampleSize compares the longer side with AppUtils.screenHeight. Returns null if
     * decoding fails or throws.
     */
    private Bitmap loadBitmap(String fileName) {
        Bitmap bm = null;
        BitmapFactory.Options opts = null;

        try {
            opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, no pixels are allocated; this call only fills opts with
            // the image dimensions.
            BitmapFactory.decodeFile(fileName, opts);
            // Example: a 4000 by 3000 file on a 1920-pixel-high screen gives round(4000 / 1920) =
            // 2, so the second pass yields about 2000 by 1500.
            opts.inSampleSize = this.calculateSampleSize(opts, AppUtils.screenHeight);
            opts.inJustDecodeBounds = false;
            bm = BitmapFactory.decodeFile(fileName, opts);
        } catch (Exception e) {
            System.out.println("LL.." + e);
        }

        return bm;
    }

    /**
     * Enables and rebuilds the frame view's drawing cache and returns that cache bitmap, which
     * shows whatever frame drawable frameView currently holds.
     */
    private Bitmap captureFrame() {
        this.frameView.setDrawingCacheEnabled(true);
        this.frameView.buildDrawingCache();
        return this.frameView.getDrawingCache();
    }

    /**
     * Resizes and centers currentBitmap, then builds the editor. doInBackground only posts the
     * bitmap work to the UI thread through runOnUiThread, and onPostExecute calls setupEditor and
     * leaves the editor in zoom mode. canvasWidth and canvasHeight must already be measured, which
     * is why onCreate starts this from a layout listener.
     */
    private void prepareImage(final Uri imageUri) {
        (new AsyncTask<Void, Void, Void>() {
            // True when the photo is wider than screenWidth or taller than maxHeight.
            boolean isResized;
            // Holds the last error caught while preparing the image.
            Throwable err;

            @Override
            protected Void doInBackground(Void... params) {
                EraserActivity2.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Example: with screenWidth 1080 and maxHeight 1700, a 2000 by 1500
                            // photo sets isResized because its width is over 1080.
                            if (currentBitmap.getWidth() > EraserActivity2.this.screenWidth || currentBitmap.getHeight() > EraserActivity2.this.maxHeight) {
                                isResized = true;
                            }

                            // Resizes when either side is too large, or when both sides are below
                            // the bounds. A photo whose width equals screenWidth while its height
                            // is below maxHeight matches neither case and keeps its size. Example:
                            // 800 by 600 within 1080 by 1700 is resized; 1080 by 600 is not.
                            if (currentBitmap.getWidth() > EraserActivity2.this.screenWidth
                                || currentBitmap.getHeight() > EraserActivity2.this.maxHeight
                                || currentBitmap.getWidth() < EraserActivity2.this.screenWidth
                                && currentBitmap.getHeight() < EraserActivity2.this.maxHeight) {

                                currentBitmap = BitmapUtils.resizeBitmap(
                                        currentBitmap,
                                        EraserActivity2.this.screenWidth,
                                        EraserActivity2.this.maxHeight
                                );

                                System.out.println("sdvjhsdvd         22222     " + currentBitmap);
                            }

                            // A null result from BitmapUtils.resizeBitmap marks the load as failed
                            // and skips centering.
                            if (currentBitmap == null) {
                                imageLoadError = true;
                            } else if (currentBitmap != null) {
                                // srcImage keeps a mutable copy of the resized photo before
                                // centering; composeBitmap centers it again for the preview and
                                // the restore shader.
                                srcImage = currentBitmap.copy(currentBitmap.getConfig(), true);
                                bitmapWidth = currentBitmap.getWidth();
                                bitmapHeight = currentBitmap.getHeight();

                                // A fully transparent bitmap the size of the editing area, so the
                                // photo sits in the middle with clear margins around it.
                                Bitmap centeredBitmap = Bitmap.createBitmap(
                                        canvasWidth,
                                        canvasHeight,
                                        currentBitmap.getConfig()
                                );

                                Canvas canvas = new Canvas(centeredBitmap);

                                canvas.drawColor(0x00000000);

                                // The horizontal offset uses canvasWidth and the vertical offset
                                // uses canvasParent's current height. Example: a 1000 by 1400
                                // photo in a 1080 by 1600 area is drawn at (40, 100).
                                canvas.drawBitmap(
                                        currentBitmap,
                                        (canvasWidth - currentBitmap.getWidth()) / 2,
                                        (canvasParent.getHeight() - currentBitmap.getHeight()) / 2,
                                        null
                                );

                                // From here on currentBitmap is canvas-sized, and setupEditor
                                // passes this centered version to the EraserView.
                                currentBitmap = centeredBitmap;

                                System.out.println("sdvjhsdvd         333333      " + currentBitmap);
                            }

                            Thread.sleep(100L);
                        } catch (OutOfMemoryError e) {
                            err = e;
                            e.printStackTrace();
                            imageLoadError = true;
                        } catch (Exception e) {
                            err = e;
                            e.printStackTrace();
                            imageLoadError = true;
                        }
                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                super.onPostExecute(v);
                // onPostExecute runs on the UI thread, so it can dismiss the dialog created in
                // onPreExecute and build views.
                progressDialog.dismiss();
                // Without a decoded photo there is nothing to edit, so the screen closes.
                if (imageLoadError) {
                    finish();
                    return;
                }
                // setupEditor selects the erase tab, and the lines after it switch to zoom mode.
                // The editor therefore opens with drawing disabled and touches handled by a
                // ZoomTouchListener on mainRelative.
                setupEditor();
                eraserView.setDrawingEnabled(false);
                final ZoomTouchListener zoomListener = new ZoomTouchListener();
                mainRelative.setOnTouchListener(zoomListener);
                EraserActivity2.this.selectTab(R.id.zoom_btn_lay);
                eraserView.setMODE(EraserView.MODE_NONE);
                eraserView.invalidate();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The loading dialog is kept in the shared progressDialog field so onPostExecute
                // can dismiss it.
                progressDialog = AppUtils.createLoadingDialog(EraserActivity2.this,"");
            }
        }).execute(new Void[0]);
    }

    /**
     * Looks up the editor toolbar views and routes their clicks to onClick; undo and redo start
     * disabled. The three seek bar listeners check eraserView for null because they can fire
     * before setupEditor creates it.
     */
    private void bindViews() {
        this.seekRelative = findViewById(R.id.rel_seek_container);
        this.autoLayout = findViewById(R.id.auto_btn_rel);
        this.eraseLayout = findViewById(R.id.erase_btn_rel);
        this.restoreLayout = findViewById(R.id.restore_btn_rel);
        zoomLayout = findViewById(R.id.zoom_btn_rel);
        TextView txtDesc = findViewById(R.id.txt_desc);
        this.mainRelative = findViewById(R.id.main_rel);
        this.thresholdRow = findViewById(R.id.lay_threshold_seek);
        this.undoRedoRow = findViewById(R.id.erse_und_red);
        this.offsetRow = findViewById(R.id.lay_offset_seek);
        this.imgUndo = findViewById(R.id.btn_undo);
        this.imgRedo = findViewById(R.id.btn_redo);
        this.layUndo = findViewById(R.id.lay_undo);
        this.layRedo = findViewById(R.id.lay_redo);
        this.imgDone = findViewById(R.id.done);
        this.imgDone.setOnClickListener(this);
        this.layRadius = findViewById(R.id.radius_lay);
        this.layUpButtons = findViewById(R.id.rel_up_btns);
        this.layDown = findViewById(R.id.rel_down);
        this.autoButton = findViewById(R.id.auto_btn);
        this.eraseButton = findViewById(R.id.erase_btn);
        this.restoreButton = findViewById(R.id.restore_btn);
        this.zoomButton = findViewById(R.id.zoom_btn);
        this.backButton = findViewById(R.id.btn_back);
        ImageView tbgImg = findViewById(R.id.tbg_img);
        this.txtUndo = findViewById(R.id.txt_undo);
        this.txtRedo = findViewById(R.id.txt_redo);
        this.layDown.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.imgUndo.setOnClickListener(this);
        this.imgRedo.setOnClickListener(this);
        this.layRedo.setOnClickListener(this);
        this.layUndo.setOnClickListener(this);
        this.imgUndo.setEnabled(false);
        this.imgRedo.setEnabled(false);
        this.layRedo.setEnabled(false);
        this.layUndo.setEnabled(false);
        this.eraseButton.setOnClickListener(this);
        this.eraseLayout.setOnClickListener(this);
        zoomLayout.setOnClickListener(this);
        this.restoreLayout.setOnClickListener(this);
        this.autoButton.setOnClickListener(this);
        this.autoLayout.setOnClickListener(this);
        this.restoreButton.setOnClickListener(this);
        this.zoomButton.setOnClickListener(this);
        // These indexes must stay 0 erase, 1 auto, 2 restore, 3 zoom to match selectedIconIds and
        // unselectedIconIds.
        this.tabLayouts[1] = this.findViewById(R.id.auto_btn_lay);
        this.tabLayouts[0] = this.findViewById(R.id.erase_btn_lay);
        this.tabLayouts[2] = this.findViewById(R.id.restore_btn_lay);
        this.tabLayouts[3] = this.findViewById(R.id.zoom_btn_lay);
        this.tabTexts[1] = this.findViewById(R.id.auto_btn_txt);
        this.tabTexts[0] = this.findViewById(R.id.erase_btn_txt);
        this.tabTexts[2] = this.findViewById(R.id.restore_btn_txt);
        this.tabTexts[3] = this.findViewById(R.id.zoom_btn_txt);
        this.tabIcons[1] = this.findViewById(R.id.auto_btn);
        this.tabIcons[0] = this.findViewById(R.id.erase_btn);
        this.tabIcons[2] = this.findViewById(R.id.restore_btn);
        this.tabIcons[3] = this.findViewById(R.id.zoom_btn);
        this.offsetSeekBar = this.findViewById(R.id.offset_seekbar);
        this.offsetSeekbar2 = this.findViewById(R.id.offset_seekbar1);
        // eraserView is still null at this point, so this starting value does not reach the view.
        // selectTab sets the bar again for erase and auto.
        this.offsetSeekbar2.setProgress(250);
        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(EraserActivity2.this.eraserView != null) {
                    // Maps progress to a signed offset centered on 150: progress 150 gives 0, 250
                    // gives 100, and 0 gives -150.
                    EraserActivity2.this.eraserView.setOffset(progress - 150);
                    EraserActivity2.this.eraserView.invalidate();
                }
            }
        };
        this.offsetSeekBar.setOnSeekBarChangeListener(seekListener);
        this.offsetSeekbar2.setOnSeekBarChangeListener(seekListener);
        this.seekBar = this.findViewById(R.id.radius_seekbar);
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(EraserActivity2.this.eraserView != null) {
                    // Brush radius is progress plus 2, so the smallest radius is 2; progress 25
                    // gives 27.
                    EraserActivity2.this.eraserView.setRadius(progress + 2);
                    EraserActivity2.this.eraserView.invalidate();
                }
            }
        });
        this.thresholdSeekBar = this.findViewById(R.id.threshold_seekbar);
        this.thresholdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The threshold is applied only when a touch on the bar ends, as progress plus 10.
                // Programmatic setProgress calls never reach the view because onProgressChanged
                // does nothing.
                if(EraserActivity2.this.eraserView != null) {
                    EraserActivity2.this.eraserView.setThreshold(seekBar.getProgress() + 10);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
    }

    /**
     * Acts only when SplashActivity holds an interstitialAd and either adTimerFinished is set or
     * no interstitial has been counted yet. It then shows the ad and passes it a new
     * InterstitialAdListener.
     */
    private void showInterstitialAd() {
        if(SplashActivity.interstitialAd != null && (SplashActivity.adTimerFinished || SplashActivity.interstitialShownCount == 0)) {
            System.out.println("qqqqqqqqqqqqq    333333333     ");
            SplashActivity.interstitialAd.show();
            SplashActivity.interstitialAd.setAdListener(new InterstitialAdListener());
        }

    }

    /**
     * Captures the edited canvas, writes it to the app's creations folder and opens ShareActivity
     * with a URI to the file, then finishes this activity. The capture happens in onPreExecute on
     * the UI thread because it reads a view's drawing cache; the file is written in
     * doInBackground.
     */
    private void saveAndShare() {
        progressDialog =  AppUtils.createLoadingDialog(this,"");
        progressDialog.show();
        System.out.println("dcsjvs   ########  "+resultBitmap);
        (new AsyncTask<Void, Void, Void>() {
            public File outputFile;

            @Override
            protected Void doInBackground(Void... params) {
                System.out.println("dcsjvs    222222222      "+resultBitmap);

                System.out.println("dffdsfdfdd    22222  "+resultBitmap.getWidth()+"-------"+resultBitmap.getHeight());
                // The target directory is external storage, then the app name, then the creations
                // folder, which onCreate creates through AppUtils.createDirectory. The file name
                // is the current time in milliseconds.
                String saveDir = Environment.getExternalStorageDirectory()
                        +File.separator+getString(R.string.app_name)+File.separator + AppUtils.creationsFolderName;
                String fileName = String.valueOf(System.currentTimeMillis()) +".png";
                outputFile = new File(saveDir, fileName);

                try {
                    // Records the saved width and height in the default shared preferences. Each
                    // commit writes synchronously, which runs off the UI thread here.
                    prefsEditor.putInt("width", resultBitmap.getWidth());
                    prefsEditor.commit();
                    prefsEditor.putInt("height", resultBitmap.getHeight());
                    prefsEditor.commit();
                    FileOutputStream out = new FileOutputStream(outputFile);
                    // Encodes resultBitmap as PNG; PNG is lossless, so the quality value 100 has
                    // no effect.
                    resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    System.out.println("vdsjvsd     "+resultBitmap.getWidth()+"-----"+resultBitmap.getHeight());
                    out.flush();
                    out.close();

                    // Asks the media scanner to index the new file; the completion listener
                    // ignores the result.
                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputFile.getAbsolutePath()}, null, new MediaScanListener());

                } catch (Exception e) {
                    // A failure while writing drops the file, so onPostExecute shares nothing and
                    // the editor stays open.
                    e.printStackTrace();
                    outputFile = null;
                }


                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                System.out.println("dcsjvs   333333333      "+"postexecute  ");
                if(progressDialog !=null)
                    progressDialog.dismiss();
                imgDone.clearAnimation();
                if (outputFile == null) {
                    return;
                }
                Intent shareIntent = new Intent(EraserActivity2.this, ShareActivity.class);

                Uri uri = null;
                // Above API 22 a FileProvider content URI with the authority packageName plus
                // .provider is used; older versions get a plain file URI.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    uri = FileProvider.getUriForFile(Objects.requireNonNull(getApplicationContext()),getPackageName() + ".provider",outputFile);

                }else{
                    uri = Uri.fromFile(outputFile);
                }
                // Grants read and write access on the URI to every activity that resolves the
                // ShareActivity intent, so the receiving screen can open the file.
                List resInfoList = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

                for (Object o : resInfoList) {
                    ResolveInfo resolveInfo = (ResolveInfo) o;
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // ShareActivity receives the URI as a string extra named uripath.
                shareIntent.putExtra("uripath", uri.toString());
                startActivity(shareIntent);
                overridePendingTransition(R.anim.go2, R.anim.go1);
                finish();

            }

            @Override
            protected void onPreExecute() {
                progressDialog.show();
                // Without a custom background the checkerboard is removed so the capture keeps its
                // transparent areas, and it is put back right after the capture.
                if(!hasCustomBackground) {
                    canvasContainer.setBackground(null);
                }
                canvasContainer.setDrawingCacheEnabled(true);
                canvasContainer.buildDrawingCache();
                // The drawing cache is built here, before doInBackground starts, so the worker
                // only has to encode an existing bitmap.
                resultBitmap = canvasContainer.getDrawingCache();

                if(!hasCustomBackground) {
                    canvasContainer.setBackgroundResource(R.drawable.png_bg);
                }
                super.onPreExecute();
            }
            class MediaScanListener implements
                    MediaScannerConnection.OnScanCompletedListener {

                @Override
                public void onScanCompleted(String path, Uri uri) {

                }
            }
        }).execute(new Void[0]);
    }

    /**
     * Creates the EraserView and its companion views, places them in mainRelative and sets the
     * default brush values. It needs currentBitmap centered and srcImage set by prepareImage, and
     * it recycles currentBitmap at the end, so it runs once per prepared image.
     */
    private void setupEditor() {
        this.eraserView = new EraserView(this);
        int offsetPx;
        this.eraserView.setBackgroundColor(Color.TRANSPARENT);
        this.restorePreview = new ImageView(this);

        // The frame is captured first so the EraserView starts with the frame that is currently
        // shown.
        this.eraserView.setSuit(captureFrame());
        this.eraserView.setImageBitmap(this.currentBitmap);

        // composeBitmap reads currentBitmap's config, so it must run before the recycle at the end
        // of this method.
        Bitmap highlight=composeBitmap(currentBitmap);

        this.restorePreview.setImageBitmap(highlight);
        System.out.println("cbvdhsvchd    1111111    "+highlight.getWidth()+"------"+highlight.getHeight());
        this.eraserView.setMODE(EraserView.MODE_ERASE);
        selectTab(R.id.erase_btn_lay);
        this.eraserView.setDrawingEnabled(true);
        this.mainRelative.setOnTouchListener(null);
        // If these calls change the bars, their listeners fire with eraserView already set, giving
        // offset 0 and radius 27. The explicit setRadius and setOffset below then override those
        // values. The threshold bar changes nothing here because it only applies when a touch
        // ends.
        this.offsetSeekBar.setProgress(150);
        this.seekBar.setProgress(25);
        this.thresholdSeekBar.setProgress(15);
        this.eraserView.setRadius(25);
        // The default offset is a fixed share of the screen height. Example: a 1920-pixel-high
        // screen gives 1920 / 22 = 87.27, cast to 87.
        offsetPx = (int)(this.screenHeight / 22.0F);
        System.out.println("vddvsjcd     " + offsetPx);
        this.eraserView.setOffset(offsetPx);
        RelativeLayout mainParent = this.findViewById(R.id.main_rel_parent);
        this.overlayView = new VecDrawView(this);
        // The overlay covers the whole parent.
        this.overlayView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mainParent.addView(this.overlayView);
        this.eraserView.setShaderView(this.overlayView);
        // Clears any earlier zoom scale and translation before the child views are replaced.
        this.mainRelative.setScaleX(1.0F);
        this.mainRelative.setScaleY(1.0F);
        this.mainRelative.setTranslationX(0.0F);
        this.mainRelative.setTranslationY(0.0F);
        // Order matters: restorePreview is added first so it lies beneath the EraserView.
        this.mainRelative.removeAllViews();
        this.mainRelative.addView(this.restorePreview);
        this.mainRelative.addView(this.eraserView);
        this.eraserView.invalidate();
        this.restorePreview.setVisibility(View.GONE);
        this.eraserView.setUndoRedoListener(new EraserView.UndoRedoListener() {
            @Override
            public void onRedoChanged(boolean enabled, int count) {
                if(enabled) {
                    EraserActivity2.this.updateUndoRedoButton(EraserActivity2.this.txtRedo, count, EraserActivity2.this.imgRedo, R.drawable.icc_redo1, enabled);
                } else {
                    EraserActivity2.this.updateUndoRedoButton(EraserActivity2.this.txtRedo, count, EraserActivity2.this.imgRedo, R.drawable.icc_redo2, enabled);
                }

            }

            @Override
            public void onUndoChanged(boolean enabled, int count) {
                System.out.println("vgvcgsa     undo  " + enabled +"----num--"+count);
                if(enabled) {
                    EraserActivity2.this.updateUndoRedoButton(EraserActivity2.this.txtUndo, count, EraserActivity2.this.imgUndo, R.drawable.icc_undo1, enabled);
                } else {
                    EraserActivity2.this.updateUndoRedoButton(EraserActivity2.this.txtUndo, count, EraserActivity2.this.imgUndo, R.drawable.icc_undo2, enabled);
                }

            }
        });
        // Recycled only after composeBitmap has read its config and the EraserView and preview
        // were given their bitmaps.
        this.currentBitmap.recycle();
        this.eraserView.setActionListener(new EraserView.EraserActionListener() {
            @Override
            public void onActionEnded(final int action) {
                EraserActivity2.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onActionStarted(final int action) {
                EraserActivity2.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A stroke and an auto erase both reveal the seek bar panel; any other
                        // action leaves it unchanged.
                        if(action == EraserView.ACTION_STROKE) {
                            EraserActivity2.this.seekRelative.setVisibility(View.VISIBLE);
                        }

                        if(action == EraserView.ACTION_AUTO) {
                            EraserActivity2.this.seekRelative.setVisibility(View.VISIBLE);
                        }

                    }
                });
            }
        });
    }

    /**
     * Both branches return early when the up-button bar is already in the requested state. The
     * hide branch starts slideDownAnimation with a listener that sets the bar to GONE when that
     * animation ends.
     */
    private void animateUpButtons(boolean show) {
        if(show) {
            if(this.layUpButtons.getVisibility() == View.VISIBLE) {
                return;
            }

            this.layUpButtons.setVisibility(View.VISIBLE);
            this.slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
        } else {
            if(this.layUpButtons.getVisibility() != View.VISIBLE) {
                return;
            }

            this.slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    EraserActivity2.this.layUpButtons.setVisibility(View.GONE);
                }
            });
            this.layUpButtons.startAnimation(this.slideDownAnimation);
        }

    }

    /**
     * Returns round(longer side / maxDimension). Example: 3000 by 4000 with maxDimension 1920
     * gives 2.08, which rounds to 2. Images under half the limit round to 0, which BitmapFactory
     * treats as 1, so they decode at full size. Results that are not a power of two are rounded
     * down to one by the decoder.
     */
    private int calculateSampleSize(BitmapFactory.Options options, int maxDimension) {
        int height = options.outHeight;
        int width = options.outWidth;
        int largestSide = width >= height ? width : height;
        float ratio = (float)largestSide / (float)maxDimension;
        int sampleSize = Math.round(ratio);
        return sampleSize;
    }

    /**
     * Swaps the editor header and footer for the main-menu pair and returns the canvas to zoom
     * mode with drawing off, the same state prepareImage leaves after setup.
     */
    private void returnToMainMenu() {
        this.menuHeader.setVisibility(View.VISIBLE);
        this.menuFooter.setVisibility(View.VISIBLE);
        editorHeader.setVisibility(View.INVISIBLE);
        editorFooter.setVisibility(View.INVISIBLE);
        this.eraserView.setDrawingEnabled(false);
        final ZoomTouchListener zoomListener = new ZoomTouchListener();
        mainRelative.setOnTouchListener(zoomListener);
        this.selectTab(R.id.zoom_btn_lay);
        this.eraserView.setMODE(EraserView.MODE_NONE);
        this.eraserView.invalidate();
    }

    /**
     * Uses the same two-pass downsampled decode as loadBitmap, but opens the content URI twice
     * because the first decode consumes its stream. Returns null on failure.
     */
    private Bitmap loadBitmapFromUri(Uri uri) {
        Bitmap bitmap = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = this.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = this.calculateSampleSize(options, AppUtils.screenHeight);
            options.inJustDecodeBounds = false;
            in = this.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (Exception e) {
            System.out.println("LL.." + e);
        }

        return bitmap;
    }
    /**
     * Brush size from the size seek bar, shared statically; SizeSeekListener never sets it below
     * 3. It starts at 5 and stays there until the user moves the bar, because the initial
     * setProgress runs before the listener is attached.
     */
    public static int sizeValue = 5;
    /**
     * Mirrors the outline checkbox, which onCreate checks at startup.
     */
    public static boolean checkBoxChecked = false;

    /** Builds the yellow-tinted preview of the source image and sets up the shader used for restoring. */
    public Bitmap composeBitmap(Bitmap input) {

        // Draws srcImage centered on a canvas-sized bitmap, then a yellow rectangle at alpha 80
        // out of 255 over exactly the photo's bounds, so only the photo area is tinted.
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.yellow));
        paint.setAlpha(80);
        int width = canvasWidth;
        int height = canvasHeight;
        System.out.println("cbvdhsvchd    3333333333    "+width+"------"+height);
        Bitmap highlightBitmap = Bitmap.createBitmap(width, height, input.getConfig());
        Canvas c = new Canvas(highlightBitmap);
        c.drawColor(0x00000000);
        // Example: a 1080-wide canvas with a 1000-wide srcImage gives left 40. The rectangle's
        // right edge is canvasParent's width minus 40, which is 1040 when the parent is 1080 wide.
        int left=(width-srcImage.getWidth())/2;
        int top=(canvasParent.getHeight()-srcImage.getHeight())/2;
        c.drawBitmap(srcImage, left, top, null);
        System.out.println("cbvdhsvchd    4444444    "+width+"------"+height);
        c.drawRect(left,top,canvasParent.getWidth()-(width-srcImage.getWidth())/2,canvasParent.getHeight()-(canvasParent.getHeight()-srcImage.getHeight())/2,paint);
        // Second bitmap with the same centered photo and no tint. It takes currentBitmap's config,
        // so currentBitmap must not be recycled yet.
        Bitmap shaderBitmap= Bitmap.createBitmap(width, height, currentBitmap.getConfig());

        Canvas shaderCanvas= new Canvas(shaderBitmap);
        shaderCanvas.drawColor(0x00000000);
        shaderCanvas.drawBitmap(srcImage, left, top, null);
        // Repeats on both axes. Because the shader bitmap is canvas-sized, sampling at canvas
        // coordinates returns the matching photo pixel.
        paintImage = new BitmapShader(
                BitmapUtils.resizeBitmap(shaderBitmap,width, height ),
                Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT
        );

        return BitmapUtils.resizeBitmap(highlightBitmap,width,height );

    }

    /**
     * Posts the update to the UI thread, so it can be called from any thread. It sets the icon
     * resource, enables or disables the icon, shows the count, and colors the count black when
     * enabled or with the selctd color otherwise.
     */
    public void updateUndoRedoButton(final TextView countText, final int count, final ImageView icon, final int iconId, final boolean enabled) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                icon.setImageResource(iconId);
                icon.setEnabled(enabled);
                countText.setText(String.valueOf(count));

                if(enabled) {
                    countText.setTextColor(EraserActivity2.this.getResources().getColor(R.color.black));
                } else {
                    countText.setTextColor(EraserActivity2.this.getResources().getColor(R.color.selctd));
                }

            }
        });
    }

    /**
     * Highlights one of the four editor tabs and shows the controls that tab uses. tabId is
     * compared with the tabLayouts ids, so it must be a _btn_lay id; an icon id highlights
     * nothing. It uses restorePreview and eraserView, so it must not run before setupEditor.
     */
    public void selectTab(int tabId) {
        for(int i = 0; i < this.tabLayouts.length; ++i) {
            if(this.tabLayouts[i].getId() == tabId) {
                ((ImageView)this.tabIcons[i]).setImageResource(this.selectedIconIds[i]);
                ((TextView)this.tabTexts[i]).setTextColor(this.getResources().getColor(R.color.black));
            } else {
                ((ImageView)this.tabIcons[i]).setImageResource(this.unselectedIconIds[i]);
                ((TextView)this.tabTexts[i]).setTextColor(this.getResources().getColor(R.color.white));
            }
        }

        // Erase shows the brush size and offset rows plus undo and redo. The second offset bar
        // jumps to 250, which is an offset of 100.
        if(tabId == R.id.erase_btn_lay) {
            this.offsetSeekbar2.setProgress(250);
            this.layRadius.setVisibility(View.VISIBLE);
            this.radiusTitle.setText("Brush Size");
            toolMode = 0;
            this.offsetRow.setVisibility(View.VISIBLE);
            this.undoRedoRow.setVisibility(View.VISIBLE);
            this.thresholdRow.setVisibility(View.GONE);
        }

        // Auto shows the threshold row instead of the brush row and hides undo and redo. Progress
        // 150 resets the offset to 0.
        if(tabId == R.id.auto_btn_lay) {
            this.layRadius.setVisibility(View.GONE);
            this.offsetSeekbar2.setProgress(150);
            toolMode = 0;
            this.offsetRow.setVisibility(View.VISIBLE);
            this.undoRedoRow.setVisibility(View.GONE);
            this.thresholdRow.setVisibility(View.VISIBLE);
        }

        if(tabId == R.id.restore_btn_lay) {
            this.layRadius.setVisibility(View.VISIBLE);
            this.radiusTitle.setText("Brush Size");
            toolMode = 0;
            this.offsetRow.setVisibility(View.VISIBLE);
            this.thresholdRow.setVisibility(View.GONE);
            this.undoRedoRow.setVisibility(View.VISIBLE);
        }

        // Zoom also clears EraserView.brushOutlineEnabled and hides the brush row.
        if(tabId == R.id.zoom_btn_lay) {
            toolMode = 1;
            EraserView.brushOutlineEnabled = false;
            this.layRadius.setVisibility(View.GONE);
            this.offsetRow.setVisibility(View.VISIBLE);
            this.thresholdRow.setVisibility(View.GONE);
            this.undoRedoRow.setVisibility(View.VISIBLE);
        }

        if(tabId == R.id.restore_btn_lay) {
            this.restorePreview.setVisibility(View.VISIBLE);
        } else {
            this.restorePreview.setVisibility(View.GONE);
        }

        // For every tab except zoom, passes mainRelative's current horizontal scale to the
        // EraserView.
        if(tabId != R.id.zoom_btn_lay) {
            this.eraserView.setZoomScale(this.mainRelative.getScaleX());
            EraserView.brushOutlineEnabled = checkBoxChecked;
        }

    }

    /**
     * Compares menuId with the icon views' ids, so callers pass button ids such as R.id.bg_btn,
     * not layout ids. The matching index gets its selected icon and a black label; the others
     * revert to their normal icon and white label.
     */
    public void selectMenuItem(int menuId) {
        for(int i = 0; i < this.menuIcons.length; ++i) {
            if(this.menuIcons[i].getId() == menuId) {
                this.menuIcons[i].setImageResource(this.menuSelectedIconIds[i]);
                this.menuLabels[i].setTextColor(this.getResources().getColor(R.color.black));
            } else {
                this.menuIcons[i].setImageResource(this.menuIconIds[i]);
                this.menuLabels[i].setTextColor(this.getResources().getColor(R.color.white));
            }
        }

    }

    public void dummy(View view) {
    }

    /**
     * Handles three request codes. 224 with RESULT_OK passes the result back and closes. 100
     * is the gallery pick: it decodes the chosen image into AppUtils.selectedBitmap and opens
     * ImageActivity with request 201. 201 loads the file path returned in the photo extra into the
     * EraserView.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && requestCode == 224) {
            this.setResult(RESULT_OK);
            this.finish();
        } else if(requestCode == StartActivity.PICK_IMAGE && resultCode == RESULT_OK) {
            if(data != null && data.getData() != null) {
                System.out.println("qqqqqqqqqqqqqqqqqqqqqqqqqqq    aaaaaaaaaaa ");
                System.out.println("qqqqqqqqqqqqqqqqqqqqqqqqqqq     ");

                try {
                    // The decoded picture is passed to ImageActivity through the static
                    // AppUtils.selectedBitmap rather than as an extra.
                    AppUtils.selectedBitmap = this.loadBitmapFromUri(data.getData());
                    if (AppUtils.selectedBitmap == null) {
                        return;
                    }
                    Intent intent = new Intent(this, ImageActivity.class);
                    intent.putExtra("datafrom", "startgallery");
                    this.startActivityForResult(intent, StartActivity.CROP_IMAGE);
                    this.overridePendingTransition(R.anim.go2, R.anim.go1);
                } catch (Exception e) {
                    System.out.println("qqqqqqqqqqqqqqqqqqqqqqqqqqq     222222222222222     " + e);
                    e.printStackTrace();
                }
            }
        } else if(requestCode == StartActivity.CROP_IMAGE && resultCode == RESULT_OK) {
            // The photo extra is a file path decoded by loadBitmap; a null path leaves the current
            // image in place.
            String str = data.getStringExtra("photo");
            if(str != null) {
                this.currentBitmap = this.loadBitmap(str);
                this.prepareImage(null);
            }

            System.out.println("bcdhsvcdsds       " + str);
        }

    }

    /**
     * With the editor header and footer both visible, back returns to the main menu instead of
     * closing the screen.
     */
    @Override
    public void onBackPressed() {
        if(editorHeader.getVisibility() == View.VISIBLE && editorFooter.getVisibility() == View.VISIBLE) {
            this.returnToMainMenu();
        } else {
            this.finish();
        }

    }

    /**
     * All buttons registered with this listener come here. Until setupEditor creates eraserView,
     * only btn_back passes the guard, so taps while the image is loading are ignored.
     */
    @Override
    public void onClick(View v) {
        if(this.eraserView != null || v.getId() == R.id.btn_back) {
            switch(v.getId()) {
                // Each tool case selects its tab, enables drawing, removes the zoom listener so
                // touches reach the EraserView, and sets the matching mode. Zoom does the
                // reverse with MODE_NONE.
                case R.id.auto_btn:
                case R.id.auto_btn_rel:
                    this.selectTab(R.id.auto_btn_lay);
                    this.eraserView.setDrawingEnabled(true);
                    this.mainRelative.setOnTouchListener(null);
                    this.eraserView.setMODE(EraserView.MODE_AUTO);
                    this.eraserView.invalidate();
                    return;
                // Toggles the background list and hides the frame list if that list is showing.
                case R.id.bg_btn_lay:
                    this.selectMenuItem(R.id.bg_btn);
                    if(this.bgRecycler.getVisibility() != View.VISIBLE) {
                        this.bgRecycler.setVisibility(View.VISIBLE);
                    } else {
                        this.bgRecycler.setVisibility(View.GONE);
                    }

                    if(this.recyclerview.getVisibility() == View.VISIBLE) {
                        this.recyclerview.setVisibility(View.INVISIBLE);
                        return;
                    }
                    break;
                // Undo itself runs on the UI thread; the worker thread only waits 500 ms after
                // posting it.
                case R.id.lay_undo:
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                EraserActivity2.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        EraserActivity2.this.eraserView.undo();
                                    }
                                });
                                Thread.sleep(500L);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    })).start();
                    return;
                case R.id.lay_redo:
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                EraserActivity2.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        EraserActivity2.this.eraserView.redo();
                                    }
                                });
                                Thread.sleep(500L);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    })).start();
                    return;
                case R.id.rel_down:
                    this.animateUpButtons(false);
                    return;
                case R.id.erase_btn:
                case R.id.erase_btn_rel:
                    this.selectTab(R.id.erase_btn_lay);
                    this.eraserView.setDrawingEnabled(true);
                    this.mainRelative.setOnTouchListener(null);
                    this.eraserView.setMODE(EraserView.MODE_ERASE);
                    this.eraserView.invalidate();
                    return;
                case R.id.zoom_btn:
                case R.id.zoom_btn_rel:
                    this.eraserView.setDrawingEnabled(false);
                    final ZoomTouchListener zoomListener = new ZoomTouchListener();
                    mainRelative.setOnTouchListener(zoomListener);
                    this.selectTab(R.id.zoom_btn_lay);
                    this.eraserView.setMODE(EraserView.MODE_NONE);
                    this.eraserView.invalidate();
                    return;
                case R.id.btn_undo:
                    // Toolbar undo shows a loading dialog, posts undo to the UI thread, and
                    // dismisses the dialog from the worker after a 500 ms pause.
                    this.progressDialog = AppUtils.createLoadingDialog(this,"");
                    this.progressDialog.show();
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                EraserActivity2.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        EraserActivity2.this.eraserView.undo();
                                    }
                                });
                                Thread.sleep(500L);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            EraserActivity2.this.progressDialog.dismiss();
                        }
                    })).start();
                    return;
                case R.id.btn_redo:
                    this.progressDialog = AppUtils.createLoadingDialog(this,"");

                    this.progressDialog.show();
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                EraserActivity2.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        EraserActivity2.this.eraserView.redo();
                                    }
                                });
                                Thread.sleep(500L);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            EraserActivity2.this.progressDialog.dismiss();
                        }
                    })).start();
                    return;
                case R.id.restore_btn:
                case R.id.restore_btn_rel:
                    this.selectTab(R.id.restore_btn_lay);
                    this.eraserView.setDrawingEnabled(true);
                    this.mainRelative.setOnTouchListener(null);
                    this.eraserView.setMODE(EraserView.MODE_RESTORE);
                    this.eraserView.invalidate();
                    return;
                case R.id.btn_back:
                    this.returnToMainMenu();
                    return;
                case R.id.done:
                    this.returnToMainMenu();
                    return;
                // Hides the background list and toggles the frame list.
                case R.id.frames_btn_lay:
                    this.selectMenuItem(R.id.btn_frame);
                    if(this.bgRecycler.getVisibility() == View.VISIBLE) {
                        this.bgRecycler.setVisibility(View.INVISIBLE);
                    }

                    if(this.recyclerview.getVisibility() != View.VISIBLE) {
                        this.recyclerview.setVisibility(View.VISIBLE);
                    } else {
                        this.recyclerview.setVisibility(View.GONE);
                    }

                    return;
                case R.id.gallery_btn_lay:
                    if(this.bgRecycler.getVisibility() == View.VISIBLE) {
                        this.bgRecycler.setVisibility(View.INVISIBLE);
                    }

                    if(this.recyclerview.getVisibility() == View.VISIBLE) {
                        this.recyclerview.setVisibility(View.INVISIBLE);
                    }

                    this.selectMenuItem(R.id.gallery_btn);
                    Intent gIntent;
                    // Below API 19 this uses ACTION_GET_CONTENT; newer versions use
                    // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE. Both return through request
                    // code 100.
                    if(Build.VERSION.SDK_INT < 19) {
                        gIntent = new Intent();
                        gIntent.setAction("android.intent.action.GET_CONTENT");
                        gIntent.setType("image/*");
                        this.startActivityForResult(gIntent, StartActivity.PICK_IMAGE);
                    } else {
                        gIntent = new Intent("android.intent.action.OPEN_DOCUMENT");
                        gIntent.addCategory("android.intent.category.OPENABLE");
                        gIntent.setType("image/*");
                        this.startActivityForResult(gIntent, StartActivity.PICK_IMAGE);
                    }
                    return;
                case R.id.maindone_btn_lay:
                    if(this.recyclerview.getVisibility() == View.VISIBLE) {
                        this.recyclerview.setVisibility(View.INVISIBLE);
                    }

                    if(this.bgRecycler.getVisibility() == View.VISIBLE) {
                        this.bgRecycler.setVisibility(View.INVISIBLE);
                    }

                    this.selectMenuItem(R.id.maindone_btn);
                    // Closes both lists and starts the save and share flow.
                    this.saveAndShare();
                    return;
                case R.id.mainerase_btn_lay:
                    if(this.recyclerview.getVisibility() == View.VISIBLE) {
                        this.recyclerview.setVisibility(View.INVISIBLE);
                    }

                    if(this.bgRecycler.getVisibility() == View.VISIBLE) {
                        this.bgRecycler.setVisibility(View.INVISIBLE);
                    }

                    // Enters the editor in erase mode with drawing on, hides the main-menu bars
                    // and shows the editor header and footer, which is the state onBackPressed
                    // checks.
                    this.selectMenuItem(R.id.mainerase_btn);
                    this.eraserView.setMODE(EraserView.MODE_ERASE);
                    this.selectTab(R.id.erase_btn_lay);
                    this.eraserView.setDrawingEnabled(true);
                    this.mainRelative.setOnTouchListener(null);
                    this.menuHeader.setVisibility(View.INVISIBLE);
                    this.menuFooter.setVisibility(View.INVISIBLE);
                    editorHeader.setVisibility(View.VISIBLE);
                    editorFooter.setVisibility(View.VISIBLE);
                    return;
                default:
                    return;
            }
        }

    }

    /**
     * Sets up a full-screen layout, creates the storage folders, decodes the photo extra, binds
     * views and asset lists, and defers image preparation until the editing area has been
     * measured.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_eraser);
        this.slideUpAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_up);
        this.slideDownAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_down);

        AppUtils.folderPath = this.getString(R.string.app_name);
        // Creates the app folder in external storage and its default and creations subfolders;
        // saveAndShare writes into the creations folder.
        File internalFileDir = AppUtils.createDirectory(AppUtils.externalStorageDir, AppUtils.folderPath);
        AppUtils.createDirectory(internalFileDir, AppUtils.defaultName);
        AppUtils.createDirectory(internalFileDir, AppUtils.creationsFolderName);

        this.menuIcons[0] = this.findViewById(R.id.btn_frame);
        this.menuIcons[1] = this.findViewById(R.id.gallery_btn);
        this.menuIcons[2] = this.findViewById(R.id.bg_btn);
        this.menuIcons[3] = this.findViewById(R.id.mainerase_btn);
        this.menuIcons[4] = this.findViewById(R.id.maindone_btn);
        this.menuLabels[0] = this.findViewById(R.id.txt_frame);
        this.menuLabels[1] = this.findViewById(R.id.gallery_btn_txt);
        this.menuLabels[2] = this.findViewById(R.id.bg_btn_txt);
        this.menuLabels[3] = this.findViewById(R.id.mainerase_btn_txt);
        this.menuLabels[4] = this.findViewById(R.id.maindone_btn_txt);
        // Path of the photo to edit. Without it currentBitmap stays null.
        String str = this.getIntent().getStringExtra("photo");
        System.out.println("vdsjchvds    " + str);
        if(str != null) {
            this.currentBitmap = this.loadBitmap(str);
        }

        System.out.println("vdsjchvds   222222  " + this.currentBitmap);
        this.showInterstitialAd();
        this.framesBtnLayout = this.findViewById(R.id.frames_btn_lay);
        this.galleryBtnLayout = this.findViewById(R.id.gallery_btn_lay);
        this.backgroundBtnLayout = this.findViewById(R.id.bg_btn_lay);
        this.mainEraseBtnLayout = this.findViewById(R.id.mainerase_btn_lay);
        this.mainDoneBtnLayout = this.findViewById(R.id.maindone_btn_lay);
        this.backgroundBtnLayout.setOnClickListener(this);
        this.framesBtnLayout.setOnClickListener(this);
        this.galleryBtnLayout.setOnClickListener(this);
        this.mainEraseBtnLayout.setOnClickListener(this);
        this.mainDoneBtnLayout.setOnClickListener(this);
        // bindViews runs after the menu click listeners are set and before the lists, headers and
        // canvas views are looked up.
        this.bindViews();
        this.recyclerview = this.findViewById(R.id.recyclerview);
        this.bgRecycler = this.findViewById(R.id.recyclerview2);
        // A horizontal GridLayoutManager with one span gives a single scrolling row.
        GridLayoutManager frameLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        this.recyclerview.setLayoutManager(frameLayoutManager);
        ArrayList<String> framePaths = listAssetFiles(this, "frames");
        AssetImageAdapter adapter = new AssetImageAdapter(this, framePaths);
        this.recyclerview.setAdapter(adapter);
        GridLayoutManager backgroundLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        this.bgRecycler.setLayoutManager(backgroundLayoutManager);
        ArrayList<String> backgroundPaths = listAssetFiles(this, "bgs");
        EraserFrameAdapter frameSelectAdapter = new EraserFrameAdapter(this, backgroundPaths);
        this.bgRecycler.setAdapter(frameSelectAdapter);

        editorHeader = this.findViewById(R.id.header);
        this.menuHeader = this.findViewById(R.id.header2);
        editorFooter = this.findViewById(R.id.bottom_layout);
        this.menuFooter = this.findViewById(R.id.bottom_layout2);
        this.frameView = this.findViewById(R.id.frame_image);
        // Optional asset path of a starting frame; if it fails to load, the frame view keeps its
        // layout content.
        String framepath = this.getIntent().getStringExtra("path");
        if(framepath != null) {
            try {
                InputStream istr = this.getAssets().open(framepath);
                Drawable d = Drawable.createFromStream(istr, null);
                istr.close();
                this.frameView.setImageDrawable(d);
            } catch (Exception e) {
                ;
            }
        }

        // canvasParent is the measured editing area used for centering. canvasContainer is the
        // view captured when saving and the one whose background is changed.
        this.canvasParent = this.findViewById(R.id.main_rel_parent);
        this.canvasContainer= this.findViewById(R.id.main_rel_parent2);

        editorFooter.setVisibility(View.INVISIBLE);
        editorHeader.setVisibility(View.INVISIBLE);
        this.radiusTitle = this.findViewById(R.id.txt_radius);
        this.btnHelp = this.findViewById(R.id.help);
        this.btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EraserActivity2.this.getApplicationContext(), HelpActivity.class);
                EraserActivity2.this.startActivity(intent);
            }
        });
        this.getSharedPreferences(this.getString(R.string.app_name), MODE_PRIVATE);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        this.screenHeight = displaymetrics.heightPixels;
        this.screenWidth = displaymetrics.widthPixels;
        // Vertical bound for the resized photo: the screen height minus 120 dp converted to pixels
        // by BitmapUtils.dpToPx.
        this.maxHeight = this.screenHeight - BitmapUtils.dpToPx(this, 120);

        this.canvasParent = this.findViewById(R.id.main_rel_parent);
        // Waits for the first layout so canvasParent has a real size. The listener removes itself
        // so preparation starts only once, and the 10 ms post moves the work after the current
        // layout pass.
        this.canvasParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                EraserActivity2.this.canvasWidth = EraserActivity2.this.canvasParent.getMeasuredWidth();
                EraserActivity2.this.canvasHeight = EraserActivity2.this.canvasParent.getMeasuredHeight();
                System.out.println("chjvhjd        "+ EraserActivity2.this.canvasWidth+ "-----"+ EraserActivity2.this.canvasHeight);

                EraserActivity2.this.mainRelative.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EraserActivity2.backgroundBitmap = BitmapUtils.loadBitmapResource(
                                EraserActivity2.this,
                                R.drawable.png_bg
                        );
                        EraserActivity2.this.prepareImage(EraserActivity2.this.getIntent().getData());
                    }
                }, 10L);
                EraserActivity2.this.canvasParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // setProgress(20) runs before the listener is attached, so sizeValue keeps its initial
        // value of 5.
        sizeSeekBar = this.findViewById(R.id.seekbar);
        sizeSeekBar.setProgress(20);
        sizeSeekBar.setOnSeekBarChangeListener(new SizeSeekListener());

        checkbox = findViewById(R.id.check);
        // The box is checked before its listener is attached, so this starting state is not
        // written to preferences.
        checkbox.setChecked(true);
        checkBoxChecked=true;
        EraserView.brushOutlineEnabled=true;
        prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Each toggle updates the static flags read by the EraserView and stores the state
                // under the key checked with an asynchronous apply.
                checkBoxChecked = isChecked;
                EraserView.brushOutlineEnabled = isChecked;
                prefsEditor.putBoolean("checked", isChecked);
                prefsEditor.apply();
            }
        });
    }
    private CheckBox checkbox;
    private RelativeLayout canvasContainer;
    private SeekBar sizeSeekBar;
    /**
     * Measured size of canvasParent from the first layout, zero until then. prepareImage and
     * composeBitmap size their bitmaps from it, and a zero size would make Bitmap.createBitmap
     * throw.
     */
    int canvasWidth;
    int canvasHeight;
    RelativeLayout canvasParent;

    /**
     * Clamps small values up. Example: progress 4 becomes 3 and progress 5 stays 5, so sizes 3 and
     * 4 are never produced.
     */
    class SizeSeekListener implements SeekBar.OnSeekBarChangeListener
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            sizeValue = progress;
            if (sizeValue < 5)
                sizeValue = 3;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {

        }
    }


    /**
     * Recycles the working photo if it is still referenced. If the activity is not finishing, it
     * also dismisses any dialog the EraserView still shows.
     */
    @Override
    protected void onDestroy() {
        if(this.currentBitmap != null) {
            this.currentBitmap.recycle();
            this.currentBitmap = null;
        }

        if(!this.isFinishing() && this.eraserView != null) {
            ProgressDialog dialog = this.eraserView.progressDialog;
            if(dialog != null) {
                if(dialog.isShowing()) {
                    this.eraserView.progressDialog.dismiss();
                }
            }
        }

        super.onDestroy();
    }

    /**
     * Its onAdClosed override raises SplashActivity.interstitialShownCount and starts
     * SplashActivity.adTimer. Once the count is above zero, showInterstitialAd is gated only by
     * adTimerFinished.
     */
    static class InterstitialAdListener extends com.google.android.gms.ads.AdListener {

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

    /**
     * Position 0 restores the default checkerboard and clears hasCustomBackground. Any other
     * position sets an asset drawable as the container background and sets the flag, which
     * saveAndShare reads to keep that background in the capture. A failed load is ignored, but the
     * flag stays set.
     */
    @Override
    public void onFrameSelected(int position, String assetPath) {
        if(position == 0) {
            this.hasCustomBackground = false;
            this.canvasContainer.setBackgroundResource(R.drawable.png_bg);
        } else {
            this.hasCustomBackground = true;

            try {
                InputStream istr = this.getAssets().open(assetPath);
                Drawable d = Drawable.createFromStream(istr, null);
                istr.close();
                this.canvasContainer.setBackground(d);
            } catch (Exception e) {
                ;
            }
        }

    }

    /**
     * Loads a frame asset into the frame view, then captures it again and hands it to the
     * EraserView so the editor shows the new frame. Any exception is swallowed, including the case
     * where the editor has not been built yet.
     */
    @Override
    public void onAssetClick(String assetPath) {
        try {
            InputStream istr = this.getAssets().open(assetPath);
            Drawable d = Drawable.createFromStream(istr, null);
            istr.close();
            this.frameView.setImageDrawable(d);
            this.frameView.invalidate();
            this.eraserView.setSuit(this.captureFrame());
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Tells saveAndShare whether canvasContainer carries a chosen background that must stay in the
     * capture.
     */
    boolean hasCustomBackground = false;

    /**
     * Set in onCreate from the display height; prepareImage uses it as the height bound when
     * resizing.
     */
    private int maxHeight;

    /**
     * Returns asset-relative paths made of the folder, a separator and each entry name, in the
     * order AssetManager.list returns them. An IOException from listing leaves the list empty.
     */
    public ArrayList<String> listAssetFiles(Context context, String path) {
        ArrayList<String> pathList = new ArrayList<String>();
        try {

            // Get reference to AssetManager.
            AssetManager assetManager = getAssets();
            for (String file : assetManager.list(path)) {

                pathList.add(path + File.separator + file);
                System.out.println("pathList item   2222    "+ path + File.separator + file);
                Log.e("pathList item", path + File.separator + file);

            }
        } catch(IOException ex) {
            ex.printStackTrace();
        }
        return pathList;
    }
}
