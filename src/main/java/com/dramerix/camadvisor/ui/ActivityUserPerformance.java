/*
 * Shows a user's weekly performance summary and a paged list of daily performance rows. onCreate
 * wires three adapters and fills the totals strip and a three-page banner from an empty
 * UserWeekPerformanceStatic. It then starts two network requests: one for the weekly summary,
 * which on arrival replaces weekPerformance and refreshes the banner, totals and header text, and
 * one for the first page of rows. Pull to refresh repeats both requests, while load-more fetches
 * the next page only and merges it by id. The shared loading flag keeps one list request in
 * flight, and rows reach their adapter only in onRefreshTimeout.
 */
package com.dramerix.camadvisor.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.google.gson.reflect.TypeToken;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.http.OnResultHandler;
import com.dramerix.camadvisor.http.UserApi;
import com.dramerix.camadvisor.model.UserPerformance;
import com.dramerix.camadvisor.model.UserWeekPerformanceStatic;
import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.util.DateUtils;
import com.dramerix.camadvisor.util.Logger;
import com.dramerix.camadvisor.widget.ChildListView;
import com.dramerix.camadvisor.widget.HorizontalListView;
import com.dramerix.camadvisor.widget.MyColorPointHintView;

import java.util.ArrayList;
import java.util.List;

public class ActivityUserPerformance extends BaseActivity {
    /**
     * All rows loaded so far, null until the first page arrives. PerformanceAdapter is handed this
     * same list object, so rows that mergePerformances appends are seen by the adapter too.
     */
    private List<UserPerformance> performances;
    private boolean loading;
    @Bind(R.id.customer_count_tv)
    TextView customer_count_tv;
    private PerformanceAdapter performanceAdapter;
    private TotalAdapter totalAdapter;
    @Bind(R.id.total_performance_list)
    HorizontalListView mHorizontalListView;
    /**
     * Summary behind the banner, the totals strip and the header. onCreate sets it to an empty
     * object, and onWeekResult replaces it, swapping a null answer for an empty object, so it is
     * not null once onCreate has run.
     */
    private UserWeekPerformanceStatic weekPerformance;
    @Bind(R.id.roll_page_view)
    RollPagerView mRollViewPager;
    /**
     * Holds the three banner pages; refreshBanner edits their StatItems in place.
     */
    private BannerAdapter bannerAdapter;
    @Bind(R.id.performance_list_view)
    ChildListView performance_list_view;
    @Bind(R.id.rank_desc)
    TextView rank_desc;
    @Bind(R.id.work_time_tv)
    TextView work_time_tv;
    @Bind(R.id.score_tv)
    TextView score_tv;

    public static void start(Activity act) {
        Intent intent = new Intent(act, ActivityUserPerformance.class);
        act.startActivity(intent);
    }

    /**
     * Appends each incoming row whose id is not already present, keeping the existing order.
     * Example: loaded ids 1,2 and an incoming page 2,3 leave 1,2,3. With no rows yet, the incoming
     * list itself becomes performances, and a null page is ignored. The check is a nested scan, so
     * its cost grows with loaded rows times page size.
     */
    private void mergePerformances(List<UserPerformance> list) {
        if (performances == null) {
            performances = list;
        } else if (list != null) {
            List<UserPerformance> newPerformances = new ArrayList<>();
            for (UserPerformance p : list) {
                boolean found = false;
                for (UserPerformance p1 : performances) {
                    if (p.getId() == p1.getId()) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    newPerformances.add(p);
                }
            }

            if (performances == null) {
                performances = new ArrayList<>();
            }

            performances.addAll(newPerformances);
        }
    }

    private void loadPerformances(final boolean refresh) {
        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            completeRefresh();
            return;
        }

        // Skips the request while loading is set. It is set here and onRefreshTimeout clears it.
        if (loading) {
            return;
        }
        loading = true;

