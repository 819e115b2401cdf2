/*
 * An image view that loads a circular brush image at construction and keeps an overlay image and
 * paint handed to it by setOverlay, which also schedules a redraw. Its onDraw draws the base image
 * and, only when two static flags from other classes are set and a paint has been stored, prints
 * the overlay to standard output.
 */
package com.mivotor.menfashionjacketphotosuit.erasing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageView;

import com.mivotor.menfashionjacketphotosuit.EraserFrameAdapter.FrameSelectListener;
import com.mivotor.menfashionjacketphotosuit.R;

public class CircleBrushView extends AppCompatImageView {

    private Bitmap brushBitmap;
    int brushSize;
    private Bitmap overlayBitmap;

    private Paint paint = null;

    public CircleBrushView(Context context) {
        super(context);
        initBrush(context);
    }

    /**
     * The context must be an Activity, because it is cast to one to read the display metrics.
     */
    public void initBrush(Context context) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);

        brushSize = BitmapUtils.dpToPx(context, 150);
        Bitmap decodedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle1);
        // Scales the decoded circle to a square of brushSize pixels on each side, with filtering.
        brushBitmap = Bitmap.createScaledBitmap(decodedBitmap, brushSize, brushSize, true);
    }

    public void setOverlay(Bitmap originalImage, Paint overlayPaint, Paint brushPaint, int brushRadius,
                           boolean isBrushRadiusMedium, boolean isBrushRadiusLow, boolean isBrushModeSelect) {
        overlayBitmap = originalImage;
        System.out.println("bhcsbjchvs    " + isBrushRadiusLow + "-----" + isBrushRadiusMedium);
        paint = overlayPaint;
        // Schedules onDraw so the newly stored paint is checked on the next draw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Until setOverlay has run, paint is null, so nothing is printed.
        if (EraserActivity2.checkBoxChecked && FrameSelectListener.debugMode && paint != null) {
            System.out.println("sdvjhsdvd   %%%%%%    " + overlayBitmap);
        }
    }
}
