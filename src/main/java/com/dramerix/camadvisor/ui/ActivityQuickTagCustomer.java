/*
 * Shows a two-page pager for marking one customer: page 0 edits the customer's status and page 1
 * records a fail reason. The screen is started with either a customer id or a mobile number, plus
 * an initial page. onCreate builds the pager and both tab fragments first and then loads the
 * customer from the server; the load callback hands the same CustomerItemInfo to both tabs.
 * currentPage follows the pager through onPageSelected and decides which tab the confirm button
 * submits. The two header views switch pages through onClick, and updateTabStyle enlarges and
 * recolors the selected header.
 */
package com.dramerix.camadvisor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;

import com.google.gson.reflect.TypeToken;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.http.CustomerApi;
import com.dramerix.camadvisor.http.OnResultHandler;
import com.dramerix.camadvisor.model.CustomerItemInfo;
import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.util.StringUtils;
import com.dramerix.camadvisor.widget.BounceRefreshFragment;
import com.dramerix.camadvisor.widget.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 快速标记客户信息
 */
public class ActivityQuickTagCustomer extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Set by the load callbacks. It stays null until the server answers, and also when the server
     * returns no data.
     */
    private CustomerItemInfo customer;
    /**
     * Both tab fields are assigned in createTabs during setupViewPager, which runs before either
     * load starts, so the callbacks can use them.
     */
    private CustomerStatusEditFragment editTab;
    private CustomerFailReasonFragment failTab;

    /**
     * 根据客户id启动快速标记客户页面
     *
     * @param context    上下文对象，用于启动Activity
     * @param customerId 客户id
     */
    public static void startWithCustomerId(Context context, int customerId, int position) {
        // position sets the first page shown. Values outside 0..1 are reset to 0 in
        // setupViewPager.
        Intent intent = new Intent(context, ActivityQuickTagCustomer.class);
        intent.putExtra("customerId", customerId);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    /**
     * 根据客户手机号启动快速标记客户页面
     *
     * @param context 上下文对象，用于启动Activity
     * @param mobile  要标注的客户手机号
     */
    public static void startWithMobile(Context context, String mobile, int position) {
        Intent intent = new Intent(context, ActivityQuickTagCustomer.class);
        intent.putExtra("mobile", mobile);
        intent.putExtra("position", position);
        // NotificationReceiver passes its receiver context, which needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 根据客户Id从服务器获取客户信息
     *
     * @param customerId 客户id
     */
    private void loadCustomerById(int customerId) {
        // Without a network the screen stays open with tabs that have no customer, and nothing
        // retries the load.
        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }
        // The TypeToken gives OnResultHandler the CustomerItemInfo type, which matches the cast in
        // onSuccess.
        CustomerApi.getInstance().getBasicInfo(customerId, new OnResultHandler(new TypeToken<CustomerItemInfo>() {
        }.getType()) {
            @Override
            protected void onSuccess(Object data) {
                onCustomerLoaded((CustomerItemInfo) data);
            }

            @Override
            protected void onFail(String code, String message) {
                Toast.makeText(ActivityQuickTagCustomer.this, "请求错误" + message, Toast.LENGTH_SHORT).show();
            }

            protected void onCustomerLoaded(CustomerItemInfo customerItem) {
                customer = customerItem;
                // A successful reply with null data is reported as an internal error, and neither
                // tab receives a customer.
                if (customer == null) {
                    Toast.makeText(ActivityQuickTagCustomer.this, "内部错误", Toast.LENGTH_SHORT).show();
                } else {
                    editTab.setCustomer(customer);
                    failTab.setCustomerItem(customer);
                }
            }
        });
    }

    /**
     * 根据手机号从服务器获取客户信息
     *
     * @param mobile 客户手机号
     */
    private void loadCustomerByMobile(String mobile) {
        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }
        // The mobile path calls createCustomerFromCall, and its reply is handled the same way as
        // in loadCustomerById.
        CustomerApi.getInstance().createCustomerFromCall(mobile, new OnResultHandler(new TypeToken<CustomerItemInfo>() {
        }.getType()) {
            @Override
            protected void onSuccess(Object data) {
                onCustomerLoaded((CustomerItemInfo) data);
            }

            @Override
            protected void onFail(String code, String message) {
                Toast.makeText(ActivityQuickTagCustomer.this, "请求错误" + message, Toast.LENGTH_SHORT).show();
            }

            protected void onCustomerLoaded(CustomerItemInfo customerItem) {
                customer = customerItem;
                if (customer == null) {
                    Toast.makeText(ActivityQuickTagCustomer.this, "内部错误", Toast.LENGTH_SHORT).show();
                } else {
                    editTab.setCustomer(customer);
                    failTab.setCustomerItem(customer);
                }
            }
        });
    }


    private void updateTabStyle(boolean selected, TextView textView) {
        // Selected header: contentTextColor at 16dp. Unselected header: valueTextColor at 12dp.
        textView.setTextColor(getResources().getColor(selected ? R.color.contentTextColor : R.color.valueTextColor));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, selected ? 16 : 12);
    }

    @Bind(R.id.view_pager)
    ViewPager mViewPager;

    @Bind(R.id.edit_fragment_view)
    View edit_fragment_view;

    @Bind(R.id.edit_filter)
    TextView edit_filter;

    @Bind(R.id.fail_view)
    View fail_view;

    @Bind(R.id.fail_filter)
    TextView fail_filter;

    /**
     * Index of the visible page: 0 is status edit, 1 is fail reason. The confirm button reads it
     * to choose what to submit.
     */
    private int currentPage;

    @Override
    public void onClick(View v) {
        // The header views map to pager pages. When the page changes, setCurrentItem reports it to
        // onPageSelected, which restyles the headers.
        switch (v.getId()) {
            case R.id.fail_view:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.edit_fragment_view:
                mViewPager.setCurrentItem(0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupViewPager below dereferences mViewPager, fail_view and edit_fragment_view, so those
        // bound fields must be set by the time it runs.
        super.setContentView(R.layout.activity_quick_tag_customer);
        super.onCreate(savedInstanceState);
        // Defaults to page 0 when the caller passed no position.
        currentPage = getIntent().getIntExtra("position",0);
        setupViewPager();
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits on whichever tab is showing. Any page other than 0 submits the fail
                // reason.
                if(currentPage ==0)
                    editTab.submitChanges();
                else
                    failTab.submitFailReason();

            }
        });
        String mobile = getIntent().getStringExtra("mobile");
        int customerId = getIntent().getIntExtra("customerId", 0);
        // A customer id above 0 takes priority over a mobile number. With no usable id and a blank
        // mobile, the activity finishes before any request is made.
        if (customerId > 0) {
            loadCustomerById(customerId);
        } else if (StringUtils.isBlank(mobile)) {
            finish();
            return;
        } else {
            loadCustomerByMobile(mobile);
        }
    }

    private void setupViewPager() {
        List<BounceRefreshFragment> fragments = createTabs();
        TabPagerAdapter adapter = new TabPagerAdapter(fragments, getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // With only two pages, this limit keeps both fragments attached while switching between
        // them.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(this);
        // An out-of-range start page falls back to 0. For example, position 5 or -1 both become 0.
        if (currentPage >= 2 || currentPage <0) {
            currentPage = 0;
        }
        mViewPager.setCurrentItem(currentPage);
        fail_view.setOnClickListener(this);
        edit_fragment_view.setOnClickListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPage=position;
        // Position 0 highlights the edit header; any other position highlights the fail header.
        if (position == 0) {
            updateTabStyle(true, edit_filter);
            updateTabStyle(false, fail_filter);
        } else {
            updateTabStyle(false, edit_filter);
            updateTabStyle(true, fail_filter);
        }
    }

    /**
     * The order of adding fixes the page indices: editTab is page 0 and failTab is page 1.
     * onClick, the confirm button and onPageSelected all rely on this order.
     */
    private List<BounceRefreshFragment> createTabs() {
        List<BounceRefreshFragment> data = new ArrayList<>();
        editTab = new CustomerStatusEditFragment();
        editTab.setBaseActivity(this);
        failTab = new CustomerFailReasonFragment();
        failTab.setBaseActivity(this);
        data.add(editTab);
        data.add(failTab);
        return data;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
