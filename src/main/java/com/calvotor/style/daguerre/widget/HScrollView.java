/*
 * turns touches and scrolling on a horizontal clip strip into calls on the activity registered as
 * listener. scrollState is 0 when idle, 1 from finger down and 2 once a fling starts. Finger down
 * pauses playback and hides the controls; while the finger drags, every scroll change is forwarded
 * and its absolute steps are summed. On release a drag of at least 8 commits the final position, a
 * short ACTION_UP is hit-tested against the clip list as a tap, and a fling commits once it slows
 * below 2 pixels per step.
 */
package com.calvotor.style.daguerre.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.style.daguerre.math.CGPoint;

import v6.DragStatus;

public class HScrollView extends HorizontalScrollView
{
    /**
     * declares no methods; the registered listener is cast to VideoEditActivity wherever it is
     * used.
     */
    public interface ScrollViewListener
    {
    }

    /**
     * 0 idle, 1 finger down, 2 flinging.
     */
    public          int                 scrollState = 0;
    public          ScrollViewListener  listener    = null;
    /**
     * negative infinity in both fields marks that no gesture is in progress.
     */
    public final    CGPoint             downPoint   = new CGPoint(Float.NEGATIVE_INFINITY);
    public final    CGPoint             scrollDelta = new CGPoint(Float.NEGATIVE_INFINITY);

    public HScrollView (final Context context)
    {
        super(context);
    }

    /**
     * runs from both onInterceptTouchEvent and onTouchEvent with their return value, and does
     * nothing when that value is false.
     */
    public final void handleTouch (final boolean interception, final MotionEvent event)
    {
        if (interception)
        {
            final CGPoint  downPoint   = this.downPoint;
            final CGPoint  scrollDelta = this.scrollDelta;

            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    scrollState = 1;
                    downPoint.set (event.getX(), event.getY());
                    scrollDelta.set (0.0f, 0.0f);
                    if (listener != null)
                    {
                        VideoEditActivity videoEditActivity = (VideoEditActivity) listener;
                        // whether playback was running is saved before it is paused for the drag.
                        videoEditActivity.wasPlaying = videoEditActivity.isPlaying();
                        videoEditActivity.dragStatus = DragStatus.DRAG_STATUS_BEGIN;
                        videoEditActivity.setPlaying (false);
                        videoEditActivity.setControlsVisible (false);
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (listener != null)
                    {
                        // a movement shorter than this counts as a tap
                        boolean  isDragGesture = scrollDelta.length() >= 8.0f;
                        VideoEditActivity videoEditActivity = (VideoEditActivity) listener;
                        // if the platform's ACTION_UP handling started a fling, fling has already
                        // set the state to 2, so no commit happens here and onScrollChanged
                        // commits when the fling settles.
                        if (scrollState == 1)
                        {
                            videoEditActivity.dragStatus = DragStatus.DRAG_STATUS_END;
                            if (isDragGesture)
                            {
                                videoEditActivity.scrollProgress (getScrollX(), true);
                            }
                            videoEditActivity.dragStatus = DragStatus.DRAG_STATUS_NORMAL;
                        }
                        if (isDragGesture == false && event.getAction() == MotionEvent.ACTION_UP)
                        {
                            View videoItem = null;
                            // converts the down point to content coordinates: for example a scroll
                            // offset of 300 and a touch at x 40 test 340 against each clip's left
                            // and right edges.
                            int scrollPosition = getScrollX() + (int) downPoint.x;
                            for (int i = 0; i < videoEditActivity.progressClipList.getChildCount(); ++i)
                            {
                                View childView = videoEditActivity.progressClipList.getChildAt (i);
                                int itemLeft = childView.getLeft();
                                int itemRight = childView.getRight();
                                if (scrollPosition >= itemLeft && scrollPosition <= itemRight)
                                {
                                    videoItem = childView;
                                    break;
                                }
                            }
                            if (videoItem != null)
                            {
                                videoEditActivity.onClipSelected(videoItem);
                            }
                            else
                                videoEditActivity.onEmptyAreaTapped();
                        }
                    }
                    // a fling state of 2 survives the release; only a finger-down state returns to
                    // idle.
                    if (scrollState == 1)
                    {
                        scrollState = 0;
                    }
                    downPoint.set (Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
                    // scrollDelta is reset to the same negative-infinity marker.
                    scrollDelta.set (downPoint);
                    break;
            }
        }
    }

    @Override
    public final void fling (final int velocity)
    {
        super.fling(velocity);
        // set after the platform fling starts, so onScrollChanged can detect when it slows down.
        scrollState = 2;
    }

    @Override
    public final boolean onInterceptTouchEvent (final MotionEvent event)
    {
        boolean interception = super.onInterceptTouchEvent (event);

        handleTouch (interception, event);

        return interception;
    }

    @Override
    public final void onLayout (final boolean changed, final int left, final int top, final int right, final int bottom)
    {
        super.onLayout (changed, left, top, right, bottom);

        int childCount = getChildCount();
        if (childCount > 0)
        {
            getChildAt(0).getWidth();
            getWidth();
        }
    }

    @Override
    public final void onScrollChanged (final int l, final int t, final int oldl, final int oldt)
    {
        super.onScrollChanged (l, t, oldl, oldt);
        if (listener != null)
        {
            VideoEditActivity videoEditActivity = (VideoEditActivity)listener;
            if (scrollState == 1)
            {
                // live updates during a finger drag pass false; the final commit passes true.
                videoEditActivity.scrollProgress (l, false);
            }
        }

        if (scrollState == 1)
        {
            final CGPoint  scrollDelta = this.scrollDelta;
            if (scrollDelta != null)
            {
                int deltaX = Math.abs (l - oldl);
                int deltaY = Math.abs (t - oldt);
                // absolute steps are summed, so moving 5 one way and 5 back gives 10, not 0.
                scrollDelta.add (deltaX, deltaY);
            }
        }

        if (scrollState == 2)
        {

            int deltaX = Math.abs (l - oldl);
            // a step under 2 pixels counts as the fling's end; the position is then committed with
            // true and the drag status goes back to normal.
            if (deltaX < 2)
            {
                scrollState = 0;
                if (listener != null)
                {
                    VideoEditActivity videoEditActivity = (VideoEditActivity)listener;
                    videoEditActivity.dragStatus = DragStatus.DRAG_STATUS_END;
                    videoEditActivity.scrollProgress (l, true);
                    videoEditActivity.dragStatus = DragStatus.DRAG_STATUS_NORMAL;
                }
            }
        }
    }

    @Override
    public final boolean onTouchEvent (final MotionEvent event)
    {
        boolean processed = super.onTouchEvent (event);

        handleTouch (processed, event);

        return processed;
    }

    public void setScrollViewListener (final ScrollViewListener listener)
    {
        this.listener = listener;
    }

    public HScrollView (final Context context, final AttributeSet attributeSet)
    {
        super (context, attributeSet);
    }

    public HScrollView (final Context context, final AttributeSet attributeSet, final int defStyle)
    {
        super (context, attributeSet, defStyle);
    }
}
