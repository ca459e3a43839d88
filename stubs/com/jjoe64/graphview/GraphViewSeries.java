/*
 * Stand-in for GraphView 3's GraphViewSeries: the points of one line, in ascending x order.
 */
package com.jjoe64.graphview;

public class GraphViewSeries {
    final GraphView.GraphViewData[] values;

    public GraphViewSeries(GraphView.GraphViewData[] values) {
        this.values = values;
    }
}
