package com.mivotor.menfashionjacketphotosuit.erasing;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The editing view: shows the working copy of the photo and, over it, the frame snapshot kept
 * where the frame stands on the canvas (it undoes its parent's zoom transform to do so). Erase
 * and restore strokes clear or paint back pixels along the finger; auto clears, on release, the
 * connected pixels of a similar colour. Each finished stroke or auto erase is one undo step.
 */
public class EraserView extends View {

    public static final int MODE_NONE = 0;
    public static final int MODE_ERASE = 1;
    public static final int MODE_AUTO = 2;
    public static final int MODE_RESTORE = 4;
    public static final int ACTION_STROKE = 0;
    public static final int ACTION_AUTO = 1;

    /**
     * Whether the brush circle and finger point show on the overlay while a stroke runs.
     */
    public static boolean brushOutlineEnabled = true;

    public interface UndoRedoListener {
        void onUndoChanged(boolean canUndo, int count);

        void onRedoChanged(boolean canRedo, int count);
    }

    public interface EraserActionListener {
        void onActionStarted(int action);

        void onActionEnded(int action);
    }

    /**
     * Pixels of one region as they were before a change (or, on the redo list, after it).
     */
    private static class Step {
        final Rect rect;
        final int[] pixels;

        Step(Bitmap source, Rect rect) {
            this.rect = rect;
            this.pixels = new int[rect.width() * rect.height()];
            source.getPixels(pixels, 0, rect.width(), rect.left, rect.top, rect.width(), rect.height());
        }
    }

    /**
     * The activity's onDestroy dismisses it if it shows. Every edit here finishes at once, so this
     * view never shows it and it stays null.
     */
    public ProgressDialog progressDialog;

    private Bitmap image;
    private Bitmap suit;
    private Canvas imageCanvas;
    private VecDrawView shaderView;
    private UndoRedoListener undoRedoListener;
    private EraserActionListener actionListener;
    private final ArrayList<Step> undoSteps = new ArrayList<Step>();
    private final ArrayList<Step> redoSteps = new ArrayList<Step>();

    private int mode = MODE_NONE;
    private boolean drawingEnabled = true;
    private int radius = 25;
    private int offset = 0;
    private int threshold = 25;
    private float zoomScale = 1.0f;

    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint restorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    /**
     * The whole image as it was when the running stroke started, and the area the stroke covers.
     */
    private Bitmap strokeStart;
    private final RectF strokeBounds = new RectF();
    private float lastX;
    private float lastY;

    public EraserView(Context context) {
        super(context);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        restorePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    /**
     * Works on a mutable ARGB_8888 copy of the bitmap and starts a new history.
     */
    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        imageCanvas = new Canvas(image);
        strokeStart = null;
        undoSteps.clear();
        redoSteps.clear();
        notifyUndoRedo();
        requestLayout();
        invalidate();
    }

    /**
     * The frame snapshot, shown over the photo where the frame stands on the canvas.
     */
    public void setSuit(Bitmap frame) {
        suit = frame == null ? null : frame.copy(Bitmap.Config.ARGB_8888, false);
        invalidate();
    }

    public void setShaderView(VecDrawView view) {
        shaderView = view;
    }

    public void setUndoRedoListener(UndoRedoListener listener) {
        undoRedoListener = listener;
        notifyUndoRedo();
    }

    public void setActionListener(EraserActionListener listener) {
        actionListener = listener;
    }

    /**
     * 0 no tool (zoom), 1 erase, 2 auto, 4 restore.
     */
    public void setMODE(int mode) {
        this.mode = mode;
    }

    /**
     * When false, touches pass through to the parent (its zoom listener).
     */
    public void setDrawingEnabled(boolean enabled) {
        drawingEnabled = enabled;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /**
     * Radius and offset are screen sizes: at zoom s they cover 1/s as many image pixels.
     */
    public void setZoomScale(float scale) {
        zoomScale = scale > 0 ? scale : 1.0f;
    }

    public void undo() {
        move(undoSteps, redoSteps);
    }

    public void redo() {
        move(redoSteps, undoSteps);
    }

    /**
     * Takes the last step of from, puts the image's current pixels of its region on to, and
     * writes the step's pixels back.
     */
    private void move(ArrayList<Step> from, ArrayList<Step> to) {
        if (from.isEmpty() || image == null) {
            return;
        }
        Step step = from.remove(from.size() - 1);
        to.add(new Step(image, step.rect));
        image.setPixels(step.pixels, 0, step.rect.width(), step.rect.left, step.rect.top,
                step.rect.width(), step.rect.height());
        notifyUndoRedo();
        invalidate();
    }

    private void addStep(Step step) {
        undoSteps.add(step);
        redoSteps.clear();
        notifyUndoRedo();
    }

    private void notifyUndoRedo() {
        if (undoRedoListener != null) {
            undoRedoListener.onUndoChanged(!undoSteps.isEmpty(), undoSteps.size());
            undoRedoListener.onRedoChanged(!redoSteps.isEmpty(), redoSteps.size());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (image == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(image.getWidth(), image.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image != null) {
            canvas.drawBitmap(image, 0, 0, null);
        }
        if (suit != null) {
            // Undo the parent's zoom transform and this view's place in it, so the frame lands
            // where the parent's untransformed top-left is, like the frame view beside it.
            canvas.save();
            toParentMatrix(matrix);
            matrix.invert(matrix);
            canvas.concat(matrix);
            canvas.drawBitmap(suit, 0, 0, null);
            canvas.restore();
        }
    }

    /**
     * Maps this view's coordinates to its parent's untransformed ones.
     */
    private void toParentMatrix(Matrix m) {
        m.setTranslate(getLeft(), getTop());
        if (getParent() instanceof View) {
            m.postConcat(((View) getParent()).getMatrix());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawingEnabled || image == null || mode == MODE_NONE) {
            return false;
        }
        float scale = zoomScale;
        float x = event.getX();
        float y = event.getY();
        float brushX = x;
        float brushY = y - offset / scale;
        float brushRadius = radius / scale;
        boolean stroke = mode == MODE_ERASE || mode == MODE_RESTORE;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (stroke) {
                    if (actionListener != null) {
                        actionListener.onActionStarted(ACTION_STROKE);
                    }
                    strokeStart = image.copy(Bitmap.Config.ARGB_8888, false);
                    strokeBounds.set(brushX, brushY, brushX, brushY);
                    lastX = brushX;
                    lastY = brushY;
                    drawSegment(brushX, brushY, brushRadius);
                }
                showBrush(x, y, brushX, brushY, brushRadius);
                break;

            case MotionEvent.ACTION_MOVE:
                if (stroke && strokeStart != null) {
                    drawSegment(brushX, brushY, brushRadius);
                }
                showBrush(x, y, brushX, brushY, brushRadius);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (stroke && strokeStart != null) {
                    drawSegment(brushX, brushY, brushRadius);
                    endStroke(brushRadius);
                    if (actionListener != null) {
                        actionListener.onActionEnded(ACTION_STROKE);
                    }
                } else if (mode == MODE_AUTO && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (actionListener != null) {
                        actionListener.onActionStarted(ACTION_AUTO);
                    }
                    autoErase((int) brushX, (int) brushY);
                    if (actionListener != null) {
                        actionListener.onActionEnded(ACTION_AUTO);
                    }
                }
                if (shaderView != null) {
                    shaderView.clear();
                }
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Erases or restores a round brush from the last brush point to (x, y).
     */
    private void drawSegment(float x, float y, float brushRadius) {
        Paint paint;
        if (mode == MODE_ERASE) {
            paint = erasePaint;
        } else {
            paint = restorePaint;
            restorePaint.setShader(EraserActivity2.paintImage);
        }
        paint.setStyle(Paint.Style.FILL);
        imageCanvas.drawCircle(x, y, brushRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(brushRadius * 2);
        imageCanvas.drawLine(lastX, lastY, x, y, paint);
        strokeBounds.union(x, y);
        lastX = x;
        lastY = y;
    }

    /**
     * Records the stroke's area, as it was before the stroke, as one undo step.
     */
    private void endStroke(float brushRadius) {
        Rect rect = new Rect();
        strokeBounds.inset(-brushRadius - 2, -brushRadius - 2);
        strokeBounds.roundOut(rect);
        if (rect.intersect(0, 0, image.getWidth(), image.getHeight())) {
            addStep(new Step(strokeStart, rect));
        }
        strokeStart = null;
    }

    /**
     * Makes transparent the pixels connected to (x, y) whose colour lies within threshold of
     * its colour on every channel.
     */
    private void autoErase(int x, int y) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return;
        }
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        int seed = pixels[y * width + x];
        if (Color.alpha(seed) == 0) {
            return;
        }
        int[] queue = new int[width * height];
        int head = 0;
        int tail = 0;
        int left = x;
        int top = y;
        int right = x;
        int bottom = y;
        queue[tail++] = y * width + x;
        pixels[y * width + x] = Color.TRANSPARENT;
        while (head < tail) {
            int p = queue[head++];
            int px = p % width;
            int py = p / width;
            left = Math.min(left, px);
            right = Math.max(right, px);
            top = Math.min(top, py);
            bottom = Math.max(bottom, py);
            int[] neighbours = {
                    px > 0 ? p - 1 : -1,
                    px < width - 1 ? p + 1 : -1,
                    py > 0 ? p - width : -1,
                    py < height - 1 ? p + width : -1
            };
            for (int n : neighbours) {
                if (n >= 0 && isNear(pixels[n], seed)) {
                    pixels[n] = Color.TRANSPARENT;
                    queue[tail++] = n;
                }
            }
        }
        // The step keeps the region as it is before the change is written.
        Step step = new Step(image, new Rect(left, top, right + 1, bottom + 1));
        image.setPixels(pixels, 0, width, 0, 0, width, height);
        addStep(step);
    }

    private boolean isNear(int color, int seed) {
        return Color.alpha(color) != 0
                && Math.abs(Color.red(color) - Color.red(seed)) <= threshold
                && Math.abs(Color.green(color) - Color.green(seed)) <= threshold
                && Math.abs(Color.blue(color) - Color.blue(seed)) <= threshold;
    }

    /**
     * Shows the brush circle and the finger point on the overlay, mapped to its coordinates.
     */
    private void showBrush(float x, float y, float brushX, float brushY, float brushRadius) {
        if (shaderView == null || !brushOutlineEnabled || !(getParent() instanceof View)) {
            return;
        }
        float[] points = {brushX, brushY, x, y};
        toParentMatrix(matrix);
        View parent = (View) getParent();
        matrix.postTranslate(parent.getLeft() - shaderView.getLeft(), parent.getTop() - shaderView.getTop());
        matrix.mapPoints(points);
        shaderView.setBrush(points[0], points[1], matrix.mapRadius(brushRadius), points[2], points[3]);
    }
}
