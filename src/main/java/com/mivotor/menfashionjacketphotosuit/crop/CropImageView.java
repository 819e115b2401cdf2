package com.mivotor.menfashionjacketphotosuit.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mivotor.menfashionjacketphotosuit.CropListener;

import imagecrop.sdk.core.callback.LoadCallback;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a bitmap fitted in the view under a crop frame; outside the frame the image is dimmed.
 * A drag inside the frame moves it, a drag at a corner resizes it, and the frame stays on the
 * image. getCroppedBitmap returns the pixels under the frame.
 */
public class CropImageView extends View {

    /** FREE: the frame takes any aspect ratio. */
    public enum CropMode { FREE }

    private static final int NONE = -1;
    private static final int MOVE = 4;  // 0..3 are the corners: top-left, top-right, bottom-right, bottom-left

    private Bitmap bitmap;
    private CropListener cropListener;
    private CropMode cropMode = CropMode.FREE;

    /** The crop frame, in the bitmap's own pixels. */
    private final RectF frame = new RectF();
    /** The frame when the current drag began. */
    private final RectF startFrame = new RectF();
    /** Where the bitmap is drawn in the view; scale turns bitmap pixels into view pixels. */
    private final RectF imageRect = new RectF();
    private float scale = 1f;

    private int dragging = NONE;
    private float downX, downY;
    private final float touchRadius;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        handlePaint.setColor(Color.WHITE);
    }

    public void setCrop(CropListener listener) {
        cropListener = listener;
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
    }

    /** Shows the bitmap with the frame around all of it. */
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        if (bm != null) {
            frame.set(0, 0, bm.getWidth(), bm.getHeight());
        }
        fitImage();
        invalidate();
    }

    /** Decodes the Uri through the ContentResolver and shows it, then tells the callback. */
    public void loadImage(Uri uri, LoadCallback callback) {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            Bitmap bm = BitmapFactory.decodeStream(in);
            if (bm == null) {
                throw new IOException("Not an image: " + uri);
            }
            setImageBitmap(bm);
        } catch (Exception e) {
            callback.onError(e);
            return;
        }
        callback.onSuccess();
    }

    /** The part of the bitmap under the frame, in the bitmap's own pixels; null without a bitmap. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.round(frame.left);
        int top = Math.round(frame.top);
        return Bitmap.createBitmap(bitmap, left, top,
                Math.max(1, Math.round(frame.right) - left), Math.max(1, Math.round(frame.bottom) - top));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    // Centre-fits the whole bitmap in the view.
    private void fitImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
    }

    private RectF frameInView() {
        return new RectF(imageRect.left + frame.left * scale, imageRect.top + frame.top * scale,
                imageRect.left + frame.right * scale, imageRect.top + frame.bottom * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        RectF f = frameInView();
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, f.top, dimPaint);
        canvas.drawRect(imageRect.left, f.bottom, imageRect.right, imageRect.bottom, dimPaint);
        canvas.drawRect(imageRect.left, f.top, f.left, f.bottom, dimPaint);
        canvas.drawRect(f.right, f.top, imageRect.right, f.bottom, dimPaint);
        canvas.drawRect(f, framePaint);
        float r = touchRadius / 4;
        canvas.drawCircle(f.left, f.top, r, handlePaint);
        canvas.drawCircle(f.right, f.top, r, handlePaint);
        canvas.drawCircle(f.right, f.bottom, r, handlePaint);
        canvas.drawCircle(f.left, f.bottom, r, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = hitTest(event.getX(), event.getY());
                downX = event.getX();
                downY = event.getY();
                startFrame.set(frame);
                return dragging != NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragging != NONE) {
                    drag((event.getX() - downX) / scale, (event.getY() - downY) / scale);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = NONE;
                return true;
            default:
                return true;
        }
    }

    // A corner near the point (0..3), else MOVE inside the frame, else NONE.
    private int hitTest(float x, float y) {
        RectF f = frameInView();
        float[] cornerX = {f.left, f.right, f.right, f.left};
        float[] cornerY = {f.top, f.top, f.bottom, f.bottom};
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - cornerX[i]) <= touchRadius && Math.abs(y - cornerY[i]) <= touchRadius) {
                return i;
            }
        }
        return f.contains(x, y) ? MOVE : NONE;
    }

    // Applies a drag of (dx, dy) bitmap pixels since ACTION_DOWN, keeping the frame on the image.
    private void drag(float dx, float dy) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        frame.set(startFrame);
        if (dragging == MOVE) {
            frame.offset(clamp(dx, -startFrame.left, w - startFrame.right),
                    clamp(dy, -startFrame.top, h - startFrame.bottom));
            return;
        }
        // The frame keeps at least two touch radii on screen (at least 1 pixel, at most the image).
        float minW = Math.min(w, Math.max(1, 2 * touchRadius / scale));
        float minH = Math.min(h, Math.max(1, 2 * touchRadius / scale));
        if (dragging == 0 || dragging == 3) {
            frame.left = clamp(startFrame.left + dx, 0, startFrame.right - minW);
        } else {
            frame.right = clamp(startFrame.right + dx, startFrame.left + minW, w);
        }
        if (dragging == 0 || dragging == 1) {
            frame.top = clamp(startFrame.top + dy, 0, startFrame.bottom - minH);
        } else {
            frame.bottom = clamp(startFrame.bottom + dy, startFrame.top + minH, h);
        }
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }
}
