// Stand-in for the DecoView library (SeriesItem): one arc series and how it is drawn.
package com.hookedonplay.decoviewlib.charts;

public class SeriesItem {
    private final int color;
    private final float minValue;
    private final float maxValue;
    private final float initialValue;
    private final boolean initialVisibility;
    private final float lineWidth;
    private final boolean capRounded;
    private final EdgeDetail edgeDetail;
    private final boolean spinClockwise;

    private SeriesItem(Builder b) {
        color = b.color;
        minValue = b.minValue;
        maxValue = b.maxValue;
        initialValue = b.initialValue;
        initialVisibility = b.initialVisibility;
        lineWidth = b.lineWidth;
        capRounded = b.capRounded;
        edgeDetail = b.edgeDetail;
        spinClockwise = b.spinClockwise;
    }

    public int getColor() {
        return color;
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getInitialValue() {
        return initialValue;
    }

    public boolean getInitialVisibility() {
        return initialVisibility;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public boolean getRoundCap() {
        return capRounded;
    }

    public EdgeDetail getEdgeDetail() {
        return edgeDetail;
    }

    public boolean getSpinClockwise() {
        return spinClockwise;
    }

    /**
     * Only some of the real builder's options exist here; inset, interpolator, chart style and arc
     * listeners are absent.
     */
    public static class Builder {
        private final int color;
        private float minValue = 0;
        private float maxValue = 100;
        private float initialValue = 0;
        private boolean initialVisibility = true;
        private float lineWidth = 30;
        private boolean capRounded = true;
        private EdgeDetail edgeDetail;
        private boolean spinClockwise = true;

        public Builder(int color) {
            this.color = color;
        }

        public Builder setRange(float min, float max, float initial) {
            minValue = min;
            maxValue = max;
            initialValue = initial;
            return this;
        }

        public Builder setInitialVisibility(boolean visible) {
            initialVisibility = visible;
            return this;
        }

        public Builder setLineWidth(float width) {
            lineWidth = width;
            return this;
        }

        public Builder setCapRounded(boolean rounded) {
            capRounded = rounded;
            return this;
        }

        public Builder addEdgeDetail(EdgeDetail detail) {
            edgeDetail = detail;
            return this;
        }

        public Builder setSpinClockwise(boolean clockwise) {
            spinClockwise = clockwise;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
