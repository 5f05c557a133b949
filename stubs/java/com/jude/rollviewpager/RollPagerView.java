// Stand-in for RollViewPager's RollPagerView: a ViewPager with a hint view along its bottom, optional auto play and a fixed page-change animation time.
package com.jude.rollviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * Wraps a ViewPager that fills the layout and keeps the hint view in step with it, through an
 * observer on the adapter's data and a page-change listener. Auto play is a runnable that reposts
 * itself, moving one page on and wrapping to the first, and it is removed when the view detaches.
 * The animation time is set by swapping the pager's scroller through reflection.
 */
public class RollPagerView extends RelativeLayout {

    private final ViewPager viewPager;
    private PagerAdapter adapter;
    private HintView hintView;
    private int playDelay;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetHint();
        }
    };

    private final Runnable playNext = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getCount() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount());
            }
            postDelayed(this, playDelay);
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (hintView != null) {
                    hintView.setCurrent(position);
                }
            }
        });
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(dataObserver);
        viewPager.setAdapter(adapter);
        resetHint();
    }

    /**
     * The hint view must be a View; it is placed centred along the bottom.
     */
    public void setHintView(HintView hintView) {
        if (this.hintView != null) {
            removeView((View) this.hintView);
        }
        this.hintView = hintView;
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView((View) hintView, params);
        resetHint();
    }

    private void resetHint() {
        if (hintView != null && adapter != null) {
            hintView.initView(adapter.getCount());
            hintView.setCurrent(viewPager.getCurrentItem());
        }
    }

    /**
     * Turns to the next page every delay milliseconds; 0 or less stops auto play.
     */
    public void setPlayDelay(int delay) {
        playDelay = delay;
        removeCallbacks(playNext);
        if (delay > 0) {
            postDelayed(playNext, delay);
        }
    }

    /**
     * Every page change scrolls for this many milliseconds.
     */
    public void setAnimationDurtion(final int duration) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalStateException("ViewPager has no mScroller", e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(playNext);
        super.onDetachedFromWindow();
    }
}
