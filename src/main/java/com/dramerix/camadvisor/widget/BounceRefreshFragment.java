/*
 * Base fragment for pager pages that connects a BounceLayout's pull-to-refresh and load-more
 * gestures to hooks that subclasses override. The owner must call setBaseActivity before
 * initRefresh, because the header and footer are built from that activity, and finishRefresh uses
 * it to hide its loading dialog. A pull calls startRefresh and then onRefreshed. Subclasses fill
 * in the empty hooks and call completeRefresh or finishRefresh once their data arrives. Title and
 * icon id are plain stored values that the pager adapter reads.
 */
package com.dramerix.camadvisor.widget;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belrenex.views.refresh.BounceCallBack;
import com.belrenex.views.refresh.BounceLayout;
import com.belrenex.views.refresh.EventForwardingHelper;
import com.belrenex.views.refresh.ForwardingHelper;
import com.belrenex.views.refresh.NormalBounceHandler;
import com.belrenex.views.refresh.footer.BaseFooterView;
import com.belrenex.views.refresh.footer.DefaultFooter;
import com.belrenex.views.refresh.header.BaseHeaderView;
import com.belrenex.views.refresh.header.DefaultHeader;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.ui.BaseActivity;

public class BounceRefreshFragment extends Fragment implements BounceCallBack {
    public View contentView;// 主内容
    public View loadingLayout = null;// 加载中布局
    public ProgressBar progressBar = null;// 加载进度条
    public ImageView exceptionImage = null;// 异常信息图片
    public TextView infoText = null;// 提示文字
    public View blankTipView;// 空白提示布局
    public View overlayView;// 销毁视图时从父布局移除
    public boolean loaded = false;
	private BounceLayout bounceLayout;
	private BaseHeaderView headerView;
	private BaseFooterView footerView;
	private int iconResId;
	private BaseActivity baseActivity;

	/**
	 * Looks up the loading, progress, error image, info text, blank tip and content views in the
	 * given root. An id that is absent from that layout leaves the matching field null.
	 */
	public void bindViews(View view) {
		loadingLayout = view.findViewById(R.id.loading_ly);
		progressBar = view.findViewById(R.id.progressbar_bar);
		exceptionImage = view.findViewById(R.id.exception_img);
		infoText = view.findViewById(R.id.info_text);
		blankTipView = view.findViewById(R.id.blank_tip);
		contentView = view.findViewById(R.id.content);
	}

	/**
	 * view must contain refresh_BounceLayout and root_view, and target is handed to the
	 * NormalBounceHandler. This must run after setBaseActivity, because the header and footer are
	 * constructed with getBaseActivity().
	 */
	public void initRefresh(View view, View target) {
		bounceLayout = view.findViewById(R.id.refresh_BounceLayout);
		FrameLayout rootLayout = view.findViewById(R.id.root_view);
		headerView = new DefaultHeader(getBaseActivity());
		footerView = new DefaultFooter(getBaseActivity());

		bounceLayout.setHeaderView(headerView, rootLayout);
		bounceLayout.setFooterView(footerView, rootLayout);

		bounceLayout.setBounceHandler(new NormalBounceHandler(), target);
		bounceLayout.setEventForwardingHelper(new EventForwardingHelper() {
			@Override
			public boolean notForwarding(float x, float y, float previousX, float previousY) {
				// Returns true exactly when ForwardingHelper.isXMoved is false for this pair of
				// points.
				return !ForwardingHelper.isXMoved(x, y, previousX, previousY);
			}
		});

		/*
      * 刷新和加载更多的回调
      */
        bounceLayout.setBounceCallBack(this);
	}

	public void setBaseActivity(BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	// Load more: startLoadingMore() -> onLoadMore() -> loadMore()
	@Override
	public void startLoadingMore() {
		onLoadMore();
	}

	// Pull to refresh: startRefresh() -> onRefreshed()
	@Override
	public void startRefresh() {
		onRefreshed();
	}

	/**
	 * Empty hooks for subclasses to override; in this class they do nothing when they run.
	 */
	public void onRefreshed() {
	}

	public void showRefresh() {
	}

	public void onLoadMore() {
		loadMore();
	}

	public void loadMore() {
	}

	// Runs each time the pager makes this fragment its shown page.
	public void onVisible() {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// onVisible runs only when the page becomes visible, not when it is hidden.
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			onVisible();
		}
	}

	public void completeRefresh() {
		finishRefresh();
	}

	public void doReload() {

	}

	/**
	 * Ends both the refresh state and the load-more state at once, whichever one was running. The
	 * null check allows calls before initRefresh, but the loading-dialog call still needs
	 * setBaseActivity to have run.
	 */
	public void finishRefresh() {
		if (bounceLayout != null) {
			bounceLayout.setRefreshCompleted();
			bounceLayout.setLoadingMoreCompleted();
		}
        getBaseActivity().showLoadingDialog(false, "", false);
	}

	private String title;

	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return this.title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the plain fragment layout, which shows only the title. bindViews and
		// initRefresh are not called here, so subclasses that use them call them with their own
		// views.
		View view = inflater.inflate(R.layout.fragment, null, false);
		TextView text = view.findViewById(R.id.text);
		// If setTitle was never called, the title is null and the text shows empty.
		text.setText(getTitle());
		return view;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	public int getIconResId() {
		return this.iconResId;
	}

	public BaseActivity getBaseActivity() {
		return baseActivity;
	}

	/**
	 * Needs initRefresh first, because headerView and footerView are only created there.
	 * getGlobalVisibleRect returns true when any part of the view is on screen.
	 */
	public boolean isHeaderOrFooterVisible() {
		return headerView.getGlobalVisibleRect(new Rect()) || footerView.getGlobalVisibleRect(new Rect());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Callers set overlayView. The fragment manager may already have taken it off its parent.
		if (overlayView != null && overlayView.getParent() != null) {
			ViewGroup parent = (ViewGroup) overlayView.getParent();
			parent.removeView(overlayView);
		}
	}
}
