/*
 * Shows a full-screen popup built from the view_pop layout, stacks the given menu item views in a
 * container, and dims the host activity's window while the popup is open. showAtCenter displays it
 * and sets the window alpha to 0.5. dismiss, the cancel view or any other dismissal sets the alpha
 * back to 1 through the dismiss listener.
 */
package com.dramerix.camadvisor.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dramerix.camadvisor.R;

/**
 * 自定义弹出菜单
 */
public class BottomPopupMenu {
	private PopupWindow popupWindow;
	private MenuItem[] items;
	private Activity activity;
	private LinearLayout itemContainer;

	/**
	 * Items are added in array order, and a null or empty array leaves the container empty. Each
	 * item is added as a child view, so one item instance cannot sit in two menus at once.
	 */
	public BottomPopupMenu(Activity activity, MenuItem[] items) {
		this.activity = activity;
		View popUpView = LayoutInflater.from(this.activity).inflate(
		        R.layout.view_pop, null);

		popUpView.findViewById(R.id.cancel_view).setOnClickListener(
		        new View.OnClickListener() {
			        @Override
			        public void onClick(View view) {
				        dismiss();
			        }
		        });

		itemContainer = popUpView.findViewById(R.id.view_group);
		// 添加选项
		this.items = items;
		if (this.items != null && this.items.length > 0) {
			for (MenuItem item : this.items) {
				itemContainer.addView(item);
			}
		}

		// 初始化popUpWindow
		popupWindow = new PopupWindow(popUpView,
		        ViewGroup.LayoutParams.WRAP_CONTENT,
		        ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background together with outside-touchable lets a touch outside the content close the
		// popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// These sizes replace the WRAP_CONTENT sizes given to the constructor, so the popup covers
		// the whole window.
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowAlpha(1.f);
			}
		});
	}

	public void dismiss() {
		setWindowAlpha(1.f);
		// Any exception thrown while dismissing is caught and ignored.
		try {
			popupWindow.dismiss();
		} catch (Exception e) {
		}
	}

	public void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams params = activity.getWindow()
		        .getAttributes();
		params.alpha = alpha;
		activity.getWindow().setAttributes(params);
	}

	public void showAtCenter(View view) {
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		setWindowAlpha(0.5f);
	}
}
