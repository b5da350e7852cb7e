/*
 * Stand-in for the gauge library, which no registry here serves: a view that draws a half-circle
 * gauge with its colour ranges between min and max, and a needle at the value.
 */
package com.ekn.gruzer.gaugelibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Each setter stores its value and calls invalidate; onDraw then maps every range and the value
 * through degrees, which clamps them to the half circle.
 */
public class HalfGauge extends View {
    private final List<Range> ranges = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private double minValue;
    private double maxValue = 100;
    private double value;

    public HalfGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void addRange(Range range) {
        ranges.add(range);
        invalidate();
    }

    public List<Range> getRanges() {
        return ranges;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
        invalidate();
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setValue(double value) {
        this.value = value;
        invalidate();
    }

    /** Degrees from the left end of the half circle, 0 at min and 180 at max. */
    private float degrees(double of) {
        double span = maxValue - minValue;
        double share = span <= 0 ? 0 : (of - minValue) / span;
        return (float) (180 * Math.max(0, Math.min(1, share)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getHeight() / 5f;
        float radius = Math.min(getWidth() / 2f, getHeight() - stroke / 2) - stroke / 2;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() - stroke / 2;
        arc.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        paint.setStrokeWidth(stroke);
        for (Range range : ranges) {
            paint.setColor(range.getColor());
            canvas.drawArc(arc, 180 + degrees(range.getFrom()), degrees(range.getTo()) - degrees(range.getFrom()), false, paint);
        }
        double needle = Math.toRadians(180 + degrees(value));
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(stroke / 3);
        canvas.drawLine(centerX, centerY, centerX + (float) (radius * Math.cos(needle)), centerY + (float) (radius * Math.sin(needle)), paint);
    }
}
