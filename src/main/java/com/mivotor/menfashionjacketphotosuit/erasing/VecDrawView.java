package com.mivotor.menfashionjacketphotosuit.erasing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Overlay over the canvas, not scaled with the photo, that draws the brush outline EraserView
 * hands it: the brush circle and the finger point. Once cleared it draws nothing.
 */
public class VecDrawView extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float pointRadius;
    private boolean shown;
    private float brushX;
    private float brushY;
    private float brushRadius;
    private float fingerX;
    private float fingerY;

    public VecDrawView(Context context) {
        super(context);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(BitmapUtils.dpToPx(context, 2));
        circlePaint.setColor(Color.RED);
        pointPaint.setColor(Color.RED);
        pointRadius = BitmapUtils.dpToPx(context, 4);
    }

    /**
     * Shows the brush circle around (brushX, brushY) and the finger point, in this view's
     * coordinates.
     */
    public void setBrush(float brushX, float brushY, float radius, float fingerX, float fingerY) {
        this.brushX = brushX;
        this.brushY = brushY;
        this.brushRadius = radius;
        this.fingerX = fingerX;
        this.fingerY = fingerY;
        shown = true;
        invalidate();
    }

    public void clear() {
        shown = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shown) {
            canvas.drawCircle(brushX, brushY, brushRadius, circlePaint);
            canvas.drawCircle(fingerX, fingerY, pointRadius, pointPaint);
        }
    }
}
