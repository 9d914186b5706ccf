// Stand-in for MPAndroidChart (v2 API), a library no registry here serves, written from this app's calls.
package com.github.mikephil.charting.data;

/** One value of a data set and the index of the x value (label) it belongs to. */
public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
