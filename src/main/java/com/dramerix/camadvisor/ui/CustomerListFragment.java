/*
 * Hosts the customer list as three swipeable status pages under a tab strip, plus a dialog for
 * adding a customer by phone or WeChat id. onCreateView binds the tab views, builds pages of tab
 * types 0, 1 and 2 in that order, registers itself as the pager's page listener and marks tab 0.
 * Each page change stores the index, restyles the tabs and passes a refresh to that page through
 * onRefreshed. The add dialog cleans its inputs, requires at least one of them, asks the server to
 * create the customer and opens the detail screen for the result.
 */
package com.dramerix.camadvisor.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.reflect.TypeToken;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.http.CustomerApi;
import com.dramerix.camadvisor.http.OnResultHandler;
import com.dramerix.camadvisor.model.CustomerItemInfo;
import com.dramerix.camadvisor.util.PhoneUtils;
import com.dramerix.camadvisor.util.StringUtils;
import com.dramerix.camadvisor.widget.BounceRefreshFragment;
import com.dramerix.camadvisor.widget.ControlScrollViewPager;
import com.dramerix.camadvisor.widget.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CustomerListFragment extends BounceRefreshFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Rebuilt on each bindTabViews call; onRefreshed picks one of them by currentIndex.
     */
    CustomerStatusPageFragment followUpPage, dealPage, losePage;
    private View followUpFlag, dealFlag, loseFlag;
    private TextView followUpFilter, dealFilter, loseFilter;
    private ControlScrollViewPager viewPager;
    /**
     * Set only in onPageSelected; a value outside 0 to 2 makes onRefreshed stop after the base
     * call.
     */
    private int currentIndex;

    /**
     * Flags are set first and each label is styled from its own flag's visibility, so label and
     * flag can't disagree. For index 1 the deal flag shows and its label gets 16dip
     * contentTextColor, while the other two labels get 12dip valueTextColor. An index outside 0 to
     * 2 hides every flag and styles every label as inactive.
     */
    private void selectTab(int index) {
        followUpFlag.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        dealFlag.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        loseFlag.setVisibility(index == 2 ? View.VISIBLE : View.GONE);

        styleTab(dealFlag.getVisibility() == View.VISIBLE, dealFilter);
        styleTab(followUpFlag.getVisibility() == View.VISIBLE, followUpFilter);
        styleTab(loseFlag.getVisibility() == View.VISIBLE, loseFilter);
    }

    /**
     * Sends both values to createCustomerManually and, on success, opens ActivityCustomerDetail
     * for the returned customer's id. Without a network only a toast is shown and nothing is sent.
     */
    private void queryCustomer(String mobileNo, String wechatNo) {
        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(getBaseActivity(), "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }

        // The TypeToken names CustomerItemInfo, the same type that onSuccess casts the result to.
        CustomerApi.getInstance().createCustomerManually(mobileNo, wechatNo, new OnResultHandler(new TypeToken<CustomerItemInfo>() {
        }.getType()) {
            // Not an override; onSuccess is its only caller. A null result shows a toast instead
            // of opening the detail screen.
            protected void onCustomerCreated(final CustomerItemInfo customer) {
                if (customer == null) {
                    Toast.makeText(getBaseActivity(), "内部错误：返回值为空", Toast.LENGTH_SHORT).show();
                } else {
                    ActivityCustomerDetail.start(getBaseActivity(), customer.getCustomerId());
                }
            }

            @Override
            protected void onFail(String errorCode, String errorMsg) {
                Toast.makeText(getBaseActivity(), "请求失败：" + errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onSuccess(Object obj) {
                onCustomerCreated((CustomerItemInfo) obj);
            }
        });
    }

    /**
     * Active tab gets 16dip text in contentTextColor; inactive gets 12dip in valueTextColor. The
     * size is given in dip, so it scales with screen density.
     */
    private void styleTab(boolean active, TextView textView) {
        float ts = 12;
        if (active) {
            ts = 16;
            textView.setTextColor(getResources().getColor(R.color.contentTextColor));
        } else {
            textView.setTextColor(getResources().getColor(R.color.valueTextColor));
        }

        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ts);
    }

    private void bindTabViews(View view) {
        followUpFlag = view.findViewById(R.id.follow_up_flag);
        followUpFilter = view.findViewById(R.id.follow_up_filter);
        dealFlag = view.findViewById(R.id.deal_flag);
        dealFilter = view.findViewById(R.id.deal_filter);
        loseFlag = view.findViewById(R.id.lose_flag);
        loseFilter = view.findViewById(R.id.lose_filter);
        viewPager = view.findViewById(R.id.view_pager);
        List<BounceRefreshFragment> fragments = createPages();
        TabPagerAdapter adapter = new TabPagerAdapter(fragments, getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Removing first keeps a single registration when a reused root view brings back the same
        // pager and this method runs again.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);

        view.findViewById(R.id.follow_up_view).setOnClickListener(this);
        view.findViewById(R.id.deal_view).setOnClickListener(this);
        view.findViewById(R.id.lose_view).setOnClickListener(this);
        view.findViewById(R.id.add_img).setOnClickListener(this);
    }

    /**
     * List position equals tab type: 0 follow-up, 1 deal, 2 lose. The setCurrentItem values in
     * onClick and the indexes in selectTab rely on this order.
     */
    private List<BounceRefreshFragment> createPages() {
        List<BounceRefreshFragment> fragments = new ArrayList<>();
        followUpPage = new CustomerStatusPageFragment();
        followUpPage.setTabType(0);
        followUpPage.setBaseActivity(getBaseActivity());
        fragments.add(0, followUpPage);

        dealPage = new CustomerStatusPageFragment();
        dealPage.setTabType(1);
        dealPage.setBaseActivity(getBaseActivity());
        fragments.add(1, dealPage);

        losePage = new CustomerStatusPageFragment();
        losePage.setTabType(2);
        losePage.setBaseActivity(getBaseActivity());
        fragments.add(2, losePage);

        return fragments;
    }

    private void showQuickAddDialog() {
        AlertDialog.Builder builder = AppUtils.createAlertDialogBuilder(getBaseActivity());
        View root = LayoutInflater.from(getBaseActivity()).inflate(R.layout.dlg_quick_add_customer, null);
        final View ok = root.findViewById(R.id.confirm), cancel = root.findViewById(R.id.cancel);
        final EditText phoneNoEdit = root.findViewById(R.id.phone_edit),
                wechatNoEdit = root.findViewById(R.id.wechat_edit);
        final Dialog dialog = builder.create();
        dialog.show();
        // let the soft keyboard show for the edit texts
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The custom layout is put on the dialog window only after show, replacing the builder's
        // content; the buttons below are wired on that layout.
        dialog.getWindow().setContentView(root);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone goes through PhoneUtils.normalizePhone and the WeChat id loses every
                // space, so "wx 12 3" becomes "wx123".
                String mobileNo = phoneNoEdit.getText().toString();
                String wechatNo = wechatNoEdit.getText().toString();
                if (mobileNo != null) {
                    mobileNo = PhoneUtils.normalizePhone(mobileNo);
                }
                if (wechatNo != null) {
                    wechatNo = wechatNo.replaceAll(" ", "");
                }
                // When both are blank the dialog stays open for correction; otherwise the request
                // starts and the dialog closes at once, without waiting for the server's answer.
                if (StringUtils.isBlank(mobileNo) && StringUtils.isBlank(wechatNo)) {
                    Toast.makeText(getBaseActivity(), "手机号和微信号需至少正确填写一项", Toast.LENGTH_SHORT).show();
                } else {
                    queryCustomer(mobileNo, wechatNo);
                    dialog.dismiss();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onRefreshed() {
        super.onRefreshed();
        // After the base refresh, only the visible page reloads;
        // CustomerStatusPageFragment.onRefreshed restarts its list from the first item.
        CustomerStatusPageFragment fragment;
        if (currentIndex == 0) {
            fragment = followUpPage;
        } else if (currentIndex == 1) {
            fragment = dealPage;
        } else if (currentIndex == 2) {
            fragment = losePage;
        } else {
            return;
        }
        fragment.onRefreshed();
    }

    @Override
    public void onClick(View v) {
        // Tab taps only move the pager; the restyling and the page refresh follow through
        // onPageSelected. add_img opens the quick-add dialog.
        switch (v.getId()) {
            case R.id.follow_up_view:
                viewPager.setCurrentItem(0);
                break;
            case R.id.deal_view:
                viewPager.setCurrentItem(1);
                break;
            case R.id.lose_view:
                viewPager.setCurrentItem(2);
                break;
            case R.id.add_img:
                showQuickAddDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // A root view kept from an earlier creation is reused instead of inflated, but
        // bindTabViews still creates three new pages and a new adapter for it.
        if(overlayView == null) {
            rootView = inflater.inflate(R.layout.fragment_customers, null, false);
        } else {
            rootView = overlayView;
        }
        overlayView = rootView;
        bindTabViews(rootView);
        // Marks tab 0 active to match the first page of the new adapter.
        selectTab(0);
        return rootView;
    }

    /**
     * Scroll callbacks are required by OnPageChangeListener and do nothing here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Every switch reloads the page just shown, so its list is fetched again each time it
        // becomes visible.
        currentIndex = position;
        selectTab(position);
        this.onRefreshed();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
