package com.mivotor.menfashionjacketphotosuit;

/**
 * A two-dimensional vector, as TouchGestureDetector keeps the span between two pointers.
 */
public class Vector2 {

    public float x;
    public float y;

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
