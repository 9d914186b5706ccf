// Stand-in for AndroidCharts' LineView, a library no registry here serves, written from this app's calls.
package im.dacer.androidcharts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

/**
 * A line chart: each series is a polyline in its colour over the bottom texts, which are spaced
 * evenly across the width. The value axis runs from zero (or the lowest value, if below zero) at
 * the bottom to the highest value at the top.
 */
public class LineView extends View {

    private int[] colors = {Color.BLACK};
    private boolean drawDotLine;
    // Kept as set; this stand-in shows no popups.
    private int showPopup;
    private final ArrayList<String> bottomTexts = new ArrayList<>();
    private final ArrayList<ArrayList<Float>> series = new ArrayList<>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Colour of each series, in order; the array repeats when there are more series. */
    public void setColorArray(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    /** When on, each point is drawn as a dot on its line. */
    public void setDrawDotLine(boolean drawDotLine) {
        this.drawDotLine = drawDotLine;
        invalidate();
    }

    public void setShowPopup(int mode) {
        showPopup = mode;
    }

    public void setBottomTextList(ArrayList<String> bottomTexts) {
        this.bottomTexts.clear();
        this.bottomTexts.addAll(bottomTexts);
        invalidate();
    }

    public void setDataList(ArrayList<ArrayList<Integer>> dataList) {
        series.clear();
        for (ArrayList<Integer> values : dataList) {
            ArrayList<Float> floats = new ArrayList<>();
            for (Integer value : values) {
                floats.add(value.floatValue());
            }
            series.add(floats);
        }
        invalidate();
    }

    public void setFloatDataList(ArrayList<ArrayList<Float>> dataList) {
        series.clear();
        for (ArrayList<Float> values : dataList) {
            series.add(new ArrayList<>(values));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = bottomTexts.size();
        float min = 0;
        float max = 0;
        for (ArrayList<Float> values : series) {
            count = Math.max(count, values.size());
            for (float value : values) {
                min = Math.min(min, value);
                max = Math.max(max, value);
            }
        }
        if (count == 0) {
            return;
        }
        if (max == min) {
            max = min + 1;
        }
        paint.setTextSize(dp(12));
        paint.setTextAlign(Paint.Align.CENTER);
        // The side margins leave room for half of the widest bottom text.
        float margin = dp(6);
        for (String text : bottomTexts) {
            margin = Math.max(margin, paint.measureText(text) / 2 + dp(2));
        }
        float left = getPaddingLeft() + margin;
        float right = getWidth() - getPaddingRight() - margin;
        float top = getPaddingTop() + dp(10);
        float textBaseline = getHeight() - getPaddingBottom() - paint.descent();
        float bottom = textBaseline + paint.ascent() - dp(8);
        float step = count > 1 ? (right - left) / (count - 1) : 0;
        float start = count > 1 ? left : (left + right) / 2;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        for (int i = 0; i < bottomTexts.size(); i++) {
            canvas.drawText(bottomTexts.get(i), start + i * step, textBaseline, paint);
        }
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(dp(1));
        canvas.drawLine(left, bottom, right, bottom, paint);

        paint.setStrokeWidth(dp(2));
        for (int s = 0; s < series.size(); s++) {
            ArrayList<Float> values = series.get(s);
            paint.setColor(colors.length == 0 ? Color.BLACK : colors[s % colors.length]);
            path.reset();
            for (int i = 0; i < values.size(); i++) {
                float x = start + i * step;
                float y = bottom - (values.get(i) - min) / (max - min) * (bottom - top);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
                if (drawDotLine) {
                    canvas.drawCircle(x, y, dp(3), paint);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
