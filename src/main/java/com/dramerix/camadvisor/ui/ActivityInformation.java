/*
 * Shows customer information in four tabs, each a CustomerInfoFragment in a
 * ControlScrollViewPager. Tapping a tab header moves the pager. Each page change restyles the
 * headers and refreshes the fragment that is now visible. A dropdown next to the tabs offers two
 * filter labels. Picking one pushes its index as the group id to all four fragments and reloads
 * the current one. currentPage, set only by page changes, is the shared state that decides which
 * fragment a refresh reaches.
 */
package com.dramerix.camadvisor.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;

import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.util.DateUtils;
import com.dramerix.camadvisor.widget.BounceRefreshFragment;
import com.dramerix.camadvisor.widget.ControlScrollViewPager;
import com.dramerix.camadvisor.widget.EntryDateFilterPopup;
import com.dramerix.camadvisor.widget.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActivityInformation extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener {
	/**
	 * Starts at 0 and changes only in onPageSelected, so before any swipe refreshes go to the
	 * first tab.
	 */
	private int currentPage;
	/**
	 * Filled by createFragments, in the same order as the pager pages; applyFilter and
	 * refreshCurrentFragment rely on all four being set.
	 */
	CustomerInfoFragment allFragment,noInfoFragment,frequencyFragment,multiAccessFragment;
	@Bind(R.id.down_img)
	View down_img;
	EntryDateFilterPopup filterPopup;
	private View allFlag;
	private View noInfoFlag;
	private View frequencyFlag;
	private View multiAccessFlag;
	private TextView multiAccessFilter;
	private TextView frequencyFilter;
	private TextView noInfoFilter;
	private TextView allFilter;

	private void initTabs(){
		allFlag = findViewById(R.id.all_flag);
		allFilter = findViewById(R.id.all_filter);
		noInfoFlag = findViewById(R.id.no_info_flag);
		noInfoFilter = findViewById(R.id.no_info_filter);
		frequencyFlag = findViewById(R.id.frequency_flag);
		frequencyFilter = findViewById(R.id.frequency_filter);
		multiAccessFlag = findViewById(R.id.multi_access_flag);
		multiAccessFilter = findViewById(R.id.multi_access_filter);
		// The fragments are created here, before the adapter, so the four fields exist before any
		// click or page change can reach them.
		List<BounceRefreshFragment> fragments = createFragments();
		TabPagerAdapter adapter = new TabPagerAdapter(fragments,getSupportFragmentManager());
		view_pager.setAdapter(adapter);
		view_pager.addOnPageChangeListener(this);
		findViewById(R.id.all_view).setOnClickListener(this);
		findViewById(R.id.no_info_view).setOnClickListener(this);
		findViewById(R.id.frequency_view).setOnClickListener(this);
		findViewById(R.id.multi_access_view).setOnClickListener(this);
		down_img.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Page numbers follow createFragments: frequency is page 2 and multi access is page 3,
		// whatever order the cases are written in.
		switch (v.getId()) {
			case R.id.all_view:
				view_pager.setCurrentItem(0);
				break;
			case R.id.no_info_view:
				view_pager.setCurrentItem(1);
				break;
			case R.id.multi_access_view:
				view_pager.setCurrentItem(3);
				break;
			case R.id.frequency_view:
				view_pager.setCurrentItem(2);
				break;
			case R.id.down_img:
				showFilterPopup();
				break;
		}
	}

	/**
	 * item_1 chooses group 0 and item_2 group 1. Each closes the popup, marks the choice, sets the
	 * group id on all four fragments and reloads only the visible one. The other tabs reload with
	 * the new id when they are next selected, because onPageSelected refreshes.
	 */
	class PopupItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.item_1:
					if (filterPopup != null && filterPopup.isShowing()) {
						filterPopup.dismiss();
					}
					filterPopup.setSelectedIndex(0);
					applyFilter(0);
					refreshCurrentFragment();
					break;
				case R.id.item_2:
					if (filterPopup != null && filterPopup.isShowing()) {
						filterPopup.dismiss();
					}
					filterPopup.setSelectedIndex(1);
					applyFilter(1);
					refreshCurrentFragment();
					break;
			}
		}
	}

	/**
	 * Each flag is shown only for its own index, and each label's style is then taken from its
	 * flag. Example: index 2 shows the frequency flag and sets that label to 16dip in
	 * contentTextColor, while the other three get 12dip in valueTextColor. An index outside 0 to 3
	 * hides all four flags.
	 */
	private void updateFilterTabs(int curIndex) {
		allFlag.setVisibility(curIndex == 0 ? View.VISIBLE : View.GONE);
		noInfoFlag.setVisibility(curIndex == 1 ? View.VISIBLE : View.GONE);
		frequencyFlag.setVisibility(curIndex == 2 ? View.VISIBLE : View.GONE);
		multiAccessFlag.setVisibility(curIndex == 3 ? View.VISIBLE : View.GONE);
		if (allFlag.getVisibility() == View.VISIBLE) {
			allFilter.setTextColor(getResources().getColor(R.color.contentTextColor));
			allFilter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
		} else {
			allFilter.setTextColor(getResources().getColor(R.color.valueTextColor));
			allFilter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
		}
		if (noInfoFlag.getVisibility() == View.VISIBLE) {
			noInfoFilter.setTextColor(getResources().getColor(R.color.contentTextColor));
			noInfoFilter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
		} else {
			noInfoFilter.setTextColor(getResources().getColor(R.color.valueTextColor));
			noInfoFilter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
		}
		if (frequencyFlag.getVisibility() == View.VISIBLE) {
			frequencyFilter.setTextColor(getResources().getColor(R.color.contentTextColor));
			frequencyFilter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
		} else {
			frequencyFilter.setTextColor(getResources().getColor(R.color.valueTextColor));
			frequencyFilter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
		}
		if (multiAccessFlag.getVisibility() == View.VISIBLE) {
			multiAccessFilter.setTextColor(getResources().getColor(R.color.contentTextColor));
			multiAccessFilter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
		} else {
			multiAccessFilter.setTextColor(getResources().getColor(R.color.valueTextColor));
			multiAccessFilter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
		}
	}

	/**
	 * Sets the same group id on every tab, so switching tabs keeps the chosen filter.
	 */
	private void applyFilter(int groupId) {
		allFragment.setGroupId(groupId);
		noInfoFragment.setGroupId(groupId);
		frequencyFragment.setGroupId(groupId);
		multiAccessFragment.setGroupId(groupId);
	}

	/**
	 * The popup is built on first use and then reused. Its selected index is set to 0 only at
	 * creation, so later openings still show the last choice.
	 */
	private void showFilterPopup() {
		if (filterPopup == null) {
			PopupItemClickListener itemClickListener = new PopupItemClickListener();
			filterPopup = new EntryDateFilterPopup(this, itemClickListener, filterLabels,
					DateUtils.dpToPx(80f), 0);
			// Losing focus dismisses the popup, so it closes when focus moves away.
			filterPopup.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						filterPopup.dismiss();
					}
				}
			});
			filterPopup.setSelectedIndex(0);
		}
		// Focusable is set before showing, so the popup takes focus when it opens; update then
		// applies the current settings to the popup already on screen.
		filterPopup.setFocusable(true);
		filterPopup.showAsDropDown(down_img, 0, 0);
		filterPopup.update();
	}

	/**
	 * The label's index is the group id that applyFilter sends, so the order here is the order of
	 * item_1 and item_2.
	 */
	String[] filterLabels = { "已接待", "全部" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_information);
		super.onCreate(savedInstanceState);
		// initTabs finds the header views, so it has to run before updateFilterTabs styles them.
		initTabs();
		// The pager does not report selection of its first page, so the headers are styled for
		// page 0 here.
		updateFilterTabs(0);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		updateFilterTabs(position);
		refreshCurrentFragment();

	}

	@Bind(R.id.view_pager)
	ControlScrollViewPager view_pager;

	public void refreshCurrentFragment() {
		CustomerInfoFragment fragment;
		// Any page outside 0 to 3 returns without refreshing anything.
		if (currentPage == 0) {
			fragment = allFragment;
		} else if (currentPage == 1) {
			fragment = noInfoFragment;
		} else if (currentPage == 2) {
			fragment = frequencyFragment;
		} else if (currentPage == 3) {
			fragment = multiAccessFragment;
		} else {
			return;
		}
		fragment.onRefreshed();
	}

	/**
	 * Pages 0 to 3 get types 0, 1, 3 and 4 in that order. Each fragment also gets this activity
	 * through setBaseActivity.
	 */
	private List<BounceRefreshFragment> createFragments() {
		List<BounceRefreshFragment> fragments = new ArrayList<BounceRefreshFragment>();

		allFragment = new CustomerInfoFragment();
		allFragment.setType(0);
		allFragment.setBaseActivity(this);
		fragments.add(0, allFragment);

		noInfoFragment = new CustomerInfoFragment();
		noInfoFragment.setType(1);
		noInfoFragment.setBaseActivity(this);
		fragments.add(1, noInfoFragment);

		frequencyFragment = new CustomerInfoFragment();
		frequencyFragment.setType(3);
		frequencyFragment.setBaseActivity(this);
		fragments.add(2, frequencyFragment);

		multiAccessFragment = new CustomerInfoFragment();
		multiAccessFragment.setType(4);
		multiAccessFragment.setBaseActivity(this);
		fragments.add(3, multiAccessFragment);

		return fragments;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