        // Refresh asks from offset 0, and load-more continues from the number of rows held.
        // Example: with 60 rows loaded, load-more asks for rows from 60 onward, 30 per page.
        int start = refresh || performances == null ? 0 : performances.size();
        UserApi.getInstance().loadPerformancePage(start, 30,
                new OnResultHandler(new TypeToken<List<UserPerformance>>() {}.getType()) {
                    protected void onListResult(List<UserPerformance> page) {
                        // A refresh replaces the whole list with the first page, dropping rows
                        // that earlier load-more calls added.
                        if (refresh) {
                            performances = page;
                        } else {
                            mergePerformances(page);
                        }
                        // The refresh timeout is posted with delay 0 on both success and failure,
                        // which releases loading and hands the list to the adapter.
                        postRefreshTimeout(0);
                    }

                    @Override
                    protected void onFail(String errorCode, String errorMessage) {
                        Logger.logError("", errorMessage);
                        postRefreshTimeout(0);
                    }

                    @Override
                    protected void onSuccess(Object o) {
                        // The untyped result is cast and routed to onListResult.
                        onListResult((List) o);
                    }
                });
    }

    /**
     * Builds three banner pages of three StatItems each from weekPerformance, so weekPerformance
     * must be non-null before this runs. Durations go through DateUtils.formatDuration and are
     * stored as strings; counts are stored as the getters return them. The hint view draws white
     * and point_color_1 dots, with play delay 0 and a 500 ms animation.
     */
    private void initBanner() {
        bannerAdapter = new BannerAdapter();
        List<BannerPage> ps = new ArrayList<>();
        BannerPage p1 = new BannerPage();
        p1.first = new StatItem("最多接待量", weekPerformance.getMaxServiceCustomerCount(), R.drawable.performance_customer);
        p1.second =
                new StatItem("最长接待时长", DateUtils.formatDuration(weekPerformance.getMaxServiceTime().longValue()), R
                        .drawable.service_time);
        p1.third = new StatItem("最多留档量", weekPerformance.getMaxHaveInfoNum(), R.drawable.have_info);

        BannerPage p2 = new BannerPage();
        p2.first =
                new StatItem("最多回访次数", weekPerformance.getMaxReturnVisitNum(), R.drawable.return_visit);
        p2.second =
                new StatItem("最长回访时长", DateUtils.formatDuration(weekPerformance.getMaxReturnVisitTime
                        ().intValue()), R.drawable.return_visit_time);
        p2.third = new StatItem("最高二次进店数", weekPerformance.getMaxInMoreTwiceNum(), R.drawable.multi_access);

        BannerPage p3 = new BannerPage();
        p3.first = new StatItem("最高客情记录", weekPerformance.getMaxCustomerInfoScore(), R.drawable.customer_info);
        p3.second = new StatItem("最高成交记录", weekPerformance.getMaxDealNum(), R.drawable.deal);
        p3.third = new StatItem("最多试驾数", weekPerformance.getMaxTestDriveNum(), R.drawable.test_drive);
        ps.add(p1);
        ps.add(p2);
        ps.add(p3);

        bannerAdapter.setPages(ps);
        mRollViewPager.setAdapter(bannerAdapter);
        mRollViewPager.setHintView(new MyColorPointHintView(this, Color.WHITE, getResources().getColor(R
                .color.point_color_1), 6));
        mRollViewPager.setPlayDelay(0);
        mRollViewPager.setAnimationDurtion(500);
    }

    /**
     * Rewrites the values of the nine existing StatItems, in the same page and slot order as
     * initBanner, then redraws. It relies on initBanner having already filled pages 0 to 2, and it
     * leaves titles and icons as they were first set.
     */
    private void refreshBanner() {
        List<BannerPage> ps = bannerAdapter.getPages();
        ps.get(0).first.value = weekPerformance.getMaxServiceCustomerCount();
        ps.get(0).second.value = DateUtils.formatDuration(weekPerformance.getMaxServiceTime().longValue());
        ps.get(0).third.value = weekPerformance.getMaxHaveInfoNum();

        ps.get(1).first.value = weekPerformance.getMaxReturnVisitNum();
        ps.get(1).second.value = DateUtils.formatDuration(weekPerformance.getMaxReturnVisitTime().intValue());
        ps.get(1).third.value = weekPerformance.getMaxInMoreTwiceNum();

        ps.get(2).first.value = weekPerformance.getMaxCustomerInfoScore();
        ps.get(2).second.value = weekPerformance.getMaxDealNum();
        ps.get(2).third.value = weekPerformance.getMaxTestDriveNum();
        bannerAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the eight-item totals strip from weekPerformance, creating an empty summary first
     * if there is none. Icon resources are 0 because TotalAdapter shows only title and value. Each
     * call hands the adapter a new list.
     */
    private void loadTotals() {
        if (weekPerformance == null) {
            weekPerformance = new UserWeekPerformanceStatic();
        }
        List<StatItem> items = new ArrayList<>();

        items.add(new StatItem("接待总人数", weekPerformance.getTotalServiceCustomerNum(), 0));
        items.add(new StatItem("留档总量", weekPerformance.getTotalHaveInfoNum(), 0));
        items.add(new StatItem("二次进店总数", weekPerformance.getTotalInMoreTwiceNum(), 0));
        items.add(new StatItem("回访总量", weekPerformance.getTotalReturnVisitNum(), 0));

        items.add(new StatItem("回访总时长", DateUtils.formatDuration(weekPerformance.getTotalReturnVisitTime
                ().intValue()), 0));
        items.add(new StatItem("客情记录总量", weekPerformance.getTotalCustomerInfoScore(), 0));
        items.add(new StatItem("成交总量", weekPerformance.getTotalDealNum(), 0));
        items.add(new StatItem("试驾总量", weekPerformance.getTotalTestDriveNum(), 0));
        totalAdapter.setItems(items);
    }

    /**
     * Does nothing until a summary exists; otherwise it updates the banner and totals, then the
     * header texts. Numbers are joined with an empty string so that setText gets a String and not
     * an int resource id.
     */
    private void refreshHeader() {
        if (weekPerformance != null) {
            refreshBanner();
            loadTotals();
            work_time_tv.setText("工龄：" + weekPerformance.getEmployeeDays() + "天");
            customer_count_tv.setText(weekPerformance.getTotalServiceCustomerCount() + "");
            score_tv.setText(weekPerformance.getLastWeekScore() + "");
            rank_desc.setText(weekPerformance.getLastWeekRankDesc());
        }
    }

    private void loadWeekPerformance() {
        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            completeRefresh();
            return;
        }
        UserApi.getInstance().loadPerformance(new
                OnResultHandler(new TypeToken<UserWeekPerformanceStatic>() {
                }.getType()) {
                    // A null summary is replaced with an empty one so that refreshHeader always
                    // has an object to read.
                    protected void onWeekResult(UserWeekPerformanceStatic weekPerformance) {
                        ActivityUserPerformance.this.weekPerformance = weekPerformance;
                        if (ActivityUserPerformance.this.weekPerformance == null) {
                            ActivityUserPerformance.this.weekPerformance = new UserWeekPerformanceStatic();
                        }
                        refreshHeader();
                    }

                    @Override
                    protected void onFail(String errorCode, String errorMessage) {
                        Logger.logError("getUserWeekPerformanceDto", errorMessage);
                    }

                    @Override
                    protected void onSuccess(Object o) {
                        onWeekResult((UserWeekPerformanceStatic) o);
                    }
                });
    }

    @Override
    public void refresh() {
        super.refresh();
        loadWeekPerformance();
        loadPerformances(true);
    }

    @Override
    public void loadMore() {
        super.loadMore();
        loadPerformances(false);
    }

    @Override
    public void onRefreshTimeout() {
        super.onRefreshTimeout();
        loading = false;
        performanceAdapter.setPerformances(performances);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_performance);
        super.onCreate(savedInstanceState);
        initRefreshView(scrollView);
        performanceAdapter = new PerformanceAdapter();
        performance_list_view.setAdapter(performanceAdapter);

        // An empty summary is set before loadTotals and initBanner, which both read it, so the
        // screen is filled before the server answers.
        weekPerformance = new UserWeekPerformanceStatic();
        totalAdapter = new TotalAdapter();
        mHorizontalListView.setAdapter(totalAdapter);
        loadTotals();

        initBanner();

        loadWeekPerformance();
        loadPerformances(true);
    }

    /**
     * One banner slide of three StatItems, drawn into the p1, p2 and p3 views of one page layout.
     */
    private class BannerPage {
        StatItem first;
        StatItem second;
        StatItem third;
    }

    private class BannerAdapter extends StaticPagerAdapter {


        private List<BannerPage> pages;

        @Override
        public View getView(ViewGroup viewGroup, int i) {
            View v = getLayoutInflater().inflate(R.layout.best_week_performance_fragment, null);
            BannerPage bp = pages.get(i);

            ImageView p1Image = v.findViewById(R.id.p1_image);
            TextView p1Value = v.findViewById(R.id.p1_value);
            TextView p1Name = v.findViewById(R.id.p1_name);

            ImageView p2Image = v.findViewById(R.id.p2_image);
            TextView p2Value = v.findViewById(R.id.p2_value);
            TextView p2Name = v.findViewById(R.id.p2_name);

            ImageView p3Image = v.findViewById(R.id.p3_image);
            TextView p3Value = v.findViewById(R.id.p3_value);
            TextView p3Name = v.findViewById(R.id.p3_name);

            p1Image.setImageResource(bp.first.iconRes);
            p1Value.setText(bp.first.value + "");
            p1Name.setText(bp.first.title);

            p2Image.setImageResource(bp.second.iconRes);
            p2Value.setText(bp.second.value + "");
            p2Name.setText(bp.second.title);

            p3Image.setImageResource(bp.third.iconRes);
            p3Value.setText(bp.third.value + "");
            p3Name.setText(bp.third.title);
            return v;
        }

        public List<BannerPage> getPages() {
            return pages;
        }

        public void setPages(List<BannerPage> pages) {
            this.pages = pages;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Zero pages until setPages is called.
            return pages == null ? 0 : pages.size();
        }
    }

    private class TotalAdapter extends BaseAdapter {

        private List<StatItem> items;

        public void setItems(List<StatItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TotalHolder holder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_total_performance, viewGroup, false);
                holder = new TotalHolder(view);
                view.setTag(holder);
            } else {
                holder = (TotalHolder) view.getTag();
            }
            StatItem item = items.get(i);

            holder.nameView.setText(item.title);
            holder.valueView.setText(item.value + "");
            return view;
        }

        private class TotalHolder {
            public TextView nameView;
            public TextView valueView;

            public TotalHolder(View view) {
                nameView = view.findViewById(R.id.name_tv);
                valueView = view.findViewById(R.id.value_tv);
            }
        }
    }

    /**
     * Lists the daily performance rows. It keeps the list reference it is given and does not copy
     * it, so it shows whatever performances holds at the last notifyDataSetChanged.
     */
    private class PerformanceAdapter extends BaseAdapter {

        private List<UserPerformance> performances;

        public void setPerformances(List<UserPerformance> performances) {
            this.performances = performances;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return performances == null ? 0 : performances.size();
        }

        @Override
        public Object getItem(int i) {
            return performances.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            PerformanceHolder holder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_user_performance, viewGroup, false);
                holder = new PerformanceHolder(view);
                view.setTag(holder);
            } else {
                holder = (PerformanceHolder) view.getTag();
            }
            UserPerformance performance = performances.get(i);
            holder.dateView.setText(DateUtils.formatDate(performance.getPerformanceTime(), "MM月dd日"));
            holder.testDriveView.setText("试驾数：" + performance.getTestDriveNum());
            holder.returnView.setText("回访量：" + performance.getReturnVisit());
            holder.receiveView.setText(performance.getServiceCustomerNum() + "");
            holder.dealView.setText(performance.getDealNum() + "");
            holder.recordView.setText("留档量：" + performance.getHaveInfoNum());
            holder.customerScoreView.setText("客情分：" + performance.getCollectInfoScore());
            holder.secondAccessView.setText("二次进店：" + performance.getInMoreTwiceNum());
            return view;
        }

        private class PerformanceHolder {
            public TextView dateView;
            public TextView testDriveView;
            public TextView returnView;
            public TextView receiveView;
            public TextView dealView;
            public TextView recordView;
            public TextView customerScoreView;
            public TextView secondAccessView;

            public PerformanceHolder(View view) {
                dateView = view.findViewById(R.id.date_tv);
                testDriveView = view.findViewById(R.id.test_drive_tv);
                returnView = view.findViewById(R.id.return_tv);
                receiveView = view.findViewById(R.id.receive_tv);
                dealView = view.findViewById(R.id.deal_tv);
                recordView = view.findViewById(R.id.record_tv);
                customerScoreView = view.findViewById(R.id.customer_score_tv);
                secondAccessView = view.findViewById(R.id.second_access_tv);
            }
        }
    }

    /**
     * A titled value with an optional icon resource. value is an Object because it holds either a
     * count as the summary getters return it or a formatted duration string; views print it with
     * string concatenation.
     */
    private class StatItem {
        StatItem(String title, Object value, int iconRes) {
            this.title = title;
            this.value = value;
            this.iconRes = iconRes;
        }

        String title;
        Object value;
        int iconRes;
    }

}
