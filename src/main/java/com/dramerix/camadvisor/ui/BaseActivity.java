/*
 * Base for the app's screens: onCreate registers each activity with ActivityStack, records it as
 * current, and wires an optional back button and scroll-to-top view, while pause and resume are
 * reported to MobclickAgent. Toasts, the loading dialog, the refresh timeout and the update check
 * are posted through messageHandler by message code, so they run on the main looper. BounceLayout
 * pull-to-refresh and load-more callbacks flow through a chain of overridable hooks, and
 * onResumeRefresh also runs on every resume.
 */
package com.dramerix.camadvisor.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.belrenex.views.refresh.BounceCallBack;
import com.belrenex.views.refresh.BounceLayout;
import com.belrenex.views.refresh.EventForwardingHelper;
import com.belrenex.views.refresh.ForwardingHelper;
import com.belrenex.views.refresh.NormalBounceHandler;
import com.belrenex.views.refresh.footer.BaseFooterView;
import com.belrenex.views.refresh.footer.DefaultFooter;
import com.belrenex.views.refresh.header.BaseHeaderView;
import com.belrenex.views.refresh.header.DefaultHeader;
import com.dramerix.camadvisor.ActivityStack;
import com.dramerix.camadvisor.CamAdvisorApp;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.http.CollectApi;
import com.dramerix.camadvisor.model.Version;
import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.user.UserSession;
import com.dramerix.camadvisor.util.Logger;
import com.dramerix.camadvisor.util.UpdateManager;
import com.dramerix.camadvisor.widget.ScrollSwipeRefreshLayout;
import com.dramerix.camadvisor.widget.SelectItemDialog;
import com.dramerix.camadvisor.widget.SmartScrollView;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity implements BounceCallBack {
	protected Dialog loadingDialog;
	public View loadingLayout = null;
	public ProgressBar progressBar = null;
	public ImageView exceptionImage = null;
	public TextView infoText = null;
	public View blankTip;
	public View content;
	public boolean hasPendingLoad = false;
	public ScrollSwipeRefreshLayout swipeRefreshLayout = null;
	private SelectItemDialog optionDialog;
	public View topView;
	public SmartScrollView scrollView;

	private BounceLayout bounceLayout;
	private BaseHeaderView headerView;
	private BaseFooterView footerView;

	// 全局Activity
	public static BaseActivity current;
	/**
	 * Filled by ActivityWelcome's background check and read when message 1004 builds an
	 * UpdateManager; it may still be null if that check has not returned.
	 */
	public static Version appVersion;

	// 1001: refresh timeout, 1002: loading dialog update, 1003: toast, 1004: version check
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1001) {
				onRefreshTimeout();
			} else if (msg.what == 1002) {
				updateLoadingDialog(msg);
			} else if (msg.what == 1003) {
				Toast.makeText(BaseActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			} else if (msg.what == 1004) {
				new UpdateManager(BaseActivity.this, appVersion).checkUpdate();
			}
		}
	};

	public void postRefreshTimeout(long delay) {
		// Only the latest timeout stands: calling with 5000 and then 3000 ms leaves a single 1001
		// firing 3000 ms after the second call.
		messageHandler.removeMessages(1001);
		messageHandler.sendEmptyMessageDelayed(1001, delay);
	}

	public void showToast(String info) {
		// Taking a pooled message lets this be called from any thread; the Toast is shown when the
		// handler processes it.
		Message msg = messageHandler.obtainMessage(1003);
		msg.obj = info;
		msg.sendToTarget();
	}

	public void showCallDialog(String title, final String phone) {
		// The dialog is reused, but title, options and listener are reset on each call, so the
		// listener captures the latest phone.
		if (optionDialog == null) {
			optionDialog = new SelectItemDialog(this);
		}

		String[] options = { "打电话", "取消" };
		optionDialog.setTitleText(title);
		optionDialog.setOptions(options);
		optionDialog.setOnItemSelectedListener(new SelectItemDialog.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int id) {
				// Only the first option acts; the second just lets the dialog close.
				if (id == R.id.btn_option1) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
					// Without CALL_PHONE granted, it shows a toast and returns without requesting
					// the permission.
					if (ActivityCompat.checkSelfPermission(BaseActivity.this,
							Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						Toast.makeText(BaseActivity.this, "未开启打电话权限", Toast.LENGTH_SHORT).show();
						return;
					}
					startActivity(intent);
				}
			}
		});

		optionDialog.show();
	}

	public void showLoadingDialog(boolean bShow, String info, boolean bCancel) {
		Message msg = messageHandler.obtainMessage(1002);
		// Booleans travel as 1 or 0 in arg1 and arg2; updateLoadingDialog reads arg1 for show or
		// hide and arg2 for cancelability.
		msg.arg1 = bShow ? 1 : 0;
		msg.arg2 = bCancel ? 1 : 0;
		msg.obj = info;
		msg.sendToTarget();
	}

	// Pull to refresh: startRefresh() -> onRefresh() -> refresh() -> onResumeRefresh(); subclasses override
	// whichever step they need.
	@Override
	public void startRefresh() {
		onRefresh();
	}

	// Load more: startLoadingMore() -> onLoadMore() -> loadMore()
	@Override
	public void startLoadingMore() {
		onLoadMore();
	}

	public void onRefresh() {
		refresh();
	}

	public void refresh() {
		onResumeRefresh();
	}

	public void onLoadMore() {
		loadMore();
	}

	public void loadMore() {
	}

	public void stopRefresh() {
		completeRefresh();
	}

	// Also runs on every onResume.
	public void onResumeRefresh() {
	}

	// Runs on every onRestart.
	public void onRestartRefresh() {
	}

	public void onRefreshTimeout() {
		completeRefresh();
	}

	private void updateLoadingDialog(Message msg) {
		View layout = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null);
		LinearLayout dialogView = layout.findViewById(R.id.dialog_view);
		ImageView imageView = layout.findViewById(R.id.img);
		TextView tipTextView = layout.findViewById(R.id.tipTextView);

		imageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading_animation));
		tipTextView.setText((String) msg.obj);

		// Created lazily on the first message, so the cancelable flag comes from that first
		// message's arg2.
		if (loadingDialog == null) {
			loadingDialog = new Dialog(this, R.style.loading_dialog);
			loadingDialog.setCancelable(msg.arg2 == 1);
			loadingDialog.setContentView(dialogView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}

		Window window = loadingDialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);

		// Show failures are logged; dismiss failures are ignored.
		if (msg.arg1 == 1) {
			try {
				loadingDialog.show();
			} catch (Exception e) {
				Logger.logError("Progress", "process dlg show failed");
			}
		} else {
			try {
				loadingDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Each id is optional; a layout lacking one leaves that field null.
	 */
	public void initViews() {
		loadingLayout = findViewById(R.id.loading_ly);
		progressBar =  findViewById(R.id.progressbar_bar);
		exceptionImage = findViewById(R.id.exception_img);
		infoText = findViewById(R.id.info_text);
		blankTip = findViewById(R.id.blank_tip);
		content = findViewById(R.id.content);
		scrollView =  findViewById(R.id.smart_scrollview);
	}

	public boolean isRefreshViewVisible() {
		// Returns false until initRefreshView has run; otherwise true if the header or footer has
		// any on-screen area.
		if (headerView == null || footerView == null) {
			return false;
		}

		Rect rect = new Rect();
		return (headerView.getGlobalVisibleRect(rect) || footerView.getGlobalVisibleRect(rect));
	}

	public void completeRefresh() {
		// Ends both refresh and load-more states together; before initRefreshView this does
		// nothing.
		if (bounceLayout != null) {
			bounceLayout.setRefreshCompleted();
			bounceLayout.setLoadingMoreCompleted();
		}
	}

	public void scheduleVersionCheck() {
		// Restarts the 2000 ms delay, so repeated calls within that window yield one update check.
		messageHandler.removeMessages(1004);
		messageHandler.sendEmptyMessageDelayed(1004, 2000);
	}

	public void showLogoutDialog() {
		AppUtils.createAlertDialogBuilder(this).setTitle("退出").setMessage("确定要退出吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The login screen is started before the stack is cleared, so it survives
				// finishAllExcept while this and every other stacked activity finish.
				UserSession.clearUser();
				Intent intent = new Intent(BaseActivity.this, ActivityLogin.class);
				startActivity(intent);
				finish();
				ActivityStack.getInstance().finishAllExcept(ActivityLogin.class);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * The layout must contain refresh_BounceLayout and root_view; scroller is the view the bounce
	 * handler tracks.
	 */
	public void initRefreshView(View scroller) {
		bounceLayout = findViewById(R.id.refresh_BounceLayout);
		FrameLayout containerView = findViewById(R.id.root_view);

		headerView = new DefaultHeader(this);
		footerView = new DefaultFooter(this);
		bounceLayout.setHeaderView(headerView, containerView);
		bounceLayout.setFooterView(footerView, containerView);

		bounceLayout.setBounceHandler(new NormalBounceHandler(), scroller);
		bounceLayout.setEventForwardingHelper(new EventForwardingHelper() {
			@Override
			public boolean notForwarding(float x, float y, float previousX, float previousY) {
				// Forwarding is decided by the negation of ForwardingHelper.isXMoved for the
				// current and previous touch points.
				return !ForwardingHelper.isXMoved(x, y, previousX, previousY);
			}
		});

		// Makes this activity receive startRefresh and startLoadingMore, which enter the hook
		// chain above.
		bounceLayout.setBounceCallBack(this);
	}

	public void registerPushClient() {
		// collectClient runs on the app thread pool, keeping the network call off the main thread.
		CamAdvisorApp.getInstance().threadPool.execute(new Runnable() {
			@Override
			public void run() {
				CollectApi.getInstance().collectClient();
			}
		});
	}

	private SmartScrollView.OnScrollStateListener scrollListener = new SmartScrollView.OnScrollStateListener() {
		@Override
		public void onBottomReached() {
		}

		@Override
		public void onTopReached() {
		}

		@Override
		public void onScrollNearTop() {
			// topView is hidden while the scroll is near the top and shown once it moves away; top
			// and bottom arrival are ignored.
			if (topView != null) {
				topView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onScrollFarFromTop() {
			if (topView != null) {
				topView.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Removed from the stack before default back handling finishes the activity.
		ActivityStack.getInstance().removeActivity(this);

		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binding and the lookups below find views only if the subclass set its content view
		// before calling super.onCreate, as ActivityWelcome does.
		ButterKnife.bind(this);

		ActivityStack.getInstance().addActivity(this);
		View back = findViewById(R.id.back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}

		scrollView = findViewById(R.id.smart_scrollview);
		topView = findViewById(R.id.top);
		if (scrollView != null) {
			scrollView.setOnScrollStateListener(scrollListener);
		}

		if (topView != null) {
			topView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (scrollView != null) {
						scrollView.smoothScrollTo(0, 0);
					}
				}
			});
		}

		// Holds the most recently created activity, which may not be the one in front.
		current = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ButterKnife.unbind(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Every resume invokes onResumeRefresh, so a subclass override reloads data whenever the
		// screen returns to the foreground.
		onResumeRefresh();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		onRestartRefresh();
	}
}
