/*
 * Grid with sticky headers that enables an attached SwipeRefreshLayout only while the grid is
 * scrolled fully to its top, so a downward swipe inside the grid scrolls the grid instead of
 * starting a refresh.
 */
package com.dramerix.camadvisor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

/**
 * 自定义网格视图：解决与下拉刷新的冲突
 */
public class MyStickyGridHeadersGridView extends StickyGridHeadersGridView {

	private SwipeRefreshLayout swipeRefreshLayout;

	public MyStickyGridHeadersGridView(Context context, AttributeSet attrs,
	        int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyStickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyStickyGridHeadersGridView(Context context) {
		super(context);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
	        int visibleItemCount, int totalItemCount) {
		// getChildAt takes a child index, not an adapter position. The two agree only when
		// firstVisibleItem is 0, which is the one case the check below relies on.
		View firstChild = view.getChildAt(firstVisibleItem);
		if (swipeRefreshLayout != null) {
			// When there is no child yet, the empty grid counts as being at the top.
			if (firstVisibleItem == 0
			        && (firstChild == null || firstChild.getTop() == 0)) {
				swipeRefreshLayout.setEnabled(true);
			} else {
				swipeRefreshLayout.setEnabled(false);
			}
		}
		// The parent's own scroll handling still runs after the toggle.
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
		this.swipeRefreshLayout = swipeRefreshLayout;
	}
}
