// Stand-in for the DecoView library (DecoEvent): moves one series to a position after a delay.
package com.hookedonplay.decoviewlib.events;

public class DecoEvent {
    public interface ExecuteEventListener {
        void onEventStart(DecoEvent event);

        void onEventEnd(DecoEvent event);
    }

    private final float endPosition;
    private final int index;
    private final long duration;
    private final long delay;
    private final ExecuteEventListener listener;

    private DecoEvent(Builder b) {
        endPosition = b.endPosition;
        index = b.index;
        duration = b.duration;
        delay = b.delay;
        listener = b.listener;
    }

    public float getEndPosition() {
        return endPosition;
    }

    public int getIndex() {
        return index;
    }

    public long getEffectDuration() {
        return duration;
    }

    public long getDelay() {
        return delay;
    }

    public ExecuteEventListener getListener() {
        return listener;
    }

    public static class Builder {
        private final float endPosition;
        private int index;
        private long duration = 1000;
        private long delay;
        private ExecuteEventListener listener;

        /**
         * Only move events can be built here; the real builder also makes show, hide and effect
         * events.
         */
        public Builder(float endPosition) {
            this.endPosition = endPosition;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public Builder setListener(ExecuteEventListener listener) {
            this.listener = listener;
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}
