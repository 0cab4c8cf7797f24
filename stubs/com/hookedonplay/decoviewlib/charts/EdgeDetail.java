// Stand-in for the DecoView library (EdgeDetail): a thin edge arc drawn along a series.
package com.hookedonplay.decoviewlib.charts;

public class EdgeDetail {
    public enum EdgeType { EDGE_INNER, EDGE_OUTER }

    private final EdgeType edgeType;
    private final int color;
    private final float ratio;

    /** ratio is the edge's share of the series line width. */
    public EdgeDetail(EdgeType edgeType, int color, float ratio) {
        this.edgeType = edgeType;
        this.color = color;
        this.ratio = ratio;
    }

    public EdgeType getEdgeType() {
        return edgeType;
    }

    public int getColor() {
        return color;
    }

    public float getRatio() {
        return ratio;
    }
}
