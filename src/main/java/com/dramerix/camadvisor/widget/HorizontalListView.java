/*
 * Creates one child per adapter item while measuring, places them side by side from the left
 * padding, and scrolls the whole row through a clamped scrollTo. The data-set observer removes
 * every child and requests layout, so the next onMeasure asks the adapter for every item again.
 * There is no view recycling: all items exist at once. A horizontal drag past the touch slop is
 * taken over from the children and scrolls the row by the finger's movement.
 */
package com.dramerix.camadvisor.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * AdapterView that lays all the adapter's views out in one row, left to right, and scrolls them
 * sideways with a horizontal drag. The row is rebuilt when the adapter's data changes.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private int contentWidth;
    private float downX, lastX;
    private boolean dragging;
    private final int touchSlop;

    /**
     * Both callbacks drop all children without a layout pass of their own and leave the rebuild to
     * onMeasure through requestLayout.
     */
    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            removeAllViewsInLayout();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the old adapter so its changes stop rebuilding this view. The new
        // adapter is used without a null check, so passing null throws here.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        observer.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are created only when none exist, so later measure passes reuse them. getView
        // is always given a null convertView.
        if (getChildCount() == 0 && adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    // Items without layout params get wrap-content width and match-parent height.
                    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, lp, true);
            }
        }
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An unspecified width lets each child take its natural width. The height spec comes
            // from the parent's spec less the vertical padding.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), child.getLayoutParams().height));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // Height is the tallest child plus padding, e.g. children of 40 and 60 px with 8 px top
        // and bottom give 76, then resolveSize applies the parent's limit.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children sit edge to edge. contentWidth ends as the total child width plus both
        // paddings.
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        contentWidth = x + getPaddingRight();
        // Routes through scrollTo to re-clamp the current offset against the new contentWidth,
        // e.g. after items were removed.
        scrollBy(0, 0);
    }

    // Keeps the row within its ends: 0 to contentWidth - width.
    @Override
    public void scrollTo(int x, int y) {
        // E.g. content 500 px in a 300 px view allows offsets 0 to 200. Content narrower than the
        // view gives a negative limit, which max pins to 0. The vertical offset is always 0.
        super.scrollTo(Math.max(0, Math.min(x, contentWidth - getWidth())), 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Once the row is scrolling, ancestors such as a ScrollView or ViewPager are asked not
            // to take the gesture away.
            getParent().requestDisallowInterceptTouchEvent(true);
            // Moving the finger left makes lastX greater than the new x, giving a positive delta
            // that reveals items further right.
            scrollBy((int) (lastX - ev.getX()), 0);
            lastX = ev.getX();
        }
        return true;
    }
}
