/*
 * SwipeRefreshLayout that adds pull-up load-more for a list and leaves horizontal drags to its
 * children. dispatchTouchEvent tracks the raw vertical distance of each gesture. A pull upward
 * past footerThreshold at the list bottom adds the footer and sets footerAdded, and lifting the
 * finger then runs the OnLoadListener 200 ms later with loading set. The caller ends the cycle
 * with setLoading(false). While a set web view group is scrolled down, this layout refuses
 * touches.
 */
package com.dramerix.camadvisor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.util.Logger;

/**
 * 自定义滚动加载刷新：解决刷新冲突问题
 */
public class ScrollSwipeRefreshLayout extends SwipeRefreshLayout implements
        AbsListView.OnScrollListener {
	private AbsListView listView;
	private SmartScrollView scrollView;
	private boolean loading = false;
	private boolean showFooter = true;

	private OnLoadListener onLoadListener;

	public interface OnLoadListener {
		public void onLoad();
	}

	private int startY;
	private int currentY;
	private int footerThreshold = 300; // 上拉超过这个距离才显示底部提示
	private View footerView;
	private boolean footerAdded = false;
	private int touchSlop;

	private ViewGroup webViewGroup;

	public ScrollSwipeRefreshLayout(Context context) {
		super(context);
	}

	public ScrollSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflation from XML calls this constructor, and only this constructor sets the 20-pixel
		// slop and inflates the footer view.
		touchSlop = 20;
		footerView = LayoutInflater.from(context).inflate(
		        R.layout.listview_footer, null, false);
	}

	private boolean canLoadMore() {
		return footerAdded && !loading;
	}

	private void addFooter() {
		if (!footerAdded && listView != null && isAtListBottom()
		        && isPullEnough()) {
			if (listView instanceof ListView)
				((ListView) listView).addFooterView(footerView);
			footerAdded = true;
		}
	}

	/**
	 * A set SmartScrollView decides on its own. Otherwise the list is at the bottom when its last
	 * visible position is the adapter's last index, for example 19 of 20 items.
	 */
	private boolean isAtListBottom() {
		if (scrollView != null) {
			return scrollView.isAtBottom();
		}

		return (listView != null && listView.getAdapter() != null && listView
		        .getLastVisiblePosition() == listView.getAdapter().getCount() - 1);
	}

	/**
	 * startY - currentY grows as the finger moves up, so this requires an upward move of at least
	 * touchSlop.
	 */
	private boolean isPullEnough() {
		return startY - currentY >= touchSlop;
	}

	private void triggerLoad() {
		if (onLoadListener != null) {
			loading = true;
			onLoadListener.onLoad();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			currentY = (int) event.getRawY();
			Logger.logDebug("ScrollSwipeRefreshLayout", "Move: " + currentY
			        + ": " + startY);
			// Example: a down at raw Y 1200 and a move to 850 give 350 > 300, so addFooter is
			// tried, and it still needs the list to be at its bottom.
			if (startY - currentY > footerThreshold && showFooter)
				addFooter();

			break;
		case MotionEvent.ACTION_UP:
			if (canLoadMore()) {
				// The load starts 200 ms after the finger lifts, and only if a pull has already
				// added the footer and no load is running.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						triggerLoad();
					}
				}, 200);
			}
			break;
		}

		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean handled = false;

		final float x = ev.getX(), y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// ACTION_DOWN falls through, so each new gesture also clears the horizontal flag.
			downY = y;
			downX = x;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			interceptingHorizontal = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once a move is judged horizontal, this layout stops intercepting for the rest of
			// that gesture, which leaves the gesture to the child and keeps a refresh from
			// starting.
			if (interceptingHorizontal) {
				return false; // 事件被拦截，不再派发
			} else {
				float dX = Math.abs(x - downX);
				float dY = Math.abs(y - downY);
				// Example: dX 40 and dY 10 is mostly sideways and above the 20-pixel slop, so it
				// counts as horizontal.
				if (dX > dY && dX > touchSlop) {
					interceptingHorizontal = true;
					return false;// 检测到是水平移动，不再派发
				}
			}
			break;
		}

		if (!handled) {
			handled = super.onInterceptTouchEvent(ev); // 正常的处理
		}

		return handled;
	}

	private float downY;
	private float downX;
	private boolean interceptingHorizontal;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
	        int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (webViewGroup != null) {
			// Touches are refused while the web view group is scrolled more than 1 pixel down, so
			// a pull only refreshes when its content is at the top.
			if (webViewGroup.getScrollY() > 1) {
				return false;
			} else {
				return super.onTouchEvent(event);
			}
		} else {
			return super.onTouchEvent(event);
		}
	}

	public void setListView(AbsListView listView) {
		this.listView = listView;
		if (this.listView != null) {
			// This layout becomes the list's scroll listener, but its own scroll callbacks are
			// empty.
			this.listView.setOnScrollListener(this);
		}
	}

	/**
	 * Unlike setListView, this does not register a scroll listener. When a scroll view is set,
	 * bottom detection asks SmartScrollView.isAtBottom.
	 */
	public void setListViewAndScrollView(AbsListView listView,
	        SmartScrollView scrollView) {
		this.listView = listView;
		this.scrollView = scrollView;
	}

	/**
	 * Passing true adds the footer to a ListView. Passing false removes the footer and resets the
	 * tracked Y values so the next gesture starts fresh.
	 */
	public void setLoading(boolean loading) {
		this.loading = loading;
		if (listView != null) {
			if (this.loading) {
				if (listView instanceof ListView)
					((ListView) listView).addFooterView(footerView);
			} else {
				// The next pull must reach the bottom again before more is loaded.
				footerAdded = false;
				if (listView instanceof ListView) {
					((ListView) listView).removeFooterView(footerView);
					startY = 0;
					currentY = 0;
				}
			}
		}
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	public void setShowFooter(boolean showFooter) {
		this.showFooter = showFooter;
	}

	public void setWebViewGroup(ViewGroup webViewGroup) {
		this.webViewGroup = webViewGroup;
	}
}
