/*
 * Hosts three CustomerListFragment2 pages in a view pager, in filter modes 0, 1 and 2, behind
 * three tab labels with indicator flags. Tapping a tab moves the pager, and selecting a page
 * restyles the tabs, records currentPage and reloads that page. A drop-down under downImg picks
 * one of three group filters, which is given to all three pages before the current page is
 * reloaded.
 */
package com.dramerix.camadvisor.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.widget.BounceRefreshFragment;
import com.dramerix.camadvisor.widget.ControlScrollViewPager;
import com.dramerix.camadvisor.widget.EntryDateFilterPopup;
import com.dramerix.camadvisor.widget.TabPagerAdapter;
import com.dramerix.camadvisor.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomerPoolFragment extends BounceRefreshFragment implements
        OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Set by createTabFragments. They must exist before any page selection, refresh or filter
     * change reaches them.
     */
    CustomerListFragment2 allFragment;
    CustomerListFragment2 todayFragment;
    CustomerListFragment2 recentlyFragment;
    private TextView todayFilter, recentlyFilter, allFilter;
    private View todayFlag, recentlyFlag, allFlag, downImg;
    private ControlScrollViewPager viewPager;
    EntryDateFilterPopup filterPopup;
    /**
     * Tracks the visible pager page so that onRefreshed reloads only that tab.
     */
    private int currentPage;
    /**
     * Passed in this order to the filter popup; the index chosen there becomes the group filter.
     */
    String[] filterLabels = new String[] { "访客", "无效", "其它" };
    int tabIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView;
        // The root view is inflated once and reused on later calls.
        if (overlayView == null) {
            rootView = inflater.inflate(R.layout.fragment_pool, null, false);
        } else {
            rootView = overlayView;
        }

        // Runs on every call, so each creation builds three new tab fragments and a fresh pager
        // adapter, even when the view is reused.
        bindTabViews(rootView);

        // Styles the first tab as selected to match the pager's starting page.
        showTab(0);
        overlayView = rootView;
        return rootView;
    }

    private void bindTabViews(View rootView) {
        recentlyFlag = rootView.findViewById(R.id.recently_flag);
        recentlyFilter = rootView.findViewById(R.id.recently_filter);
        todayFlag = rootView.findViewById(R.id.today_flag);
        todayFilter = rootView.findViewById(R.id.today_filter);
        allFlag = rootView.findViewById(R.id.all_flag);
        allFilter = rootView.findViewById(R.id.all_filter);

        viewPager = (ControlScrollViewPager) rootView
                .findViewById(R.id.view_pager);
        List<BounceRefreshFragment> list = createTabFragments();
        TabPagerAdapter adapter = new TabPagerAdapter(list,
                getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Removing first keeps this fragment registered only once when a reused view is bound
        // again.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        downImg = rootView.findViewById(R.id.down_img);

        View recentlyView = rootView.findViewById(R.id.recently_view);
        recentlyView.setOnClickListener(this);

        View todayView = rootView.findViewById(R.id.today_view);
        todayView.setOnClickListener(this);

        View allView = rootView.findViewById(R.id.all_view);
        allView.setOnClickListener(this);

        downImg.setOnClickListener(this);
    }

    private void showFilterMenu() {
        // The popup is built on first use with the first filter marked, then reused.
        if (null == filterPopup) {
            PopupItemClickListener listener = new PopupItemClickListener();
            filterPopup = new EntryDateFilterPopup(getBaseActivity(),
                    listener, filterLabels, DateUtils.dpToPx(80f), 0);
            filterPopup.getContentView().setOnFocusChangeListener(
                    new OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            // Losing focus dismisses the popup, which is why it is made focusable
                            // before each show.
                            if (!hasFocus) {
                                filterPopup.dismiss();
                            }
                        }
                    });
            filterPopup.setSelectedIndex(0);
        }
        filterPopup.setFocusable(true);
        filterPopup.showAsDropDown(downImg, 0, 0);
        filterPopup.update();
    }

    /**
     * 将当前选中某项筛选，传递到Pool的三个Fragment中
     * @param index
     */
    private void applyFilter(int index){
        // Only stores the filter; callers reload the current page afterwards.
        allFragment.setGroupFilter(index);
        todayFragment.setGroupFilter(index);
        recentlyFragment.setGroupFilter(index);        
    }

    private void showTab(int index) {
        // Exactly one flag shows for an index of 0, 1 or 2, and the label styles are then read
        // back from the flags.
        recentlyFlag.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        todayFlag.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        allFlag.setVisibility(index == 2 ? View.VISIBLE : View.GONE);

        styleTab(todayFlag.getVisibility() == View.VISIBLE, todayFilter);
        styleTab(recentlyFlag.getVisibility() == View.VISIBLE, recentlyFilter);
        styleTab(allFlag.getVisibility() == View.VISIBLE, allFilter);
    }

    /**
     * 创建三个页签对应的Fragment
     * @return
     */
    private List<BounceRefreshFragment> createTabFragments() {
        // Pages go in at positions 0, 1 and 2 with filter modes 0, 1 and 2, set before their views
        // exist, and each is also kept in a field for direct calls.
        List<BounceRefreshFragment> fragments = new ArrayList<BounceRefreshFragment>();
        CustomerListFragment2 recentlyFragment = new CustomerListFragment2();
        recentlyFragment.setFilterMode(0);
        recentlyFragment.setBaseActivity(getBaseActivity());
        this.recentlyFragment = recentlyFragment;
        fragments.add(0, recentlyFragment);

        CustomerListFragment2 todayFragment = new CustomerListFragment2();
        todayFragment.setFilterMode(1);
        todayFragment.setBaseActivity(getBaseActivity());
        this.todayFragment = todayFragment;
        fragments.add(1, todayFragment);

        CustomerListFragment2 allFragment = new CustomerListFragment2();
        allFragment.setFilterMode(2);
        allFragment.setBaseActivity(getBaseActivity());
        this.allFragment = allFragment;
        fragments.add(2, allFragment);
        return fragments;

    }

    private void styleTab(boolean selected, TextView tv) {
        float textSize;
        // The selected label is 16dp in the content colour; the others are 12dp in the value
        // colour.
        if (selected) {
            textSize = 16f;
            tv.setTextColor(getResources().getColor(R.color.contentTextColor));
        } else {
            textSize = 12f;
            tv.setTextColor(getResources().getColor(R.color.valueTextColor));
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // Selecting a page always reloads it from the start, even when returning to a tab shown
        // before.
        showTab(position);
        currentPage = position;
        if (0 == position) {
            recentlyFragment.onRefreshed();
        } else if (1 == position) {
            todayFragment.onRefreshed();
        } else if (2 == position) {
            allFragment.onRefreshed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.recently_view:
            viewPager.setCurrentItem(0);
            break;
        case R.id.today_view:
            viewPager.setCurrentItem(1);
            break;
        case R.id.all_view:
            viewPager.setCurrentItem(2);
            break;
        case R.id.down_img:
            showFilterMenu();
            break;

        default:
            break;
        }
    }

    @Override
    public void onRefreshed() {
        // Forwards the refresh to the visible page only, without calling the base class's own
        // refresh handling.
        if (currentPage == 0) {
            recentlyFragment.onRefreshed();
        } else if (currentPage == 1) {
            todayFragment.onRefreshed();
        } else if (currentPage == 2) {
            allFragment.onRefreshed();
        }
    };

    class PopupItemClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Each item dismisses the popup if it is showing, marks itself selected, gives its
            // index of 0, 1 or 2 to every page and reloads the current page.
            switch (v.getId()) {
            case R.id.item_1:
                if (null != filterPopup && filterPopup.isShowing()) {
                    filterPopup.dismiss();
                }
                filterPopup.setSelectedIndex(0);
                applyFilter(0);
                onRefreshed();
                break;
            case R.id.item_2:
                if (null != filterPopup && filterPopup.isShowing()) {
                    filterPopup.dismiss();
                }
                filterPopup.setSelectedIndex(1);
                applyFilter(1);
                onRefreshed();
                break;
            case R.id.item_3:
                if (null != filterPopup && filterPopup.isShowing()) {
                    filterPopup.dismiss();
                }
                filterPopup.setSelectedIndex(2);
                applyFilter(2);
                onRefreshed();
                break;

            default:
                break;
            }
        }

    }
}
