/*
 * Shows per-staff daily metrics for one message date on a two-page pager: page 0 lists only staff
 * who missed a target, page 1 lists everyone. start passes the date in the intent; onCreate reads
 * it, prepares the tab map and tab listeners, then loadMetrics fetches the list, splits it into
 * the two tabs and installs a fresh SalesPagerAdapter. currentTab keeps the pager position and the
 * two filter labels in step.
 */
package com.dramerix.camadvisor.ui.target;

import android.app.Activity;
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
import com.dramerix.camadvisor.http.OnResultHandler;
import com.dramerix.camadvisor.http.StaffTargetApi;
import com.dramerix.camadvisor.model.StaffTargetDailyMetrics;
import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityDailySales extends BaseActivity {

    private String msgDate;
    private List<StaffTargetDailyMetrics> metrics;

    @Bind(R.id.view_pager) ViewPager view_pager;
    @Bind(R.id.no_reach_view) View no_reach_view;
    @Bind(R.id.no_reach_filter) TextView no_reach_filter;
    @Bind(R.id.all_view) View all_view;
    @Bind(R.id.all_filter) TextView all_filter;
    private SalesPagerAdapter pagerAdapter;
    /**
     * Keys 0 and 1 are the pager positions; the map is passed to SalesPagerAdapter by reference,
     * so its entries set the page count.
     */
    private Map<Integer, List<StaffTargetDailyMetrics>> metricsByTab;
    /**
     * Starts at 0 to match the pager's first page before any swipe.
     */
    private int currentTab = 0;

    public static void start(Activity activity, String msgDate) {
        Intent intent = new Intent(activity, ActivityDailySales.class);
        intent.putExtra("msgDate", msgDate);
        activity.startActivity(intent);
    }

    /**
     * The selected label is drawn larger (16 dip against 12) in the content color, the other in
     * the value color.
     */
    private void setFilterStyle(boolean selected, TextView filter) {
        float textSize;
        if (selected) {
            filter.setTextColor(this.getResources().getColor(R.color.contentTextColor));
            textSize = 16;
        } else {
            filter.setTextColor(this.getResources().getColor(R.color.valueTextColor));
            textSize = 12;
        }
        filter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    private void initMetricsMap() {
        metricsByTab = new HashMap<Integer, List<StaffTargetDailyMetrics>>();
        // 未达标对象
        metricsByTab.put(0, new ArrayList<StaffTargetDailyMetrics>());
        // 所有
        metricsByTab.put(1, new ArrayList<StaffTargetDailyMetrics>());
    }

    private void refreshFilterTabs() {
        if (currentTab == 0) {
            setFilterStyle(true, no_reach_filter);
            setFilterStyle(false, all_filter);
        } else {
            setFilterStyle(false, no_reach_filter);
            setFilterStyle(true, all_filter);
        }
    }

    private void loadMetrics() {
        // With no network a toast is shown and nothing is requested, so the pages stay as they
        // were.
        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }

        StaffTargetApi.getInstance().loadSalesmanList(msgDate, new OnResultHandler(new TypeToken<List<StaffTargetDailyMetrics>>() {
        }.getType()) {
            // Example: metrics whose missed-target counts are 0, 2 and 1 put all three in tab 1
            // and the last two in tab 0.
            protected void handleList(List<StaffTargetDailyMetrics> metricList) {
                metrics = metricList;
                // A null list leaves both tabs as they were, yet the pager is still rebuilt below.
                if (metrics != null) {
                    metricsByTab.put(1, metrics);
                    // The old tab 0 list is emptied before a new filtered list replaces it in the
                    // map.
                    metricsByTab.get(0).clear();
                    List<StaffTargetDailyMetrics> belowTarget = new ArrayList<StaffTargetDailyMetrics>();
                    for (StaffTargetDailyMetrics item : metrics) {
                        if (item.getNoReachTargetCount() > 0) {
                            belowTarget.add(item);
                        }
                    }
                    metricsByTab.put(0, belowTarget);
                }
                // A new adapter is built on every successful load, so the pages are recreated from
                // the updated map.
                pagerAdapter = new SalesPagerAdapter(ActivityDailySales.this, metricsByTab);
                view_pager.setAdapter(pagerAdapter);
            }

            @Override
            protected void onFail(String errorCode, String errorMsg) {
                // On failure the pager keeps whatever adapter it already has.
                Toast.makeText(ActivityDailySales.this, "请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onSuccess(Object data) {
                handleList((List<StaffTargetDailyMetrics>) data);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_daily_sales);

        super.onCreate(savedInstanceState);
        msgDate = getIntent().getStringExtra("msgDate");

        // The map must exist before loadMetrics, whose handler calls get(0).clear() on it.
        initMetricsMap();
        refreshFilterTabs();
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes update currentTab and restyle the labels; taps on the tab containers
                // below move the pager, which then lands here too.
                currentTab = position;
                refreshFilterTabs();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        no_reach_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_pager.setCurrentItem(0, true);
            }
        });
        all_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_pager.setCurrentItem(1, true);
            }
        });

        loadMetrics();
    }
}
