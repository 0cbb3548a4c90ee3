/*
 * Stand-in for the chart library's entry. The chart library is not served at the API this app is
 * built against, so the statistics chart uses a small local stand-in.
 */
package com.github.mikephil.charting.data;

/**
 * One value of a chart at position x.
 */
public class Entry {

    private final float mX;
    private final float mY;

    public Entry(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
