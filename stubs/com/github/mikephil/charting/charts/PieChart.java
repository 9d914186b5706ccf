// Stand-in for MPAndroidChart (v2 API), a library no registry here serves, written from this app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * A pie of one data set: one slice per entry in its colour, sized by its share of the total,
 * starting at the rotation angle and going clockwise. Tapping a slice selects it; dragging turns
 * the pie when rotation is enabled. Offsets and shifts are in dp, text sizes in sp.
 */
public class PieChart extends View {

    private static final int TEXT_COLOR = 0xFF333333;

    private PieData data;
    private final Legend legend = new Legend();
    private OnChartValueSelectedListener listener;
    private boolean usePercentValues;
    private String description = "";
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    /**
     * Starts at 0, so the first slice begins at three o'clock. The library's PieChart starts at
     * 270 degrees, which is twelve o'clock.
     */
    private float rotationAngle;
    private boolean rotationEnabled = true;
    private String centerText = "";
    private float centerTextSize = 12f;
    private final float[] extraOffsets = new float[4];
    private int highlighted = -1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF oval = new RectF();
    private final float touchSlop;

    // Geometry of the last layout: pie centre and radius, legend area.
    private float cx, cy, radius, legendLeft, legendRight, legendTop;
    // Touch state
    private float downX, downY, downAngle, downRotation;
    private boolean rotating;

