/*
 * Turns vertical pulls on a scrolling child into refresh and load-more states. dispatchTouchEvent
 * picks each gesture's direction and moves the content through setOffset. When the finger lifts,
 * release either settles at the header or footer height and notifies the callback, or animateTo
 * springs the content back. The header, footer, bounce handler with its target, forwarding helper
 * and callback must all be set before the first touch, because the move, release and offset paths
 * call them with no null checks.
 */
package com.belrenex.views.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrenex.views.refresh.footer.BaseFooterView;
import com.belrenex.views.refresh.header.BaseHeaderView;

/**
 * Pull to refresh and load more around one scrolling child. A downward pull while the child is at
 * its top moves the content and the header down by half the finger distance; released past the
 * header height it starts refreshing and calls startRefresh(). An upward pull at the bottom does the
 * same with the footer and calls startLoadingMore(). The content stays open until setRefreshCompleted or
 * setLoadingMoreCompleted.
 */
public class BounceLayout extends FrameLayout {
    private BaseHeaderView headerView;
    private BaseFooterView footerView;
    private NormalBounceHandler bounceHandler;
    private View target;
    private EventForwardingHelper forwardingHelper;
    private BounceCallBack callBack;

    /**
     * Vertical distance in pixels the finger must travel from the down point before a pull may
     * start.
     */
    private final int touchSlop;
    private float downX, downY, lastY;
    // 1 = pulling down (header), -1 = pulling up (footer), 0 = not pulling
    private int direction;
    /**
     * Current translation of every child: positive shows the header, negative the footer. The
     * half-rate drag and the animations both write it through setOffset.
     */
    private float offset;
    /**
     * While either flag is true no new pull starts, and the content stays at the header or footer
     * height until the matching completion call.
     */
    private boolean refreshing, loadingMore;
    /**
     * Only one animation runs at a time; a new pull or animateTo cancels the previous one, so two
     * animators never write offset together.
     */
    private ValueAnimator animator;

    public BounceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(BaseHeaderView headerView, ViewGroup parent) {
        this.headerView = headerView;
        headerView.setParent(parent);
    }

    public void setFooterView(BaseFooterView footerView, ViewGroup parent) {
        this.footerView = footerView;
        footerView.setParent(parent);
    }

    public void setBounceHandler(NormalBounceHandler bounceHandler, View target) {
        this.bounceHandler = bounceHandler;
        this.target = target;
    }

    public void setEventForwardingHelper(EventForwardingHelper forwardingHelper) {
        this.forwardingHelper = forwardingHelper;
    }

    public void setBounceCallBack(BounceCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Does nothing unless a refresh is running, so a duplicate or late completion call is ignored.
     */
    public void setRefreshCompleted() {
        if (refreshing) {
            refreshing = false;
            headerView.onRefreshCompleted();
            animateTo(0);
        }
    }

    public void setLoadingMoreCompleted() {
        if (loadingMore) {
            loadingMore = false;
            footerView.onLoadCompleted();
            animateTo(0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                direction = 0;
                // Children see the down first and may claim it; their answer is ignored.
                super.dispatchTouchEvent(ev);
                // Kept even when no child takes the down, so the moves still arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A pull starts at most once per gesture, only when idle, only past the slop, and
                // only if the helper leaves the move to this layout.
                if (direction == 0 && !refreshing && !loadingMore && Math.abs(y - downY) > touchSlop
                        && forwardingHelper.notForwarding(x, y, downX, downY)) {
                    // Direction stays 0 while the child can still scroll that way, so later moves
                    // check again.
                    if (y > downY && !bounceHandler.canChildScrollUp(target)) {
                        direction = 1;
                    } else if (y < downY && !bounceHandler.canChildScrollDown(target)) {
                        direction = -1;
                    }
                    // Once a direction is set, lastY starts at downY so the slop already travelled
                    // counts toward the offset. A running animation is also stopped so it no
                    // longer writes offset, and ancestors are told not to intercept the rest of
                    // the gesture.
                    if (direction != 0) {
                        // The pull takes over: the children get a cancel and no further events.
                        lastY = downY;
                        if (animator != null) {
                            animator.cancel();
                        }
                        getParent().requestDisallowInterceptTouchEvent(true);
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (direction != 0) {
                    // Half-rate drag: with offset 0, lastY 100 and y 160, next is 30. On a
                    // downward pull, moving back above the start clamps at 0 instead of revealing
                    // the footer.
                    float next = offset + (y - lastY) / 2;
                    lastY = y;
                    setOffset(direction > 0 ? Math.max(0, next) : Math.min(0, next));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel also releases, so a gesture taken away mid-pull still settles or
                // springs back.
                if (direction != 0) {
                    direction = 0;
                    release();
                    return true;
                }
                break;
        }
        // Moves outside a pull, and the ends of gestures that never became a pull, reach the
        // children as usual.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The header's or footer's tryStart method decides whether the pull counts; otherwise,
     * including at offset 0, the content springs back to 0.
     */
    private void release() {
        // The animation starts before the callback, so a callback that completes at once wins.
        if (offset > 0 && headerView.tryStartRefresh()) {
            refreshing = true;
            // Settles at exactly the header height, e.g. from offset 90 back to 60, so the header
            // stays in view while refreshing.
            animateTo(headerView.getHeaderHeight());
            callBack.startRefresh();
        } else if (offset < 0 && footerView.tryStartLoading()) {
            loadingMore = true;
            animateTo(-footerView.getFooterHeight());
            callBack.startLoadingMore();
        } else {
            animateTo(0);
        }
    }

    private void animateTo(float value) {
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the current offset, not the previous target, so an interrupted animation
        // continues from where it stopped; it lasts 200 ms.
        animator = ValueAnimator.ofFloat(offset, value).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * Every child is translated by the same amount, and both header and footer get the new offset
     * whichever side is showing.
     */
    private void setOffset(float value) {
        offset = value;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(value);
        }
        headerView.updateDragOffset(value);
        footerView.updateDragOffset(value);
    }
}
