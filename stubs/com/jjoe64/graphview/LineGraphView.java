/*
 * Stand-in for GraphView 3's LineGraphView: draws each series as a line through its points.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class LineGraphView extends GraphView {
    /**
     * This stub draws every series with one fixed color and stroke width, while GraphView 3 takes
     * both from each series' style.
     */
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineGraphView(Context context, String title) {
        super(context, title);
        linePaint.setColor(Color.rgb(0, 119, 204));
        linePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void drawSeries(Canvas canvas, GraphViewData[] values, float left, float top, float width, float height,
                              double minX, double maxX, double minY, double maxY) {
        float lastX = 0, lastY = 0;
        for (int i = 0; i < values.length; i++) {
            float x = left + (float) ((values[i].x - minX) / (maxX - minX) * width);
            float y = top + height - (float) ((values[i].y - minY) / (maxY - minY) * height);
            if (i > 0) {
                canvas.drawLine(lastX, lastY, x, y, linePaint);
            }
            lastX = x;
            lastY = y;
        }
    }
}
