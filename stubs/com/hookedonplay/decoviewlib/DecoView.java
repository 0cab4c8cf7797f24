// Stand-in for the DecoView library (DecoView): draws each series as an arc and animates it
// to the positions its events give.
package com.hookedonplay.decoviewlib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.EdgeDetail;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

public class DecoView extends View {
    private static class Series {
        final SeriesItem item;
        float value;
        boolean visible;

        Series(SeriesItem item) {
            this.item = item;
            reset();
        }

        void reset() {
            value = item.getInitialValue();
            visible = item.getInitialVisibility();
        }
    }

    private final List<Series> series = new ArrayList<>();
    private final List<ValueAnimator> animators = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /** Returns the index that events use to address this series. */
    public int addSeries(SeriesItem item) {
        series.add(new Series(item));
        invalidate();
        return series.size() - 1;
    }

    public void addEvent(final DecoEvent event) {
        handler.postDelayed(() -> start(event), event.getDelay());
    }

    /** Cancels pending events and animations and returns every series to its initial value. */
    public void executeReset() {
        handler.removeCallbacksAndMessages(null);
        for (ValueAnimator animator : new ArrayList<>(animators)) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animators.clear();
        for (Series s : series) {
            s.reset();
        }
        invalidate();
    }

    /**
     * Every event is run as a move from the series' current value to its end position, and the
     * series turns visible when the move starts; the real library also has show, hide and effect
     * events that this stub cannot run.
     */
    private void start(final DecoEvent event) {
        final Series s = series.get(event.getIndex());
        final DecoEvent.ExecuteEventListener listener = event.getListener();
        final ValueAnimator animator = ValueAnimator.ofFloat(s.value, event.getEndPosition());
        animator.setDuration(event.getEffectDuration());
        animator.addUpdateListener(a -> {
            s.value = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator a) {
                s.visible = true;
                if (listener != null) {
                    listener.onEventStart(event);
                }
            }

            @Override
            public void onAnimationEnd(Animator a) {
                animators.remove(animator);
                if (listener != null) {
                    listener.onEventEnd(event);
                }
            }
        });
        animators.add(animator);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float maxWidth = 0;
        for (Series s : series) {
            maxWidth = Math.max(maxWidth, s.item.getLineWidth());
        }
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float radius = (size - maxWidth) / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (Series s : series) {
            SeriesItem item = s.item;
            float range = item.getMaxValue() - item.getMinValue();
            if (!s.visible || range == 0) {
                continue;
            }
            float sweep = 360f * (s.value - item.getMinValue()) / range;
            if (!item.getSpinClockwise()) {
                sweep = -sweep;
            }
            float width = item.getLineWidth();
            paint.setStrokeCap(item.getRoundCap() ? Paint.Cap.ROUND : Paint.Cap.BUTT);
            drawArc(canvas, cx, cy, radius, width, item.getColor(), sweep);
            EdgeDetail edge = item.getEdgeDetail();
            if (edge != null) {
                float edgeWidth = width * edge.getRatio();
                float offset = (width - edgeWidth) / 2f;
                float edgeRadius = edge.getEdgeType() == EdgeDetail.EdgeType.EDGE_INNER
                        ? radius - offset : radius + offset;
                drawArc(canvas, cx, cy, edgeRadius, edgeWidth, edge.getColor(), sweep);
            }
        }
    }

    private void drawArc(Canvas canvas, float cx, float cy, float radius, float width, int color,
            float sweep) {
        bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        canvas.drawArc(bounds, -90f, sweep, false, paint);
    }
}
