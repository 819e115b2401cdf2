/*
 * Follows a picked photo from the home screen through the crop screen to the editor, and checks
 * that a failed save keeps the crop screen open. The first test writes a two-colour PNG and
 * answers StartActivity's picker with it. It then builds ImageActivity from the intent
 * StartActivity starts for a result, draws the crop view to check the fit, and drags the frame.
 * After Done it checks the saved file, and it passes the crop result back so that StartActivity
 * opens EraserActivity2. The fixed screen qualifier gives the views a known size, so the pixel
 * maths below can be worked out.
 */
package com.mivotor.menfashionjacketphotosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.mivotor.menfashionjacketphotosuit.crop.CropImageView;
import com.mivotor.menfashionjacketphotosuit.crop.CropImageViewTest;
import com.mivotor.menfashionjacketphotosuit.erasing.EraserActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ImageActivityTest {

    /**
     * Reads a pixel at float view coordinates; the casts truncate toward zero, so the probes land
     * in the pixel that contains the point.
     */
    private static int at(Bitmap b, float x, float y) {
        return b.getPixel((int) x, (int) y);
    }

    @Test
    public void pickedImageIsCroppedPaddedSavedAndOpensTheEditor() throws Exception {
        TestEnvironment.reset();
        // Granting the permissions before the tap sends it straight to the picker, with no request
        // round.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        // 300x200: the top-left quadrant red, the rest yellow.
        Bitmap source = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // With the red rectangle drawn next, red covers x 0 to 149 and y 0 to 99, and yellow
        // covers the rest.
        source.eraseColor(Color.YELLOW);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(source).drawRect(0, 0, 150, 100, red);
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowActivity startShadow = shadowOf(start);
        shadowOf(Looper.getMainLooper()).idle();
        // Tap the first frame of the grid; its bounce ends before the tap counts.
        RecyclerView grid = start.findViewById(R.id.recyclerview);
        // The tap lands on the same cell whose asset path is read next, so the editor's path extra
        // can be compared with it.
        TestEnvironment.tapItem(grid, 0);
        String frame = start.listAssetPaths(start, "frames").get(0);
        Intent picker = startShadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // A file URI of the PNG stands in for the document the user would pick; StartActivity must
        // then start the crop screen for a result.
        startShadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        Intent crop = startShadow.getNextStartedActivityForResult().intent;
        ImageActivity imageActivity = Robolectric.buildActivity(ImageActivity.class, crop).setup().get();
        CropImageView cropView = imageActivity.findViewById(R.id.cropImageView);
        shadowOf(Looper.getMainLooper()).idle();

        // The whole image is fitted, centred, in the view.
        int w = cropView.getWidth();
        int h = cropView.getHeight();
        // Fit-centre placement: for example, a 360 by 500 view gives scale min(1.2, 2.5) = 1.2, an
        // image of 360 by 240, left 0 and top 130.
        float scale = Math.min(w / 300f, h / 200f);
        float left = (w - 300 * scale) / 2;
        float top = (h - 200 * scale) / 2;
        Bitmap shown = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        cropView.draw(new Canvas(shown));
        // The probes are the centre of the red quadrant (75, 50) and the centre of the yellow
        // lower-right quadrant (225, 150), both mapped through the fit.
        assertEquals(Color.RED, at(shown, left + 75 * scale, top + 50 * scale));
        assertEquals(Color.YELLOW, at(shown, left + 225 * scale, top + 150 * scale));

        // Bottom-right corner to the middle: the frame holds the red quadrant, the rest is dimmed.
        CropImageViewTest.drag(cropView, left + 300 * scale, top + 200 * scale, left + 150 * scale, top + 100 * scale);
        // The bottom-right corner has been dragged to the image's centre, so the frame holds only
        // the red quadrant. The yellow probe now lies outside it and is drawn dimmed, so it no
        // longer equals plain yellow.
        cropView.draw(new Canvas(shown));
        assertEquals(Color.RED, at(shown, left + 75 * scale, top + 50 * scale));
        assertNotEquals(Color.YELLOW, at(shown, left + 225 * scale, top + 150 * scale));

        imageActivity.findViewById(R.id.buttonDone).performClick();
        // The save runs off the main thread, so waitFor polls until the activity finishes.
        TestEnvironment.waitFor(imageActivity::isFinishing);

        // The 150x100 crop, centred in a transparent margin, 1.5 times the size.
        ShadowActivity imageShadow = shadowOf(imageActivity);
        assertEquals(Activity.RESULT_OK, imageShadow.getResultCode());
        String photo = imageShadow.getResultIntent().getStringExtra("photo");
        File dir = new File(Environment.getExternalStorageDirectory(), imageActivity.getString(R.string.app_name) + "/default");
        // The crop must be saved in the default folder under the app's name on external storage.
        assertEquals(dir, new File(photo).getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(photo);
        // 150 by 100 times 1.5 gives 225 by 150. The crop is centred, so it starts 37.5 px from
        // the left and 25 px from the top. The probes at (37, 25) and (186, 124) lie just inside
        // its corners, and (0, 0) and (224, 149) lie in the transparent margin.
        assertEquals(225, saved.getWidth());
        assertEquals(150, saved.getHeight());
        assertEquals(Color.TRANSPARENT, saved.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, saved.getPixel(224, 149));
        assertEquals(Color.RED, saved.getPixel(37, 25));
        assertEquals(Color.RED, saved.getPixel(186, 124));

        // Passing the crop screen's own result back to StartActivity must start the editor with
        // the saved photo path and the frame that was tapped.
        startShadow.receiveResult(crop, imageShadow.getResultCode(), imageShadow.getResultIntent());
        Intent editor = startShadow.getNextStartedActivity();
        assertEquals(EraserActivity2.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo, editor.getStringExtra("photo"));
        assertEquals(frame, editor.getStringExtra("path"));
    }

    @Test
    public void aFailedSaveKeepsTheCropScreenOpenWithoutAResult() throws Exception {
        TestEnvironment.reset();
        // The test hands the image over through AppUtils.selectedBitmap, as the editor's gallery
        // route does, and marks the intent with the startgallery extra.
        AppUtils.selectedBitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // A plain file in place of the default folder makes the save fail.
        File blocked = TestEnvironment.fileInPlaceOf("default");
        try {
            Intent crop = new Intent().putExtra("datafrom", "startgallery");
            ImageActivity imageActivity = Robolectric.buildActivity(ImageActivity.class, crop).setup().get();
            imageActivity.findViewById(R.id.buttonDone).performClick();
            // Polls until a dialog has been shown and dismissed again, which marks the end of the
            // save attempt. Only then are the finishing state and the result checked.
            TestEnvironment.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(imageActivity.isFinishing());
            // RESULT_CANCELED is an activity's result until something sets another, so this shows
            // no result was set.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(imageActivity).getResultCode());
        } finally {
            blocked.delete();
        }
    }
}
