/*
 * ScrollView that tracks whether it rests at its top, at its bottom, or more than 50 pixels down,
 * and reports these states through OnScrollStateListener. onOverScrolled updates the flags on
 * GINGERBREAD and later, and onScrollChanged does so on older systems; both finish with
 * notifyScrollState. It also refuses focus-driven scrolling and leaves clearly sideways drags to
 * its children.
 */
package com.dramerix.camadvisor.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.dramerix.camadvisor.util.Logger;

public class SmartScrollView extends ScrollView {
    private OnScrollStateListener scrollListener;
    private boolean atTop = true;
    private boolean atBottom = false;
    private boolean beyondThreshold = false;

    public SmartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Top wins over bottom, so at most one of those two callbacks fires, and exactly one of
     * near-top or far-from-top always fires. Each callback fires again on every call, not only
     * when a flag changes.
     */
    private void notifyScrollState() {
        if (atTop) {
            if(scrollListener!=null)
                scrollListener.onTopReached();
        } else if (atBottom) {
            if(scrollListener!=null)
                scrollListener.onBottomReached();
        }

        if (beyondThreshold) {
            if(scrollListener!=null)
                scrollListener.onScrollFarFromTop();
        } else {
            if(scrollListener!=null)
            scrollListener.onScrollNearTop();
        }
    }

    public boolean isAtBottom() {
        return atBottom;
    }

    /**
     * Returning 0 stops ScrollView from scrolling to bring a focused or requested child rectangle
     * on screen.
     */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }

    private float downX;
    private float downY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:

                float dX = Math.abs(downX - ev.getX());
                float dY = Math.abs(downY - ev.getY());// x轴偏移明显较大时不拦截，交给子视图处理
                // Example: a drag of 200 sideways and 10 down gives 200 >= 190, so the child keeps
                // the gesture. A drag of 150 sideways would not.
                if (dX >= dY + 180) {
                    return false;
                }

        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // At scrollY 0 a clamped overscroll means the top edge, and anywhere else it means the
        // bottom edge. Example: a clamped scrollY of 0 sets atTop, and a clamped scrollY of 1400
        // sets atBottom.
        if (scrollY == 0) {
            atTop = clampedY;
            atBottom = false;
        } else {
            atTop = false;
            atBottom = clampedY;
        }

        beyondThreshold = scrollY > 50;
        notifyScrollState();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Overscroll callbacks only exist from GINGERBREAD on, so older systems compute the
        // position here instead.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) { // 旧版本系统在这里判断滚动位置
            Logger.logError("scrollView", "" + getScrollY());
            if (getScrollY() == 0) {
                atTop = true;
                atBottom = false;
            } else if (getScrollY() + getHeight() - getPaddingTop() - getPaddingBottom() == getChildAt(0).getHeight()) {
                atBottom = true;
                atTop = false;
            } else {
                atTop = false;
                atBottom = false;
            }

            if (getScrollY() > 50) {
                beyondThreshold = true;
            } else
                beyondThreshold = false;
            notifyScrollState();
        }
    }

    public void setOnScrollStateListener(OnScrollStateListener listener) {
        scrollListener = listener;
    }


    /**
     * Interface definition for a callback to be invoked when the scrollView
     * approaches a scroll boundary.
     */
    public interface OnScrollStateListener {
        void onTopReached();
        void onBottomReached();
        void onScrollNearTop();
        void onScrollFarFromTop();
    }
}
