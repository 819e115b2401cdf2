package com.mivotor.menfashionjacketphotosuit.erasing;

import android.view.MotionEvent;
import android.view.View;

import com.mivotor.menfashionjacketphotosuit.Vector2;

/**
 * Follows one pair of pointers from a MotionEvent stream and reports the vector between them,
 * their midpoint and the change in their distance to a GestureListener. Other pointers only matter
 * as replacements when one of the pair lifts.
 */
public class TouchGestureDetector {

    public interface GestureListener {
        public boolean onGestureStarted(View view, TouchGestureDetector detector);

        void onGestureEnded(View view, TouchGestureDetector detector);

        public boolean onGestureProgress(View view, TouchGestureDetector detector);
    }

    public static class EmptyGestureListener implements GestureListener {
        @Override
        public void onGestureEnded(View view, TouchGestureDetector detector) {
        }

        @Override
        public boolean onGestureStarted(View view, TouchGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onGestureProgress(View view, TouchGestureDetector detector) {
            return true;
        }
    }

    /**
     * prevDeltaX and prevDeltaY hold the second pointer's position minus the first's, taken from
     * previousEvent.
     */
    private float prevDeltaX;
    private float prevDeltaY;
    private Vector2 deltaVector = new Vector2();
    private float deltaX;
    private float deltaY;
    private float focusX;
    private float focusY;
    private float pressureSum;
    private float prevPressureSum;
    /**
     * -1 marks these cached values as not yet computed. updateFromEvent sets them back to -1 for
     * every event. A span is never negative, so -1 cannot be a computed span.
     */
    private float cachedCurrentSpan;
    private float cachedPreviousSpan;
    private float cachedScaleFactor;

    /**
     * Whether a two-pointer gesture is currently being tracked.
     */
    private boolean inProgress;

    /**
     * Set when a tracked pointer is missing from an event; further events are
     * ignored until the next {@link MotionEvent#ACTION_DOWN}.
     */
    private boolean aborted;

    /**
     * The pointer IDs of the two pointers that make up the gesture.
     */
    private int firstPointerId;
    private int secondPointerId;
    private boolean isFirstPointerPrimary;

    /**
     * Receives the gesture callbacks.
     */
    private final GestureListener listener;

    /**
     * The event the current movement is measured from.
     */
    private MotionEvent previousEvent;

    /**
     * A copy of the most recent event passed to {@link #updateFromEvent(View, MotionEvent)}.
     */
    private MotionEvent lastEvent;

