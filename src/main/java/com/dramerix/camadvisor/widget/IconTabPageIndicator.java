/*
 * Builds one equal-width tab per page of the pager's adapter and keeps the selected tab in step
 * with the pager by listening to its page changes. Selection is shown through View.setSelected,
 * which drives the selected-state text colours and any selector icon. All three page-change
 * callbacks are forwarded to one optional listener set through setOnPageChangeListener.
 */
package com.dramerix.camadvisor.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dramerix.camadvisor.R;

/**
 * Tab bar over a ViewPager: one tab per page with the icon from the adapter's PageIndexProvider
 * above the page title. The shown page's tab is selected, so selector icons follow it; a tap on
 * a tab shows its page. Page changes are passed on to the listener set here.
 */
public class IconTabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    public IconTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * The pager must already have its adapter, and that adapter must implement PageIndexProvider,
     * or the tab loop fails with a NullPointerException or a ClassCastException.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        PagerAdapter adapter = viewPager.getAdapter();
        // The first matching state set wins: selected tabs get contentTextColor, and the empty set
        // gives every other tab valueTextColor.
        ColorStateList textColors = new ColorStateList(
                new int[][] { { android.R.attr.state_selected }, {} },
                new int[] { getResources().getColor(R.color.contentTextColor), getResources().getColor(R.color.valueTextColor) });
        // Clears any earlier tabs, so tab index i always matches page i.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy, so each click listener keeps its own tab's index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tab.setTextColor(textColors);
            // The icon goes in the top drawable slot, above the title.
            tab.setCompoundDrawablesWithIntrinsicBounds(0, ((PageIndexProvider) adapter).getIconResId(i), 0, 0);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // false jumps to the page without the smooth-scroll animation. The pager then
                    // calls onPageSelected, which moves the selection.
                    IconTabPageIndicator.this.viewPager.setCurrentItem(position, false);
                }
            });
            // Zero width with weight 1 splits the bar evenly, e.g. four tabs in 400 px get 100 px
            // each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Marks the current page's tab now, without waiting for a page event.
        selectTab(viewPager.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
