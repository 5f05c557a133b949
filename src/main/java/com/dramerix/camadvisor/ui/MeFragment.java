/*
 * Shows the signed-in user's account name, display name, avatar and the app version, and links
 * rows to the settings, information, performance and quick-tag screens. The view is kept in
 * overlayView and reused when the fragment rebuilds it. refreshUserInfo reads UserSession each
 * time, so it can be called again to show changed user data.
 */
package com.dramerix.camadvisor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dramerix.camadvisor.CamAdvisorApp;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.model.User;
import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.user.UserSession;
import com.dramerix.camadvisor.util.StringUtils;
import com.dramerix.camadvisor.widget.BounceRefreshFragment;

public class MeFragment extends BounceRefreshFragment {

	private TextView usernameView;
	private TextView nameView;
	private ImageView avatarView;
	private TextView versionView;

	/**
	 * The view fields must be bound first, as onCreateView does before calling it. A blank avatar
	 * URL leaves the image view as it is. Otherwise the image loads with the default avatar
	 * drawable given twice to the app's display options.
	 */
	public void refreshUserInfo() {
		User user = UserSession.getUser();

		usernameView.setText("账号：" + user.getUsername());
		nameView.setText(user.getName());

		String headImageUrl = user.getHeadImageUrl();
		if (!StringUtils.isBlank(headImageUrl)) {
			ImageLoader.getInstance().displayImage(headImageUrl, avatarView,
					CamAdvisorApp.getInstance().buildDisplayOptions(R.drawable.default_user_avatar, R.drawable.default_user_avatar));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		if (overlayView == null) {
			view = inflater.inflate(R.layout.fragment_me, null, false);
		} else {
			view = overlayView;
		}

		usernameView = view.findViewById(R.id.user_name_tv);
		nameView = view.findViewById(R.id.name_tv);
		avatarView = view.findViewById(R.id.user_img);
		versionView = view.findViewById(R.id.version_tv);
		refreshUserInfo();

		// The account row and the settings row both open the same settings screen.
		view.findViewById(R.id.user_name_ly).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ActivitySetting.class);
				startActivity(intent);
			}
		});

		view.findViewById(R.id.setting_ly).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ActivitySetting.class);
				startActivity(intent);
			}
		});

		view.findViewById(R.id.information_ly).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ActivityInformation.class);
				startActivity(intent);
			}
		});

		view.findViewById(R.id.performance_ly).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUserPerformance.start(getBaseActivity());
			}
		});

		// Opens the quick-tag screen with a fixed mobile number and mode 1.
		view.findViewById(R.id.test_ly).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityQuickTagCustomer.startWithMobile(getBaseActivity(), "13000000000", 1);
			}
		});

		// The view is stored only after setup, so a rebuild reuses it and binds the listeners
		// again.
		versionView.setText("版本：" + AppUtils.getVersionName());
		overlayView = view;
		return view;
	}

}
