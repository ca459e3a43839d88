/*
 * Stand-in for GraphView 3's GraphView: a plain view with a movable x view port, y bounds, grid
 * and axis labels (through the CustomLabelFormatter when one is set); subclasses draw the series.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class GraphView extends View {

    public static class GraphViewData {
        public final double x;
        public final double y;

        public GraphViewData(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    private final String title;
    private final List<GraphViewSeries> series = new ArrayList<>();
    private final GraphViewStyle style = new GraphViewStyle();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private CustomLabelFormatter labelFormatter;
    private boolean manualYBounds;
    private double manualMaxY, manualMinY;
    private double viewportStart, viewportSize;
    private boolean scalable, scrollable;
    private ScaleGestureDetector scaleDetector;
    private float lastTouchX;

    public GraphView(Context context, String title) {
        super(context);
        this.title = title;
        textPaint.setColor(Color.DKGRAY);
        gridPaint.setColor(Color.LTGRAY);
    }

    public void addSeries(GraphViewSeries s) {
        series.add(s);
        invalidate();
    }

    public GraphViewStyle getGraphViewStyle() {
        return style;
    }

    public void setCustomLabelFormatter(CustomLabelFormatter formatter) {
        this.labelFormatter = formatter;
    }

    public void setManualYAxisBounds(double max, double min) {
        manualMaxY = max;
        manualMinY = min;
        manualYBounds = true;
    }

    public void setViewPort(double start, double size) {
        viewportStart = start;
        viewportSize = size;
        invalidate();
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    /**
     * In this stub, turning scaling on leaves scrolling as it was, so a one-finger drag moves the
     * view port only after setScrollable(true); GraphView 3 turns scrolling on as well when
     * scaling is turned on.
     */
    public void setScalable(boolean scalable) {
        this.scalable = scalable;
        if (scalable && scaleDetector == null) {
            scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    double center = viewportStart + viewportSize / 2;
                    viewportSize = Math.min(viewportSize / detector.getScaleFactor(), getMaxX() - getMinX());
                    viewportStart = center - viewportSize / 2;
                    keepViewportInData();
                    invalidate();
                    return true;
                }
            });
        }
    }

    /** Shows the last viewportSize of the data. */
    public void scrollToEnd() {
        viewportStart = getMaxX() - viewportSize;
        keepViewportInData();
        invalidate();
    }

    protected abstract void drawSeries(Canvas canvas, GraphViewData[] values, float left, float top, float width,
                                       float height, double minX, double maxX, double minY, double maxY);

    private double getMinX() {
        double min = Double.MAX_VALUE;
        for (GraphViewSeries s : series)
            for (GraphViewData d : s.values) min = Math.min(min, d.x);
        return series.isEmpty() ? 0 : min;
    }

    private double getMaxX() {
        double max = -Double.MAX_VALUE;
        for (GraphViewSeries s : series)
            for (GraphViewData d : s.values) max = Math.max(max, d.x);
        return series.isEmpty() ? 0 : max;
    }

    private void keepViewportInData() {
        if (viewportStart + viewportSize > getMaxX()) viewportStart = getMaxX() - viewportSize;
        if (viewportStart < getMinX()) viewportStart = getMinX();
    }

    private String label(double value, boolean isX) {
        String s = labelFormatter == null ? null : labelFormatter.formatLabel(value, isX);
        return s != null ? s : String.format("%.1f", value);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scalable && scaleDetector != null) scaleDetector.onTouchEvent(event);
        if (scrollable && viewportSize > 0 && event.getPointerCount() == 1) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                double perPixel = viewportSize / Math.max(1, getWidth());
                viewportStart -= (event.getX() - lastTouchX) * perPixel;
                keepViewportInData();
                invalidate();
            }
            lastTouchX = event.getX();
        }
        return scrollable || scalable || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (200 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        textPaint.setTextSize(style.textSize);
        double minX = viewportSize > 0 ? viewportStart : getMinX();
        double maxX = viewportSize > 0 ? viewportStart + viewportSize : getMaxX();
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (GraphViewSeries s : series)
            for (GraphViewData d : s.values) {
                minY = Math.min(minY, d.y);
                maxY = Math.max(maxY, d.y);
            }
        if (manualYBounds) {
            minY = manualMinY;
            maxY = manualMaxY;
        }
        if (maxX == minX) maxX = minX + 1;
        if (maxY == minY) maxY = minY + 1;

        float titleHeight = title == null || title.isEmpty() ? 0 : style.textSize * 1.5f;
        float labelWidth = textPaint.measureText(label(maxY, false)) + style.textSize / 2;
        float left = labelWidth, top = titleHeight + style.textSize / 2;
        float width = getWidth() - left - style.textSize, height = getHeight() - top - style.textSize * 2;
        if (titleHeight > 0) canvas.drawText(title, left, style.textSize, textPaint);

        int nV = Math.max(2, style.numVerticalLabels);
        for (int i = 0; i < nV; i++) {
            double v = maxY - (maxY - minY) * i / (nV - 1);
            float y = top + height * i / (nV - 1);
            if (style.gridStyle == GraphViewStyle.GridStyle.BOTH || style.gridStyle == GraphViewStyle.GridStyle.HORIZONTAL)
                canvas.drawLine(left, y, left + width, y, gridPaint);
            canvas.drawText(label(v, false), 0, y + style.textSize / 3, textPaint);
        }
        int nH = Math.max(2, style.numHorizontalLabels);
        for (int i = 0; i < nH; i++) {
            double v = minX + (maxX - minX) * i / (nH - 1);
            float x = left + width * i / (nH - 1);
            if (style.gridStyle == GraphViewStyle.GridStyle.BOTH || style.gridStyle == GraphViewStyle.GridStyle.VERTICAL)
                canvas.drawLine(x, top, x, top + height, gridPaint);
            String text = label(v, true);
            canvas.drawText(text, Math.max(0, Math.min(x - textPaint.measureText(text) / 2, getWidth() - textPaint.measureText(text))),
                    top + height + style.textSize * 1.5f, textPaint);
        }

        canvas.save();
        canvas.clipRect(left, top, left + width, top + height);
        for (GraphViewSeries s : series)
            drawSeries(canvas, s.values, left, top, width, height, minX, maxX, minY, maxY);
        canvas.restore();
    }
}
