package com.norrolin.pikachu_android;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Lies over the map and draws the route between two matched or hinted cards: a line through the
 * centres of the matrix cells it passes, border cells included, placed as DrawView.DrawBG places
 * the cards and offset by where the map sits.
 */
public class DrawPath extends View {
    private volatile float[] lines = new float[0];

    public DrawPath(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** xs and ys hold the columns and rows of the route's count cells. */
    public void drawPath(int count, int[] xs, int[] ys) {
        float[] points = new float[Math.max(0, count - 1) * 4];
        for (int i = 0; i + 1 < count; i++) {
            points[4 * i] = centreX(xs[i]);
            points[4 * i + 1] = centreY(ys[i]);
            points[4 * i + 2] = centreX(xs[i + 1]);
            points[4 * i + 3] = centreY(ys[i + 1]);
        }
        lines = points;
        invalidate();
    }

    /** Clears the route, on the UI thread. */
    public void drawPath0() {
        lines = new float[0];
        invalidate();
    }

    /** Clears the route from another thread. */
    public void drawPath() {
        lines = new float[0];
        postInvalidate();
    }

    private float centreX(int column) {
        return DrawView.left + DrawView.width - (DrawView.GameWidth + 1 - column) * DrawView.CardSizeW
                + DrawView.CardSizeW / 2f;
    }

    private float centreY(int row) {
        return DrawView.top + (row - 1) * DrawView.CardSizeH + DrawView.CardSizeH / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float[] points = lines;
        if (points.length > 0) {
            canvas.drawLines(points, DrawView.paintPath);
        }
    }
}
