// Stand-in for MPAndroidChart (v2 API), a library no registry here serves, written from this app's calls.
package com.github.mikephil.charting.formatter;

/** Turns a value drawn on the chart into its label. */
public interface ValueFormatter {

    String getFormattedValue(float value);
}
