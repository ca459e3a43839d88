/*
 * Stand-in for GraphView 3's GraphViewStyle: grid lines, label text size and label counts.
 */
package com.jjoe64.graphview;

public class GraphViewStyle {
    public enum GridStyle {BOTH, VERTICAL, HORIZONTAL, NONE}

    GridStyle gridStyle = GridStyle.BOTH;
    float textSize = 24;
    int numHorizontalLabels = 5;
    int numVerticalLabels = 5;

    public void setGridStyle(GridStyle gridStyle) {
        this.gridStyle = gridStyle;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setNumHorizontalLabels(int numHorizontalLabels) {
        this.numHorizontalLabels = numHorizontalLabels;
    }

    public void setNumVerticalLabels(int numVerticalLabels) {
        this.numVerticalLabels = numVerticalLabels;
    }
}
