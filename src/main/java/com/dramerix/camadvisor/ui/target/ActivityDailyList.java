/*
 * Lists daily target messages in a refreshable list. loadDailyList fetches them through
 * StaffTargetApi and hands them to a private BaseAdapter, which shows each with a reformatted
 * date, a type-dependent title color and a detail link. Loading runs on create and again on every
 * resume or restart refresh. A tapped link opens either the sales breakdown for the message date
 * or the session user's own daily detail.
 */
package com.dramerix.camadvisor.ui.target;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.google.gson.reflect.TypeToken;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.user.UserSession;
import com.dramerix.camadvisor.http.OnResultHandler;
import com.dramerix.camadvisor.http.StaffTargetApi;
import com.dramerix.camadvisor.model.StaffTargetMessage;
import com.dramerix.camadvisor.ui.BaseActivity;
import com.dramerix.camadvisor.util.DateUtils;

import java.util.List;

public class ActivityDailyList extends BaseActivity {

    private List<StaffTargetMessage> staffTargets;
    private DailyListAdapter dailyAdapter;

    /**
     * Sends one request per call; on success the list goes to the adapter, and completeRefresh
     * runs on both the success and the failure path.
     */
    private void loadDailyList() {
        StaffTargetApi.getInstance().loadDailyList(new OnResultHandler(new TypeToken<List<StaffTargetMessage>>() {
        }.getType()) {
            protected void handleList(List<StaffTargetMessage> messages) {
                staffTargets = messages;
                dailyAdapter.setStaffTargets(staffTargets);
                completeRefresh();
            }

            @Override
            protected void onFail(String errorCode, String errorMsg) {
                Toast.makeText(ActivityDailyList.this, "请求失败", Toast.LENGTH_SHORT).show();
                completeRefresh();
            }

            @Override
            protected void onSuccess(Object data) {
                // The unchecked cast relies on the list type given in the TypeToken above.
                handleList((List<StaffTargetMessage>) data);
            }
        });
    }

    /**
     * Both refresh hooks reload the whole list, so each resume or restart issues a new request and
     * replaces the adapter's data.
     */
    @Override
    public void onResumeRefresh() {
        super.onResumeRefresh();
        loadDailyList();
    }

    @Override
    public void onRestartRefresh() {
        super.onRestartRefresh();
        loadDailyList();
    }

    @Bind(R.id.daily_list_view)
    ListView daily_list_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate; daily_list_view is used right after it, and
        // this class never binds it itself.
        setContentView(R.layout.activity_daily_list);

        super.onCreate(savedInstanceState);
        initViews();
        initRefreshView(daily_list_view);

        // The adapter must exist before loadDailyList runs, since the result handler calls
        // setStaffTargets on it.
        dailyAdapter = new DailyListAdapter();
        daily_list_view.setAdapter(dailyAdapter);

        loadDailyList();
    }

    private class DailyListAdapter extends BaseAdapter {
        private List<StaffTargetMessage> staffTargets;

        public void setStaffTargets(List<StaffTargetMessage> staffTargets) {
            this.staffTargets = staffTargets;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return staffTargets == null ? 0 : staffTargets.size();
        }

        @Override
        public Object getItem(int position) {
            return staffTargets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DailyItemHolder holder;
            if (convertView == null) {
                // Rows are recycled: a new row gets a holder stored in its tag, and a reused row
                // takes its holder back from the tag.
                convertView = getLayoutInflater().inflate(R.layout.item_daily, parent, false);
                holder = new DailyItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (DailyItemHolder) convertView.getTag();
            }

            final StaffTargetMessage message = staffTargets.get(position);
            // The server date, parsed as year-month-day with time, is shown as month and day only.
            holder.dateView.setText(DateUtils.reformatDateWithPattern(message.getMsgDate(), "yyyy-MM-dd HH:mm:ss", "MM月dd日"));
            holder.titleView.setText(message.getTitle());
            holder.contentView.setText(message.getMsgContent());

            // type 2 messages get the rectify title color
            if(message.getType()==2){
                holder.titleView.setTextColor(getResources().getColor(R.color.rectify_daily_title_color));
            }else{
                // Set explicitly so a recycled row does not keep the rectify color of an earlier
                // type 2 message.
                holder.titleView.setTextColor(getResources().getColor(R.color.contentTextColor));
            }

            // Replaced on every bind so the listener captures the message now at this position.
            holder.detailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flag value 1 opens the sales breakdown for the message date; any other value
                    // opens the session user's detail for that date.
                    if (message.getIsManagerMsg() == 1) {
                        ActivityDailySales.start(ActivityDailyList.this, message.getMsgDate());
                    } else {
                        ActivityDailyDetail.start(ActivityDailyList.this, UserSession.getUser().getId(), message.getMsgDate());
                    }
                }
            });

            return convertView;
        }

        private class DailyItemHolder {
            public TextView dateView;
            public TextView titleView;
            public TextView contentView;
            public TextView detailView;

            public DailyItemHolder(View v) {
                dateView = v.findViewById(R.id.daily_date_tv);
                titleView = v.findViewById(R.id.daily_title);
                contentView = v.findViewById(R.id.daily_content);
                detailView = v.findViewById(R.id.show_daily_detail);
            }
        }
    }
}
