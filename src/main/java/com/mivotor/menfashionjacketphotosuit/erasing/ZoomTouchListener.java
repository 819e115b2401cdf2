package com.mivotor.menfashionjacketphotosuit.erasing;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Touch listener of the editing area in zoom mode: one finger drags the view (translation), two
 * fingers pinch it (scale about their focus). Event coordinates arrive in the view's own,
 * transformed space, so each move is measured against the point where the gesture started.
 */
public class ZoomTouchListener implements View.OnTouchListener {

    private static final float MIN_SCALE = 0.3f;
    private static final float MAX_SCALE = 10.0f;

    private final TouchGestureDetector gestureDetector;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private float prevX;
    private float prevY;

    public ZoomTouchListener() {
        gestureDetector = new TouchGestureDetector(new PinchListener());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        gestureDetector.onTouchEvent(view, event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                prevX = event.getX();
                prevY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                int index = event.findPointerIndex(activePointerId);
                if (index >= 0 && !gestureDetector.isInProgress()) {
                    translate(view, event.getX(index) - prevX, event.getY(index) - prevY);
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on with the finger that stays, from where it is now.
                int upIndex = event.getActionIndex();
                if (event.getPointerId(upIndex) == activePointerId) {
                    activePointerId = event.getPointerId(upIndex == 0 ? 1 : 0);
                }
                int keptIndex = event.findPointerIndex(activePointerId);
                prevX = event.getX(keptIndex);
                prevY = event.getY(keptIndex);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
        }
        return true;
    }

    /**
     * Moves the view by a vector given in its own coordinates.
     */
    private static void translate(View view, float deltaX, float deltaY) {
        float[] delta = {deltaX, deltaY};
        view.getMatrix().mapVectors(delta);
        view.setTranslationX(view.getTranslationX() + delta[0]);
        view.setTranslationY(view.getTranslationY() + delta[1]);
        invalidateChildren(view);
    }

    /**
     * Moves the pivot to (pivotX, pivotY) without moving what the view shows.
     */
    private static void setPivot(View view, float pivotX, float pivotY) {
        if (view.getPivotX() == pivotX && view.getPivotY() == pivotY) {
            return;
        }
        float[] before = {0, 0};
        view.getMatrix().mapPoints(before);
        view.setPivotX(pivotX);
        view.setPivotY(pivotY);
        float[] after = {0, 0};
        view.getMatrix().mapPoints(after);
        view.setTranslationX(view.getTranslationX() - (after[0] - before[0]));
        view.setTranslationY(view.getTranslationY() - (after[1] - before[1]));
    }

    /**
     * Children that draw against the view's transform (EraserView keeps the frame still) must
     * draw again when it changes.
     */
    private static void invalidateChildren(View view) {
        view.invalidate();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(i).invalidate();
            }
        }
    }

    private class PinchListener extends TouchGestureDetector.EmptyGestureListener {

        private float pivotX;
        private float pivotY;

        @Override
        public boolean onGestureStarted(View view, TouchGestureDetector detector) {
            pivotX = detector.getFocusX();
            pivotY = detector.getFocusY();
            return true;
        }

        /**
         * Returns false, so the detector keeps measuring from the start of the gesture: the span
         * and focus are then taken in the view's current space, which undoes the scale and
         * translation already applied.
         */
        @Override
        public boolean onGestureProgress(View view, TouchGestureDetector detector) {
            float factor = detector.getScaleFactor();
            if (Float.isNaN(factor) || Float.isInfinite(factor) || factor <= 0) {
                return false;
            }
            setPivot(view, pivotX, pivotY);
            translate(view, detector.getFocusX() - pivotX, detector.getFocusY() - pivotY);
            float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, view.getScaleX() * factor));
            view.setScaleX(scale);
            view.setScaleY(scale);
            return false;
        }
    }
}
