/*
 * Stand-in for the gauge library's colour range (see HalfGauge).
 */
package com.ekn.gruzer.gaugelibrary;

/**
 * A plain holder read by HalfGauge.onDraw; every field starts at 0.
 */
public class Range {
    private int color;
    private double from;
    private double to;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public double getFrom() {
        return from;
    }

    public void setFrom(double from) {
        this.from = from;
    }

    public double getTo() {
        return to;
    }

    public void setTo(double to) {
        this.to = to;
    }
}