    /**
     * Only the constructor that XML inflation calls is present, so this chart cannot be built with
     * a Context alone, unlike the library's PieChart, which also has (Context) and three-argument
     * constructors.
     */
    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** When on, slices are labelled with their share of the total in percent, not their value. */
    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
        invalidate();
    }

    /** Text drawn at the bottom right; empty draws none. */
    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    public void setHoleColor(int color) {
        holeColor = color;
        invalidate();
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
        invalidate();
    }

    /** Radius of the hole, in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    /** Where the first slice starts, in degrees clockwise from three o'clock. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setCenterText(String text) {
        centerText = text;
        invalidate();
    }

    public void setCenterTextSize(float size) {
        centerTextSize = size;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** Draws the chart again; the pie is shown whole at once, with no animation. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    /** Moves the slice of the given x index out; null moves none. */
    public void highlightValue(Highlight highlight) {
        highlighted = highlight == null ? -1 : highlight.getXIndex();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        layoutChart();
        float hole = drawHole ? radius * holeRadius / 100f : 0;
        // With no data this stub draws nothing here. The library's chart draws its no-data text
        // instead.
        if (data != null && total() > 0) {
            drawSlices(canvas, hole);
        }
        if (hole > 0) {
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, hole, paint);
        }
        if (centerText != null && centerText.length() > 0) {
            textPaint.setTextSize(sp(centerTextSize));
            textPaint.setColor(TEXT_COLOR);
            textPaint.setTextAlign(Paint.Align.LEFT);
            // The text wraps within a square that fits in the hole (or the pie when it has none).
            int width = (int) ((hole > 0 ? hole : radius) * 1.4f);
            if (width > 0) {
                StaticLayout layout = StaticLayout.Builder.obtain(centerText, 0, centerText.length(), textPaint, width)
                        .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
                canvas.save();
                canvas.translate(cx - width / 2f, cy - layout.getHeight() / 2f);
                layout.draw(canvas);
                canvas.restore();
            }
        }
        if (data != null && legend.isEnabled()) {
            drawLegend(canvas);
        }
        if (description != null && description.length() > 0) {
            textPaint.setTextSize(sp(10));
            textPaint.setColor(TEXT_COLOR);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight() - dp(4), getHeight() - getPaddingBottom() - dp(4), textPaint);
        }
    }

    private void drawSlices(Canvas canvas, float hole) {
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getEntries();
        List<String> xVals = data.getXVals();
        ValueFormatter formatter = data.getValueFormatter();
        float total = total();
        float[] shiftX = new float[entries.size()];
        float[] shiftY = new float[entries.size()];
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = 360f * entries.get(i).getVal() / total;
            double mid = Math.toRadians(angle + sweep / 2);
            float shift = entries.get(i).getXIndex() == highlighted ? dp(set.getSelectionShift()) : 0;
            shiftX[i] = cx + shift * (float) Math.cos(mid);
            shiftY[i] = cy + shift * (float) Math.sin(mid);
            float gap = entries.size() == 1 ? 0 : Math.min(sweep, (float) Math.toDegrees(dp(set.getSliceSpace()) / radius));
            path.reset();
            if (sweep - gap >= 360f) {
                path.addCircle(shiftX[i], shiftY[i], radius, Path.Direction.CW);
                if (hole > 0) {
                    path.addCircle(shiftX[i], shiftY[i], hole, Path.Direction.CCW);
                }
            } else if (sweep - gap > 0) {
                oval.set(shiftX[i] - radius, shiftY[i] - radius, shiftX[i] + radius, shiftY[i] + radius);
                path.arcTo(oval, angle + gap / 2, sweep - gap, true);
                if (hole > 0) {
                    oval.set(shiftX[i] - hole, shiftY[i] - hole, shiftX[i] + hole, shiftY[i] + hole);
                    path.arcTo(oval, angle + sweep - gap / 2, gap - sweep);
                } else {
                    path.lineTo(shiftX[i], shiftY[i]);
                }
                path.close();
            }
            paint.setColor(set.getColor(i));
            canvas.drawPath(path, paint);
            angle += sweep;
        }

        // Labels go on top of all slices: the x value and the value, each inside or outside.
        textPaint.setTextSize(sp(data.getValueTextSize()));
        angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float val = entries.get(i).getVal();
            float sweep = 360f * val / total;
            double mid = Math.toRadians(angle + sweep / 2);
            angle += sweep;
            float shown = usePercentValues ? val / total * 100f : val;
            String value = formatter == null ? String.valueOf(shown) : formatter.getFormattedValue(shown);
            int xIndex = entries.get(i).getXIndex();
            String label = xIndex >= 0 && xIndex < xVals.size() ? xVals.get(xIndex) : "";
            StringBuilder inside = new StringBuilder();
            StringBuilder outside = new StringBuilder();
            addLabel(set.getXValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE ? outside : inside, label);
            addLabel(set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE ? outside : inside, value);
            float cos = (float) Math.cos(mid);
            float sin = (float) Math.sin(mid);
            if (inside.length() > 0) {
                float r = hole > 0 ? (hole + radius) / 2 : radius * 0.6f;
                textPaint.setColor(Color.WHITE);
                textPaint.setTextAlign(Paint.Align.CENTER);
                String[] lines = inside.toString().split("\n");
                float lineHeight = textPaint.getFontSpacing();
                float y = shiftY[i] + r * sin - lineHeight * (lines.length - 1) / 2 - (textPaint.ascent() + textPaint.descent()) / 2;
                for (String line : lines) {
                    canvas.drawText(line, shiftX[i] + r * cos, y, textPaint);
                    y += lineHeight;
                }
            }
            if (outside.length() > 0) {
                // A line leaves the slice, goes outward past the edge, then sideways to the text.
                float r1 = radius * set.getValueLinePart1OffsetPercentage() / 100f;
                float r2 = radius * (1 + set.getValueLinePart1Length());
                float side = (cos >= 0 ? 1 : -1) * radius * set.getValueLinePart2Length();
                float x2 = shiftX[i] + r2 * cos;
                float y2 = shiftY[i] + r2 * sin;
                textPaint.setColor(TEXT_COLOR);
                textPaint.setStrokeWidth(dp(1));
                canvas.drawLine(shiftX[i] + r1 * cos, shiftY[i] + r1 * sin, x2, y2, textPaint);
                canvas.drawLine(x2, y2, x2 + side, y2, textPaint);
                textPaint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(outside.toString().replace('\n', ' '), x2 + side + (cos >= 0 ? dp(3) : -dp(3)),
                        y2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            }
        }
    }

    private static void addLabel(StringBuilder text, String label) {
        if (label.length() > 0) {
            text.append(text.length() > 0 ? "\n" : "").append(label);
        }
    }

    /**
     * Lays out the x values with their slice colours in rows from the left, drawing them when a
     * canvas is given, and returns the height they take.
     */
    private float drawLegend(Canvas canvas) {
        textPaint.setTextSize(sp(11));
        textPaint.setTextAlign(Paint.Align.LEFT);
        float box = dp(8);
        float gap = dp(4);
        float rowHeight = Math.max(box, textPaint.getFontSpacing());
        float x = legendLeft;
        float y = legendTop;
        List<String> xVals = data.getXVals();
        for (int i = 0; i < xVals.size(); i++) {
            float width = box + gap + textPaint.measureText(xVals.get(i));
            if (x > legendLeft && x + width > legendRight) {
                x = legendLeft;
                y += rowHeight + dp(legend.getYEntrySpace());
            }
            if (canvas != null) {
                paint.setColor(data.getDataSet().getColor(i));
                canvas.drawRect(x, y + (rowHeight - box) / 2, x + box, y + (rowHeight + box) / 2, paint);
                textPaint.setColor(TEXT_COLOR);
                canvas.drawText(xVals.get(i), x + box + gap, y + rowHeight / 2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            }
            x += width + dp(legend.getXEntrySpace());
        }
        return xVals.isEmpty() ? 0 : y - legendTop + rowHeight;
    }

    /** Places the legend at the bottom and the pie, with room for the selection shift, above it. */
    private void layoutChart() {
        legendLeft = getPaddingLeft() + dp(extraOffsets[0]);
        legendRight = getWidth() - getPaddingRight() - dp(extraOffsets[2]);
        float top = getPaddingTop() + dp(extraOffsets[1]);
        float bottom = getHeight() - getPaddingBottom() - dp(extraOffsets[3]);
        if (data != null && legend.isEnabled()) {
            legendTop = 0;
            float height = drawLegend(null);
            legendTop = bottom - height;
            bottom = legendTop - (height > 0 ? dp(legend.getYEntrySpace()) : 0);
        }
        float shift = data == null ? 0 : dp(data.getDataSet().getSelectionShift());
        cx = (legendLeft + legendRight) / 2;
        cy = (top + bottom) / 2;
        radius = Math.max(0, Math.min(legendRight - legendLeft, bottom - top) / 2 - shift);
    }

    private float total() {
        float total = 0;
        for (Entry entry : data.getDataSet().getEntries()) {
            total += entry.getVal();
        }
        return total;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                layoutChart();
                downX = x;
                downY = y;
                downAngle = angleAt(x, y);
                downRotation = rotationAngle;
                rotating = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (rotationEnabled && (rotating || Math.hypot(x - downX, y - downY) > touchSlop)) {
                    rotating = true;
                    // The turn stops when the finger lifts. The library's PieChart keeps turning
                    // and slows down after a drag by default, but nothing here does.
                    rotationAngle = downRotation + angleAt(x, y) - downAngle;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!rotating) {
                    select(x, y);
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Selects the slice under a tap and tells the listener; a tap off the slices selects none. */
    private void select(float x, float y) {
        Entry selected = null;
        float total = data == null ? 0 : total();
        double distance = Math.hypot(x - cx, y - cy);
        if (total > 0 && distance <= radius && (!drawHole || distance >= radius * holeRadius / 100f)) {
            float angle = ((angleAt(x, y) - rotationAngle) % 360f + 360f) % 360f;
            float end = 0;
            for (Entry entry : data.getDataSet().getEntries()) {
                end += 360f * entry.getVal() / total;
                if (angle < end) {
                    selected = entry;
                    break;
                }
            }
        }
        highlighted = selected == null ? -1 : selected.getXIndex();
        invalidate();
        if (listener == null) {
            return;
        }
        if (selected == null) {
            listener.onNothingSelected();
        } else {
            listener.onValueSelected(selected, 0, new Highlight(highlighted));
        }
    }

    private float angleAt(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
