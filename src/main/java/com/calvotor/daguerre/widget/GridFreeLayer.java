package com.calvotor.daguerre.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calvotor.inframe1.R;

import com.calvotor.style.daguerre.math.CGPoint;
import com.calvotor.style.daguerre.math.CGSize;

import timeline.TimelineItem;

/**
 * A layer (text or sticker) over the video canvas. It shows during a part of the timeline, kept
 * as start and end fractions in pivot.
 */
public abstract class GridFreeLayer extends FrameLayout implements TimelineItem {
    // the shortest time a layer may last
    public static final long MIN_LENGTH_MS = 500L;
    public final Context context;
    public View container;
    public e canvasHolder;
    public CGPoint pivot;
    public long total;
    public int index;
    public boolean applied;
    // the content changed since the layer was last saved
    public boolean dirty;
    public boolean editable = true;

    public GridFreeLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOnClickListener(v -> {
            if (canvasHolder != null) canvasHolder.R(this);
        });
    }

    public abstract View createView();

    // the handle in the top left corner that removes the layer, shown while it is selected
    public ImageView closeHandle;

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected && closeHandle == null && container != null) {
            closeHandle = new ImageView(context);
            closeHandle.setId(R.id.layer_close);
            closeHandle.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            int size = Math.round(padding() * 2);
            addView(closeHandle, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START));
            closeHandle.setOnClickListener(v -> {
                if (canvasHolder != null) canvasHolder.N(this);
            });
        }
        if (closeHandle != null) closeHandle.setVisibility(selected ? VISIBLE : GONE);
    }

    // the gesture so far: last point of one finger, or distance and angle of two
    private float lastX, lastY, lastSpan, lastAngle;
    private boolean moved;

    // a layer not being edited takes its touches: one finger moves it, two scale and rotate it,
    // a tap without moving clicks it
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return editable && !isEditing();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editable || isEditing()) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(event);
                lastAngle = angle(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getRawX(remaining);
                lastY = event.getRawY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float span = span(event);
                    float angle = angle(event);
                    if (lastSpan > 0) {
                        setScaleX(getScaleX() * span / lastSpan);
                        setScaleY(getScaleY() * span / lastSpan);
                    }
                    setRotation(getRotation() + angle - lastAngle);
                    lastSpan = span;
                    lastAngle = angle;
                    moved = true;
                } else {
                    float dx = event.getRawX() - lastX;
                    float dy = event.getRawY() - lastY;
                    if (moved || Math.hypot(dx, dy) > ViewConfiguration.get(context).getScaledTouchSlop()) {
                        setTranslationX(getTranslationX() + dx);
                        setTranslationY(getTranslationY() + dy);
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        moved = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved && closeHandle != null && closeHandle.getVisibility() == VISIBLE
                        && event.getX() < closeHandle.getRight() && event.getY() < closeHandle.getBottom()) {
                    closeHandle.performClick();
                } else if (!moved) {
                    performClick();
                }
                break;
        }
        return true;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getRawX(0) - event.getRawX(1), event.getRawY(0) - event.getRawY(1));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getRawY(1) - event.getRawY(0), event.getRawX(1) - event.getRawX(0)));
    }

    public void setLayerCallback(e callback) {
        canvasHolder = callback;
    }

    public void setEditable(boolean value) {
        editable = value;
    }

    public boolean isEditing() {
        return false;
    }

    public void setEditing(boolean value) {
    }

    public boolean isFixed() {
        return false;
    }

    public void updateLayout(float scale, boolean trans) {
    }

    public void onRelease() {
    }

    public void beginEditing() {
    }

    // a centered layer keeps its offset from the canvas centre when the canvas is resized
    public boolean isCentered() {
        return isFixed();
    }

    public boolean isWatermark() {
        return false;
    }

    public boolean isLocked() {
        return false;
    }

    public void reset() {
    }

    /**
     * Shows the layer if the frame (of a timeline duration long) is inside its range; returns
     * whether it is.
     */
    public boolean renderFrame(long frame, float aspectSize, boolean temp, long duration) {
        boolean inRange = pivot == null || (frame >= pivot.x * duration && frame <= pivot.y * duration);
        setVisibility(inRange ? VISIBLE : INVISIBLE);
        return inRange;
    }

    /** The translation that puts the anchor (fractions of the content) at the origin. */
    public final CGPoint anchorOffset(CGSize contentSize, CGSize paddedSize, CGPoint anchor) {
        return new CGPoint(-((paddedSize.width - contentSize.width) / 2 + contentSize.width * anchor.x),
                -((paddedSize.height - contentSize.height) / 2 + contentSize.height * anchor.y));
    }

    public boolean hasCloseButton() {
        return false;
    }

    // space around the content for the handles
    public float padding() {
        return getResources().getDisplayMetrics().density * 12;
    }

    public final CGSize paddedSize(CGSize contentSize) {
        return new CGSize(contentSize.width + padding() * 2, contentSize.height + padding() * 2);
    }

    public final void setupContent(Context ctx, CGSize contentSize) {
        if (container == null) {
            container = createView();
            addView(container);
        }
        CGSize size = paddedSize(contentSize);
        setLayoutParams(new FrameLayout.LayoutParams((int) size.width, (int) size.height));
    }

    /**
     * Shows the layer at the time: mode 1 shows every layer, mode 2 (trim) hides every layer, 0
     * shows it inside its range. Returns whether the time is inside the range.
     */
    public boolean applyEffect(int mode, long current, float fraction, long elapsed) {
        boolean inRange = pivot == null || (fraction >= pivot.x && fraction <= pivot.y);
        setVisibility(mode == 1 || (mode == 0 && inRange) ? VISIBLE : INVISIBLE);
        return inRange;
    }

    public final void setRangeFraction(float start, float end, long totalMs) {
        pivot = new CGPoint(start, end);
        total = totalMs;
    }

    public final CGPoint getRange() {
        return pivot == null ? new CGPoint(0f, 1f) : new CGPoint(pivot);
    }

    @Override
    public final void setRange(long start, long end, long totalMs) {
        setRangeFraction((float) ((double) start / totalMs), (float) ((double) end / totalMs), totalMs);
    }

    @Override
    public final long getStartTime() {
        return Math.round(getRange().x * (double) total);
    }

    @Override
    public final long getEndTime() {
        return Math.round(getRange().y * (double) total);
    }

    @Override
    public final long getDuration() {
        return MIN_LENGTH_MS;
    }

    @Override
    public final long getLength() {
        return getEndTime() - getStartTime();
    }

    @Override
    public final int getIndex() {
        return index;
    }

    @Override
    public final void setIndex(int value) {
        index = value;
    }
}
