/*
 * Drives the editor, EraserActivity2, end to end on a 360 by 640 dp screen. Each test opens it on
 * a generated 60 by 130 photo and the first frame asset, waits for setup, then sends touch events
 * and clicks to the canvas and checks pixels drawn from it. Probes are written in photo
 * coordinates and offset by left and top. The suit point that suitAt finds shows the frame staying
 * put while the photo moves or zooms. A drag on a new editor moves the photo; the tool buttons
 * switch to erase, restore and auto modes. Undo and redo, the frame and background lists, the
 * gallery, saving and Back are covered as well.
 */
package com.mivotor.menfashionjacketphotosuit.erasing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivotor.menfashionjacketphotosuit.AppUtils;
import com.mivotor.menfashionjacketphotosuit.ImageActivity;
import com.mivotor.menfashionjacketphotosuit.R;
import com.mivotor.menfashionjacketphotosuit.ShareActivity;
import com.mivotor.menfashionjacketphotosuit.TestEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EraserActivity2Test {

    /**
     * Exact red, compared as an exact value only where a pixel must come back unchanged, as after
     * restore or undo.
     */
    private static final int RED = Color.rgb(255, 0, 0);
    /**
     * 20 below RED in the red channel: inside the auto threshold of 25, but outside a threshold of
     * 0.
     */
    private static final int DARK_RED = Color.rgb(235, 0, 0);

    private EraserActivity2 activity;
    /**
     * The view that receives the touches and that canvas() draws for pixel checks.
     */
    private View canvasParent;
    /**
     * The photo's top-left on the canvas (360x520 on this screen): 60x130, scaled 4 times to fit
     * the screen width by the height less 120 dp, and centred.
     */
    private float left;
    /**
     * With the 360 by 520 canvas, start() gives left = (360 - 240) / 2 = 60 and top = (520 - 520)
     * / 2 = 0.
     */
    private float top;
    /** A point of the suit (opaque part of the frame) on the canvas, and its colour. */
    private float suitX;
    /**
     * Set by suitAt for the current frame, so it must run again after the frame changes.
     */
    private float suitY;
    private int suitColor;

    @Before
    public void setUp() {
        // The editor saves under AppUtils.externalStorageDir, so it is pointed at the folder the
        // tests list and block.
        AppUtils.externalStorageDir = TestEnvironment.reset();
        // SplashActivity records the screen height; the editor's decoding reads it.
        AppUtils.screenHeight = 640;
    }

    /**
     * 60x130, scaled 4 times on the canvas: the top 40 rows red on the left and dark red on the
     * right, the rest in the bottom colour. The frames cover the lower part of the canvas with a
     * suit and leave the upper part (above 200 px here) clear.
     */
    private static File photo(String name, int bottom) throws Exception {
        Bitmap b = Bitmap.createBitmap(60, 130, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 130; y++) {
            for (int x = 0; x < 60; x++) {
                // Rows 0 to 39 are red for x below 30 and dark red from x 30; rows from 40 are the
                // bottom colour. On the canvas the split falls at photo x 120 and photo y 160.
                b.setPixel(x, y, y >= 40 ? bottom : x < 30 ? RED : DARK_RED);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens the editor on a made photo and the first frame, and waits until it is set up. */
    private void start() throws Exception {
        String frame = "frames/frame1.png";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EraserActivity2.class)
                .putExtra("photo", photo("photo.png", Color.BLUE).getPath())
                .putExtra("path", frame);
        // The photo and path extras carry the photo's file path and the frame's asset path.
        activity = Robolectric.buildActivity(EraserActivity2.class, intent).setup().get();
        canvasParent = activity.findViewById(R.id.main_rel_parent);
        // Setup finishes off the main thread, so the test polls until the editor's views are in
        // place.
        TestEnvironment.waitFor(this::editorReady);
        // 240 and 520 are the photo's size on the canvas, 60 and 130 scaled by 4.
        left = (canvasParent.getWidth() - 240) / 2f;
        top = (canvasParent.getHeight() - 520) / 2f;
        suitAt(frame);
    }

    /** setupEditor has put the restore preview and the EraserView into main_rel. */
    private boolean editorReady() {
        // Exactly two children, the restore preview and the EraserView, mean setup has run.
        return ((ViewGroup) activity.findViewById(R.id.main_rel)).getChildCount() == 2;
    }

    /** Just under the top edge of the frame's suit, in the middle, fitted in the canvas. */
    private void suitAt(String frame) throws Exception {
        Bitmap f = BitmapFactory.decodeStream(activity.getAssets().open(frame));
        float w = canvasParent.getWidth();
        float h = canvasParent.getHeight();
        // Fit-centre scale of the frame asset in the canvas, the same maths the photo's placement
        // follows.
        float s = Math.min(w / f.getWidth(), h / f.getHeight());
        int row = 0;
        // Walks down the centre column until the first fully opaque pixel, where the suit begins.
        while (Color.alpha(f.getPixel(f.getWidth() / 2, row)) < 255) {
            row++;
        }
        // The sample is taken 4 rows below that edge, and 4.5 rows when scaled, so it lands
        // mid-pixel inside the suit rather than on its edge.
        suitColor = f.getPixel(f.getWidth() / 2, row + 4);
        suitX = w / 2;
        suitY = (h - f.getHeight() * s) / 2 + (row + 4.5f) * s;
    }

    /** The canvas as drawn, without its background. */
    private Bitmap canvas() {
        return draw(canvasParent);
    }

    /**
     * Draws any view into a new bitmap of its own size, background and children included.
     */
    private static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** A pixel of the photo, at photo coordinates (in the canvas-sized photo before zoom). */
    private int photoAt(Bitmap b, float x, float y) {
        // Adds the photo's offset and truncates, so photo x 5 is canvas pixel 65.
        return b.getPixel((int) (left + x), (int) (top + y));
    }

    private static MotionEvent event(int action, float... xy) {
        // One pointer per x, y pair, with ids 0 to n - 1, all marked as fingers.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Event time and down time are both 0, and the source is the touchscreen, so the view
        // treats the event as a finger touch.
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** One finger along the points, in canvas coordinates (photo coordinates plus left/top). */
    private void stroke(float... xy) {
        // Down at the first point, a move for each further pair, and up at the last, so at least
        // one pair is needed.
        canvasParent.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, left + xy[0], top + xy[1]));
        for (int i = 2; i < xy.length; i += 2) {
            canvasParent.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, left + xy[i], top + xy[i + 1]));
        }
        canvasParent.dispatchTouchEvent(event(MotionEvent.ACTION_UP, left + xy[xy.length - 2], top + xy[xy.length - 1]));
    }

    /** Two fingers at y, 60 apart, move to 120 apart. */
    private void pinch(float y) {
        // Shifting index 1 into the action marks the second pointer as the one going down or up.
        int pointer1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The first finger stays at x 150. The second goes down at 210 and moves to 240, then 270,
        // so their gap grows from 60 to 120. It is lifted before the first.
        canvasParent.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 150, y));
        canvasParent.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | pointer1, 150, y, 210, y));
        canvasParent.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 150, y, 240, y));
        canvasParent.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 150, y, 270, y));
        canvasParent.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | pointer1, 150, y, 270, y));
        canvasParent.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 150, y));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs what the click posted, so mode changes are in effect before the next touch.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean isRed(int c) {
        // A tolerant test for a full-alpha red. It accepts RED and DARK_RED, and pixels changed
        // slightly by scaling.
        return Color.alpha(c) == 255 && Color.red(c) > 200 && Color.green(c) < 40 && Color.blue(c) < 40;
    }

    private void clickListItem(int listId, int position) throws InterruptedException {
        RecyclerView list = activity.findViewById(listId);
        // The list may not have laid out the requested position yet, so the test waits for its
        // view holder before clicking the thumbnail.
        TestEnvironment.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivThumb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void photoIsCentredUnderTheFrameAndZoomMovesOnlyThePhoto() throws Exception {
        start();
        View main = activity.findViewById(R.id.main_rel);
        Bitmap b = canvas();
        // The photo covers photo x 0 to 239, so points 5 px inside each side are red, and 5 px
        // outside lie on the transparent canvas.
        assertTrue(isRed(photoAt(b, 5, 100)));
        assertTrue(isRed(photoAt(b, 235, 100)));
        assertEquals(0, Color.alpha(photoAt(b, -5, 100)));
        assertEquals(0, Color.alpha(photoAt(b, 245, 100)));
        assertEquals(suitColor, b.getPixel((int) suitX, (int) suitY));

        // One finger drags the photo.
        stroke(100, 100, 120, 115, 140, 130);
        // The two moves of (20, 15) add up to (40, 30), and this ends up as main_rel's
        // translation.
        assertEquals(40, main.getTranslationX(), 0.01);
        assertEquals(30, main.getTranslationY(), 0.01);
        b = canvas();
        // The photo pixel that was at (5, 100) is now drawn at (45, 130).
        assertTrue(isRed(photoAt(b, 45, 130)));
        assertEquals(suitColor, b.getPixel((int) suitX, (int) suitY));

        // Two fingers 60 apart move to 120 apart: twice the size about their middle.
        pinch(top + 150);
        // Doubling the finger gap doubles main_rel's scale.
        assertEquals(2, main.getScaleX(), 0.01);
        b = canvas();
        // The canvas point of photo pixel (20, 100) before the zoom, mapped through main_rel's
        // matrix to where it is drawn now.
        float[] p = {left + 20, top + 100};
        main.getMatrix().mapPoints(p);
        assertTrue(isRed(b.getPixel((int) p[0], (int) p[1])));
        assertEquals(suitColor, b.getPixel((int) suitX, (int) suitY));
    }

    /** Erase mode with the brush 40 px above the finger and 10 px in radius. */
    private void eraseMode() {
        // Enters the erase tools; the two seek bars then set the brush offset and radius.
        click(R.id.mainerase_btn_lay);
        ((SeekBar) activity.findViewById(R.id.offset_seekbar1)).setProgress(190);
        ((SeekBar) activity.findViewById(R.id.radius_seekbar)).setProgress(8);
    }

    @Test
    public void eraseClearsAlongTheStrokeAboveTheFingerAndRestoreBringsItBack() throws Exception {
        start();
        eraseMode();
        // The finger runs along photo row 150 from x 60 to x 180, so the brush, 40 above, clears a
        // band centred on row 110.
        stroke(60, 150, 120, 150, 180, 150);
        Bitmap b = canvas();
        for (int x = 60; x <= 180; x += 20) {
            // Rows 110 and 102 lie within 10 px of the band's centre and must be clear. Rows 125
            // and 150 lie beyond it, and 150 is the finger's own row.
            assertEquals(0, Color.alpha(photoAt(b, x, 110)));
            assertEquals(0, Color.alpha(photoAt(b, x, 102)));
            assertTrue(isRed(photoAt(b, x, 150)));
            assertTrue(isRed(photoAt(b, x, 125)));
        }
        // x 45 is 15 px left of the stroke's start, beyond the 10 px radius.
        assertTrue(isRed(photoAt(b, 45, 110)));

        click(R.id.restore_btn);
        stroke(60, 150, 180, 150);
        b = canvas();
        // Restore must bring back the original pixels exactly: x 60 and 100 are left of the split
        // at 120, so they are RED, and x 180 is right of it, so it is DARK_RED.
        assertEquals(RED, photoAt(b, 60, 110));
        assertEquals(RED, photoAt(b, 100, 102));
        assertEquals(DARK_RED, photoAt(b, 180, 110));
    }

    @Test
    public void autoClearsTheTouchedRegionOfSimilarColourAndLeavesAnother() throws Exception {
        start();
        click(R.id.mainerase_btn_lay);
        click(R.id.auto_btn);
        // In auto mode a single tap at (60, 100) is enough to start the clearing.
        stroke(60, 100);
        Bitmap b = canvas();
        // The clearing reaches the far corner (2, 2) of the red area. It also clears the dark red
        // part, down to row 150, which is still above the split at 160.
        assertEquals(0, Color.alpha(photoAt(b, 60, 100)));
        assertEquals(0, Color.alpha(photoAt(b, 2, 2)));
        // Dark red lies within the default threshold (25) of red, blue does not.
        assertEquals(0, Color.alpha(photoAt(b, 200, 100)));
        assertEquals(0, Color.alpha(photoAt(b, 235, 150)));
        // Row 185 lies below 160, in the blue part, which is outside the threshold and stays.
        assertEquals(Color.BLUE, photoAt(b, 120, 185));
    }

    @Test
    public void aLowerAutoThresholdKeepsANearColour() throws Exception {
        start();
        click(R.id.mainerase_btn_lay);
        click(R.id.auto_btn);
        SeekBar threshold = activity.findViewById(R.id.threshold_seekbar);
        threshold.setProgress(0);
        // setProgress does not call onStopTrackingTouch, so the test calls the listener itself to
        // mimic the end of a drag on the bar.
        shadowOf(threshold).getOnSeekBarChangeListener().onStopTrackingTouch(threshold);
        stroke(60, 100);
        Bitmap b = canvas();
        assertEquals(0, Color.alpha(photoAt(b, 60, 100)));
        // With threshold 0, only red itself is cleared and the dark red half keeps its exact
        // colour.
        assertEquals(DARK_RED, photoAt(b, 200, 100));
    }

    /**
     * Checks that the count shows as text, that the icon is enabled only while the count is above
     * zero, which drawable it shows, and that the text is black or the selctd colour.
     */
    private void assertButton(int textId, int iconId, int count, int iconRes) {
        TextView text = activity.findViewById(textId);
        ImageView icon = activity.findViewById(iconId);
        assertEquals(String.valueOf(count), text.getText().toString());
        assertEquals(count > 0, icon.isEnabled());
        assertEquals(iconRes, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getResources().getColor(count > 0 ? R.color.black : R.color.selctd),
                text.getCurrentTextColor());
    }

    private void undoRedo(int iconId, int expectedUndos) throws InterruptedException {
        click(iconId);
        TextView text = activity.findViewById(R.id.txt_undo);
        // Undo and redo may finish after the click returns, so the test waits for the undo count
        // to reach the expected value.
        TestEnvironment.waitFor(() -> text.getText().toString().equals(String.valueOf(expectedUndos)));
    }

    @Test
    public void undoAndRedoStepThroughStrokesWithCountsAndIcons() throws Exception {
        start();
        eraseMode();
        assertButton(R.id.txt_undo, R.id.btn_undo, 0, R.drawable.icc_undo2);
        stroke(60, 150, 180, 150);
        stroke(60, 180, 180, 180);
        // Two strokes give two undo steps. They clear bands around rows 110 and 140, because the
        // brush sits 40 above rows 150 and 180.
        assertButton(R.id.txt_undo, R.id.btn_undo, 2, R.drawable.icc_undo1);
        assertButton(R.id.txt_redo, R.id.btn_redo, 0, R.drawable.icc_redo2);

        undoRedo(R.id.btn_undo, 1);
        Bitmap b = canvas();
        // Undo removes the later stroke only: row 140 is red again, while row 110 stays clear.
        assertEquals(0, Color.alpha(photoAt(b, 120, 110)));
        assertEquals(RED, photoAt(b, 100, 140));
        assertButton(R.id.txt_redo, R.id.btn_redo, 1, R.drawable.icc_redo1);

        undoRedo(R.id.btn_redo, 2);
        // Redo clears row 140 again and uses up the single redo step.
        assertEquals(0, Color.alpha(photoAt(canvas(), 100, 140)));
        assertButton(R.id.txt_redo, R.id.btn_redo, 0, R.drawable.icc_redo2);

        undoRedo(R.id.btn_undo, 1);
        undoRedo(R.id.btn_undo, 0);
        b = canvas();
        // After both undos every band is back, and both steps are waiting as redos.
        assertEquals(RED, photoAt(b, 100, 110));
        assertEquals(RED, photoAt(b, 100, 140));
        assertButton(R.id.txt_undo, R.id.btn_undo, 0, R.drawable.icc_undo2);
        assertButton(R.id.txt_redo, R.id.btn_redo, 2, R.drawable.icc_redo1);
    }

    @Test
    public void framesAndBackgroundsFromTheListsChangeTheCanvas() throws Exception {
        start();
        int firstSuit = suitColor;
        // The frame list holds the frames in order; the background list has "none" first.
        click(R.id.frames_btn_lay);
        clickListItem(R.id.recyclerview, 1);
        // List position 1 matches index 1 of listAssetFiles, as the comment above states, so
        // suitAt is run again for that frame.
        suitAt(activity.listAssetFiles(activity, "frames").get(1));
        assertNotEquals(firstSuit, suitColor);
        assertEquals(suitColor, canvas().getPixel((int) suitX, (int) suitY));

        View container = activity.findViewById(R.id.main_rel_parent2);
        // The container's corner colour with no background, kept to compare against after "none"
        // is chosen again.
        int none = draw(container).getPixel(5, 5);
        click(R.id.bg_btn_lay);
        clickListItem(R.id.recyclerview2, 1);
        // Position 1 of the background list is background asset 0, because "none" comes first. The
        // test takes the asset's centre pixel as the colour that shows at the container's corner.
        Bitmap bg = BitmapFactory.decodeStream(activity.getAssets().open(activity.listAssetFiles(activity, "bgs").get(0)));
        int bgColor = bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 2);
        assertNotEquals(none, bgColor);
        assertEquals(bgColor, draw(container).getPixel(5, 5));
        clickListItem(R.id.recyclerview2, 0);
        // Choosing "none" must bring back the plain corner colour.
        assertEquals(none, draw(container).getPixel(5, 5));
    }

    @Test
    public void galleryPicksCropsAndLoadsANewPhoto() throws Exception {
        start();
        ShadowActivity shadow = shadowOf(activity);
        click(R.id.gallery_btn_lay);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        File picked = photo("picked.png", Color.GREEN);
        // The picked result must make the editor start ImageActivity for a result, with request
        // code 201 and the startgallery extra. The picked image must be decoded into
        // AppUtils.selectedBitmap, 60 px wide.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(ImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals("startgallery", crop.intent.getStringExtra("datafrom"));
        assertEquals(201, crop.requestCode);
        assertEquals(60, AppUtils.selectedBitmap.getWidth());

        // The crop screen answers with the path of the photo it saved.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("photo", picked.getPath()));
        // The new photo has green below row 160, so row 190 turns green once it is loaded, and its
        // top rows are still red.
        TestEnvironment.waitFor(() -> photoAt(canvas(), 120, 190) == Color.GREEN);
        assertTrue(isRed(photoAt(canvas(), 5, 100)));
    }

    @Test
    public void doneSavesBackgroundPhotoAndFrameAsPngAndOpensShare() throws Exception {
        start();
        click(R.id.bg_btn_lay);
        clickListItem(R.id.recyclerview2, 1);
        int bgColor = draw(activity.findViewById(R.id.main_rel_parent2)).getPixel(5, 5);
        File dir = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name) + "/Creations");
        // A list of the files already there, so that the new file can be told apart after the
        // save.
        List<File> files = new ArrayList<>(Arrays.asList(dir.listFiles()));
        click(R.id.maindone_btn_lay);
        // The save runs off the main thread, and the activity finishes when it is done.
        TestEnvironment.waitFor(activity::isFinishing);

        List<File> added = new ArrayList<>(Arrays.asList(dir.listFiles()));
        added.removeAll(files);
        // removeAll leaves only new files, and exactly one must have been added.
        assertEquals(1, added.size());
        File file = added.get(0);
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(4, in.read(head));
        }
        // The first four bytes are the standard PNG signature, so the file must be a PNG whatever
        // its name ends in.
        assertEquals("\u0089PNG", new String(head, StandardCharsets.ISO_8859_1));
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        // The image is saved at the canvas's size, with background, photo and frame drawn in
        // layers.
        assertEquals(canvasParent.getWidth(), saved.getWidth());
        assertEquals(canvasParent.getHeight(), saved.getHeight());
        assertEquals(bgColor, saved.getPixel(5, 5));
        assertTrue(isRed(photoAt(saved, 5, 100)));
        assertEquals(suitColor, saved.getPixel((int) suitX, (int) suitY));
        // The saved size must also be stored as width and height in the default preferences.
        assertEquals(saved.getWidth(), PreferenceManager.getDefaultSharedPreferences(activity).getInt("width", 0));
        assertEquals(saved.getHeight(), PreferenceManager.getDefaultSharedPreferences(activity).getInt("height", 0));

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share screen must get the file as a content URI from the app's provider.
        assertTrue(share.getStringExtra("uripath").startsWith("content://com.mivotor.menfashionjacketphotosuit.provider/"));
    }

    @Test
    public void aFailedSaveKeepsTheEditorOpenAndSharesNothing() throws Exception {
        start();
        // A plain file in place of the Creations folder makes the save fail.
        File blocked = TestEnvironment.fileInPlaceOf("Creations");
        try {
            click(R.id.maindone_btn_lay);
            // Polls until the latest dialog has been dismissed, which marks the end of the save
            // attempt.
            TestEnvironment.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(activity.isFinishing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            blocked.delete();
        }
    }

    @Test
    public void withoutAPhotoTheEditorCloses() throws Exception {
        // With no extras, and so no photo, the editor must close by itself.
        activity = Robolectric.buildActivity(EraserActivity2.class).setup().get();
        TestEnvironment.waitFor(activity::isFinishing);
    }

    @Test
    public void tappingTheLowerAreaSlidesTheUpperButtonsAway() throws Exception {
        start();
        click(R.id.mainerase_btn_lay);
        click(R.id.rel_down);
        // 400 ms of looper time lets the slide-away animation end before the visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, activity.findViewById(R.id.rel_up_btns).getVisibility());
    }

    @Test
    public void backFromTheToolsReturnsToTheMainMenuAndBackFromItFinishes() throws Exception {
        start();
        click(R.id.mainerase_btn_lay);
        // The erase tools swap the two bottom bars, and done swaps them back.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_layout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bottom_layout2).getVisibility());
        click(R.id.done);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bottom_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_layout2).getVisibility());

        click(R.id.mainerase_btn_lay);
        activity.onBackPressed();
        // Back from the tools must act like done: the main header comes back and the activity
        // stays open.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.header).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header2).getVisibility());
        assertFalse(activity.isFinishing());
        // Zoom mode again: a drag moves the photo.
        stroke(100, 100, 130, 100);
        // A 30 px drag after Back moves main_rel by 30 px, so zoom mode is in force again.
        assertEquals(30, activity.findViewById(R.id.main_rel).getTranslationX(), 0.01);

        activity.onBackPressed();
        // A second Back, now from the main menu, finishes the editor.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void brushOutlineShowsOnTheOverlayWhileAStrokeRunsWhenChecked() throws Exception {
        start();
        eraseMode();
        // The finger point left of the photo, where the canvas is clear.
        canvasParent.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 30, 150));
        // While the finger is down, the overlay draws red at the finger point, at canvas x 30,
        // left of the photo, where the canvas is otherwise clear. After up it is clear again.
        assertEquals(Color.RED, canvas().getPixel(30, 150));
        canvasParent.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 30, 150));
        assertEquals(0, Color.alpha(canvas().getPixel(30, 150)));

        ((CheckBox) activity.findViewById(R.id.check)).setChecked(false);
        // With the box unchecked, no outline is drawn, and the choice is stored as checked = false
        // in the default preferences.
        canvasParent.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 30, 150));
        assertEquals(0, Color.alpha(canvas().getPixel(30, 150)));
        canvasParent.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 30, 150));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("checked", true));
    }

    @Test
    public void afterAPinchTheBrushKeepsItsSizeOnScreen() throws Exception {
        start();
        pinch(top + 100);
        // The photo is now drawn at twice its size before erasing starts.
        assertEquals(2, activity.findViewById(R.id.main_rel).getScaleX(), 0.01);
        eraseMode();
        // In canvas coordinates: the finger at y 150, the brush 40 above it, 10 in radius.
        canvasParent.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 120, top + 150));
        // The finger moves from x 120 to x 200 on canvas row top + 150, so the brush's band is
        // centred on row top + 110.
        canvasParent.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 200, top + 150));
        canvasParent.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 200, top + 150));
        Bitmap b = canvas();
        // Rows within 8 px of top + 110 are clear, and rows 14 px away stay opaque. So the 10 px
        // radius and the 40 px offset hold on screen, even though the photo underneath is drawn at
        // scale 2.
        for (int dy = -8; dy <= 8; dy += 4) {
            assertEquals(0, Color.alpha(b.getPixel(160, (int) top + 110 + dy)));
        }
        assertEquals(255, Color.alpha(b.getPixel(160, (int) top + 96)));
        assertEquals(255, Color.alpha(b.getPixel(160, (int) top + 124)));
    }
}