    TouchGestureDetector(GestureListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the index of a pointer that is neither the pointer with
     * {@code pointerId} nor the pointer at index {@code excluded}.
     *
     * @param event The {@link MotionEvent} that contains the pointers.
     * @param pointerId The pointer ID whose index will be skipped.
     * @param excluded A pointer index that will be skipped as well.
     * @return The first index of another pointer, or -1 if there is none.
     */
    private int findOtherPointerIndex(MotionEvent event, int pointerId, int excluded) {
        // The lowest qualifying index wins. Passing -1 as excluded skips only pointerId. If
        // pointerId is absent, findPointerIndex gives -1 and only excluded is skipped.
        int pointerCount = event.getPointerCount();
        int pointerIndex = event.findPointerIndex(pointerId);

        for (int i = 0; i < pointerCount; i++) {
            if (i != excluded && i != pointerIndex) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Get the distance between the two pointers in the current event, in pixels.
     */
    private float getCurrentSpan() {
        if (cachedCurrentSpan == -1) {
            float spanX = deltaX;
            float spanY = deltaY;
            // Example: a delta of (30, 40) gives a span of 50.
            float trueSpan = (float) Math.sqrt(spanX * spanX + spanY * spanY);
            cachedCurrentSpan = trueSpan;
        }

        return cachedCurrentSpan;
    }

    /**
     * Get the distance between the two pointers in {@code previousEvent}, in pixels.
     */
    private float getPreviousSpan() {
        if (cachedPreviousSpan == -1) {
            float prevSpanX = prevDeltaX;
            float prevSpanY = prevDeltaY;
            cachedPreviousSpan = (float) Math.sqrt((prevSpanX * prevSpanX) + (prevSpanY * prevSpanY));
        }

        return cachedPreviousSpan;
    }

    /**
     * Clears the {@link TouchGestureDetector} state.
     */
    private void reset() {
        // After reset, previousEvent must be obtained again before updateFromEvent runs, since
        // updateFromEvent reads it with no null check.
        if (previousEvent != null) {
            previousEvent.recycle();
            previousEvent = null;
        }
        if (lastEvent != null) {
            lastEvent.recycle();
            lastEvent = null;
        }
        inProgress = false;
        // Both IDs are cleared here, so callers that need the old pair copy the IDs first.
        firstPointerId = MotionEvent.INVALID_POINTER_ID;
        secondPointerId = MotionEvent.INVALID_POINTER_ID;
        aborted = false;
    }

    private void updateFromEvent(View view, MotionEvent event) {
        if (lastEvent != null) {
            lastEvent.recycle();
        }
        lastEvent = MotionEvent.obtain(event);

        cachedCurrentSpan = -1;
        cachedPreviousSpan = -1;
        cachedScaleFactor = -1;
        deltaVector.set(0, 0);

        // prevFirstIndex and prevSecondIndex index previousEvent; firstIndex and secondIndex index
        // the current event. If either pointer is missing from either event, the stream is
        // aborted.
        int prevFirstIndex = previousEvent.findPointerIndex(firstPointerId);
        int prevSecondIndex = previousEvent.findPointerIndex(secondPointerId);
        int firstIndex = event.findPointerIndex(firstPointerId);
        int secondIndex = event.findPointerIndex(secondPointerId);

        if (prevFirstIndex < 0 || prevSecondIndex < 0 ||
                firstIndex < 0 || secondIndex < 0) {
            // From here on onTouchEvent returns false until the next ACTION_DOWN, and deltaVector
            // stays (0, 0).
            aborted = true;

            // If we are inProgress, stop it.
            if (inProgress) {
                listener.onGestureEnded(view, this);
            }
            return;
        }

        float prevFirstX = previousEvent.getX(prevFirstIndex);
        float prevFirstY = previousEvent.getY(prevFirstIndex);
        float prevSecondX = previousEvent.getX(prevSecondIndex);
        float prevSecondY = previousEvent.getY(prevSecondIndex);
        // The delta and focus below are measured from the first pointer's current position.
        float firstX = event.getX(firstIndex);
        float firstY = event.getY(firstIndex);
        float newDeltaX = event.getX(secondIndex) - firstX;
        float newDeltaY = event.getY(secondIndex) - firstY;
        deltaVector.set(newDeltaX, newDeltaY);
        prevDeltaX = prevSecondX - prevFirstX;
        prevDeltaY = prevSecondY - prevFirstY;

        deltaX = newDeltaX;
        deltaY = newDeltaY;

        // Midpoint of the pair: first at (100, 200) and second at (300, 260) give a delta of (200,
        // 60) and a focus of (200, 230).
        focusX = firstX + newDeltaX * 0.5f;
        focusY = firstY + newDeltaY * 0.5f;

        // Combined pressure of both pointers in the current and the previous event.
        pressureSum = event.getPressure(firstIndex) +
                event.getPressure(secondIndex);
        prevPressureSum = previousEvent.getPressure(prevFirstIndex) +
                previousEvent.getPressure(prevSecondIndex);
    }

    Vector2 getDeltaVector() {
        return deltaVector;
    }

    float getFocusX() {
        return focusX;
    }

    float getFocusY() {
        return focusY;
    }

    /**
     * Ratio of the current pointer distance to the previous one, cached.
     */
    float getScaleFactor() {
        if (cachedScaleFactor == -1) {
            // Example: a span of 50 now against 40 before gives 1.25. A previous span of 0 gives
            // Infinity, or NaN when both spans are 0.
            cachedScaleFactor = getCurrentSpan() / getPreviousSpan();
        }
        return cachedScaleFactor;
    }

    /**
     * Returns {@code true} if a two-finger gesture is in progress.
     *
     * @return {@code true} if a two-finger gesture is in progress, {@code false} otherwise.
     */
    boolean isInProgress() {
        return inProgress;
    }

    /**
     * Accepts MotionEvents and dispatches events to a {@link GestureListener}
     * when appropriate.
     * <p>
     * Applications should pass a complete and consistent event stream to this method.
     * A complete and consistent event stream involves all MotionEvents from the initial ACTION_DOWN to the final ACTION_UP or
     * ACTION_CANCEL.
     *
     * @param event The event to process.
     * @return {@code false} if the gesture was aborted, {@code true} otherwise.
     */
    public boolean onTouchEvent(View view, MotionEvent event) {
        int actionCode = event.getActionMasked();

        // A new stream starts with ACTION_DOWN, so reset runs before the aborted check; this is
        // the only place aborted is cleared.
        if (actionCode == MotionEvent.ACTION_DOWN) {
            reset();
        }

        // Ignore the rest of the stream once the gesture was aborted.
        if (aborted) {
            return false;
        }

        if (inProgress) {
            switch (actionCode) {
                case MotionEvent.ACTION_MOVE:
                    // Transform gesture is in progress - attempt to handle it
                    updateFromEvent(view, event);
                    // In gesture mode 1 the start event only moves on while the pressure
                    // holds up and the listener accepts the progress.
                    if (EraserActivity2.toolMode == 1
                            && (pressureSum / prevPressureSum <= 0.67f || !listener.onGestureProgress(view, this))) {
                        // Skipping the swap keeps previousEvent as the reference, so the next MOVE
                        // is measured from the same older event. A drop means pressureSum /
                        // prevPressureSum is at most 0.67, e.g. a sum falling from 1.0 to 0.6. In
                        // other modes onGestureProgress is never called here and previousEvent
                        // always advances.
                        break;
                    }
                    // Advancing the reference makes each delta cover one step between consecutive
                    // MOVE events.
                    previousEvent.recycle();
                    previousEvent = MotionEvent.obtain(event);
                    break;

                case MotionEvent.ACTION_UP:
                    // Gesture ended due to UP even and implicitly no secondary pointers present (single-touch)
                    reset();
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // Gesture ended due to one of the pointers lifting
                    int actionIndex = event.getActionIndex();
                    int pointerCount = event.getPointerCount();
                    int pointerId = event.getPointerId(actionIndex);


                    boolean gestureEnded = false;
                    // With more than two pointers, one can replace the lifted pointer. A lifted
                    // pointer outside the pair leaves both IDs unchanged.
                    if (pointerCount > 2) {
                        if (pointerId == firstPointerId) {
                            // The pointer that was stored in firstPointerId has
                            // left the event stream; look for a replacement.
                            int newPointerIndex = findOtherPointerIndex(event, secondPointerId, actionIndex);

                            if (newPointerIndex < 0) {
                                gestureEnded = true;
                            } else {
                                // The last event now acts as the start event.
                                // Set the pointer IDs accordingly
                                listener.onGestureEnded(view, this);

                                firstPointerId = event.getPointerId(newPointerIndex);
                                isFirstPointerPrimary = true;
                                previousEvent.recycle();
                                previousEvent = MotionEvent.obtain(event);
                                updateFromEvent(view, event);
                                // The listener's answer decides whether tracking goes on with the
                                // new pair.
                                inProgress = listener.onGestureStarted(view, this);
                            }
                        } else if (pointerId == secondPointerId) {
                            // The pointer that was stored in secondPointerId
                            // has left the event stream; look for a replacement.
                            int newPointerIndex = findOtherPointerIndex(event, firstPointerId, actionIndex);
                            if (newPointerIndex < 0) {
                                gestureEnded = true;
                            } else {
                                // The last event now acts as the start event.
                                // Set the pointer IDs accordingly
                                listener.onGestureEnded(view, this);
                                secondPointerId = event.getPointerId(newPointerIndex);
                                isFirstPointerPrimary = false;
                                previousEvent.recycle();
                                previousEvent = MotionEvent.obtain(event);
                                updateFromEvent(view, event);
                                inProgress = listener.onGestureStarted(view, this);
                            }
                        }
                        previousEvent.recycle();
                        previousEvent = MotionEvent.obtain(event);
                        updateFromEvent(view, event);
                    } else {
                        // With two or fewer pointers the gesture ends.
                        gestureEnded = true;
                    }

                    if (!gestureEnded) {
                        break;
                    }

                    updateFromEvent(view, event);

                    // Compute the new start point, given the remaining pointer (still in contact with the screen).
                    int oldPointerId;
                    if (pointerId == firstPointerId) {
                        oldPointerId = secondPointerId;
                    } else {
                        oldPointerId = firstPointerId;
                    }
                    // The surviving pointer of the pair becomes firstPointerId, so a later
                    // POINTER_DOWN pairs with it.
                    int oldPointerIndex = event.findPointerIndex(oldPointerId);

                    float replayX = event.getX(oldPointerIndex);
                    float replayY = event.getY(oldPointerIndex);

                    // Reset focus to the remaining pointer that was not lifted up.
                    focusX = replayX;
                    focusY = replayY;

                    // The listener sees the focus set just above, the position of the pointer
                    // still down.
                    listener.onGestureEnded(view, this);
                    reset();
                    // reset cleared firstPointerId, so the surviving ID is restored after it.
                    firstPointerId = oldPointerId;
                    isFirstPointerPrimary = true;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    // A new pointer restarts the gesture as its second pointer.
                    listener.onGestureEnded(view, this);
                    int oldFirstId = firstPointerId;
                    int oldSecondId = secondPointerId;
                    reset();
                    previousEvent = MotionEvent.obtain(event);
                    // isFirstPointerPrimary picks which pointer of the old pair stays; the new
                    // pointer always becomes the second.
                    firstPointerId = !isFirstPointerPrimary ? oldSecondId : oldFirstId;
                    secondPointerId = event.getPointerId(event.getActionIndex());
                    isFirstPointerPrimary = false;
                    // If the kept ID is gone or equals the new pointer, the lowest other index is
                    // used instead. A POINTER_DOWN carries at least two pointers, so one exists.
                    if (event.findPointerIndex(firstPointerId) < 0 || firstPointerId == secondPointerId) {
                        firstPointerId = event.getPointerId(findOtherPointerIndex(event, secondPointerId, -1));
                    }
                    updateFromEvent(view, event);
                    inProgress = listener.onGestureStarted(view, this);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    // Gesture is cancelled by the system (incoming call, etc.)
                    // no secondary pointer present
                    listener.onGestureEnded(view, this);
                    reset();
                    break;
            }

            return true;
        }

        // Gesture is not in progress
        switch (actionCode) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // previousEvent can still hold a copy here when an earlier onGestureStarted
                // returned false.
                if (previousEvent != null) {
                    previousEvent.recycle();
                }

                previousEvent = MotionEvent.obtain(event);

                int actionIndex = event.getActionIndex();
                // After reset, firstPointerId is INVALID_POINTER_ID, so the index is -1 and a
                // replacement is picked.
                int firstIndex = event.findPointerIndex(firstPointerId);
                secondPointerId = event.getPointerId(actionIndex);

                // If the active first index is invalid, fix it.
                // This could be the case if the pointer for the first index left the event stream.
                if (firstIndex < 0 || firstIndex == actionIndex) {
                    firstPointerId = event.getPointerId(findOtherPointerIndex(event, secondPointerId, -1));
                }
                isFirstPointerPrimary = false;
                updateFromEvent(view, event);

                // If the listener declines, tracking stays idle and the next POINTER_DOWN tries
                // again.
                inProgress = listener.onGestureStarted(view, this);
                break;

            case MotionEvent.ACTION_DOWN:
                // This is always the first pointer to enter for this gesture.
                firstPointerId = event.getPointerId(0);
                isFirstPointerPrimary = true;
                break;

            case MotionEvent.ACTION_UP:
                // Somehow the gesture ended before it started.
                reset();
                break;
        }

        return true;
    }
}
