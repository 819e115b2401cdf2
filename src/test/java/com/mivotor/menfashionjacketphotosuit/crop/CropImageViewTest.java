/*
 * Tests CropImageView by itself. A 200 by 100 bitmap whose pixels encode their own coordinates is
 * fitted into a 400 by 400 view, and after each single-finger drag getCroppedBitmap is compared
 * pixel by pixel with the expected part of the source. The frame keeps its state between drags, so
 * each drag starts from where the previous one left the frame. drag is public so that
 * ImageActivityTest can reuse it on a view inside an activity.
 */
package com.mivotor.menfashionjacketphotosuit.crop;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CropImageViewTest {

    /** One finger from (x0, y0) to (x1, y1), in the view's own coordinates. */
    public static void drag(View view, float x0, float y0, float x1, float y1) {
        // All four events share one down time and are 10 ms apart: down, a move to the midpoint, a
        // move to the end, then up at the end.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * Checks the crop's size first, then every pixel against the source shifted by left and top.
     */
    private static void assertCrop(Bitmap source, Bitmap crop, int left, int top, int width, int height) {
        assertEquals(width, crop.getWidth());
        assertEquals(height, crop.getHeight());
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                assertEquals(source.getPixel(left + x, top + y), crop.getPixel(x, y));
            }
        }
    }

    @Test
    public void movedAndResizedFrameCropsThosePixels() {
        // Every pixel has its own colour: red = x, green = y.
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Red equals x and green equals y, and both stay under 256 here, so a crop that is off by
        // even one pixel shows up as a mismatch.
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 200; x++) {
                source.setPixel(x, y, Color.rgb(x, y, 0));
            }
        }
        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(source);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        // Fitted at scale 2: the image fills (0, 100)-(400, 300) and so does the frame at first.
        assertCrop(source, view.getCroppedBitmap(), 0, 0, 200, 100);

        // Moving the corner by (40, 20) view px at scale 2 moves it by (20, 10) image px. The crop
        // starts at (20, 10) and measures 180 by 90.
        drag(view, 0, 100, 40, 120);      // top-left corner
        assertCrop(source, view.getCroppedBitmap(), 20, 10, 180, 90);
        // (400, 300) to (300, 260) is (-100, -40) in the view, or (-50, -20) in the image, so the
        // crop shrinks to 130 by 70.
        drag(view, 400, 300, 300, 260);   // bottom-right corner
        assertCrop(source, view.getCroppedBitmap(), 20, 10, 130, 70);
        // A drag inside the frame moves it without resizing: (-10, +10) in the view is (-5, +5) in
        // the image, so the crop starts at (15, 15).
        drag(view, 200, 200, 190, 210);   // inside: moves the frame
        assertCrop(source, view.getCroppedBitmap(), 15, 15, 130, 70);
        // (-200, +200) in the view would move the frame by (-100, +100) in the image. Instead its
        // left stops at 0 and its bottom at 100, so its top is 100 - 70 = 30.
        drag(view, 200, 200, 0, 400);     // too far: the frame stops at the image's edges
        assertCrop(source, view.getCroppedBitmap(), 0, 30, 130, 70);
    }
}
