/*
 * Shows one day's chat messages for a customer account as a conversation list. start packs the
 * date and the account id into the Intent under two keys that onCreate reads back. onCreate sets
 * up the adapter and asks CustomerApi for the records, which the adapter sorts and draws. Messages
 * from the customer and from the user use separate views in the same row layout, and only the
 * first row carries a date header.
 */
package com.dramerix.camadvisor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.reflect.TypeToken;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.http.CustomerApi;
import com.dramerix.camadvisor.http.OnResultHandler;
import com.dramerix.camadvisor.model.WechatRecord;
import com.dramerix.camadvisor.util.DateUtils;
import com.dramerix.camadvisor.util.Logger;

import java.util.Collections;
import java.util.List;

public class ActivityWechatDetail extends BaseActivity {
    MessageAdapter adapter;
    @Bind(R.id.wechat_list)
    ListView wechat_list;

    /**
     * These extra keys must stay equal to the ones read in onCreate; a missing extra arrives there
     * as null.
     */
    public static void start(Context context, String wechatDate, String accountId) {
        Intent it = new Intent(context, ActivityWechatDetail.class);
        it.putExtra("wechatDate", wechatDate);
        it.putExtra("wechatAccountId", accountId);
        context.startActivity(it);
    }

    private void loadMessages(String wechatDate, String accountId) {

        // The TypeToken captures List<WechatRecord> for the handler. On success the result is cast
        // and passed to the adapter; on failure the error is only logged and the list stays as it
        // was.
        CustomerApi.getInstance().getWechatRecords(wechatDate, accountId, new
                OnResultHandler(new TypeToken<List<WechatRecord>>() {
                }.getType()) {
                    protected void onListResult(List<WechatRecord> wechatRecords) {
                        adapter.setMessages(wechatRecords);
                    }

                    @Override
                    protected void onFail(String errorCode, String errorMessage) {
                        Logger.logError("ActivityWechatDetail", "获取客户微信聊天记录失败：" + errorMessage);
                    }

                    @Override
                    protected void onSuccess(Object o) {
                        onListResult((List) o);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wechat_detail);
        super.onCreate(savedInstanceState);
        adapter = new MessageAdapter();
        wechat_list.setAdapter(adapter);
        loadMessages(getIntent().getStringExtra
                ("wechatDate"), getIntent().getStringExtra("wechatAccountId"));
    }

    private class MessageAdapter extends BaseAdapter {
        private List<WechatRecord> messages;

        /**
         * Sorts the given list in place by WechatRecord's natural order, so the records must be
         * Comparable and the caller's list is reordered too. The list is then redrawn.
         */
        public void setMessages(List<WechatRecord> messages) {
            this.messages = messages;
            Collections.sort(this.messages);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages == null ? 0 : messages.size();
        }

        @Override
        public Object getItem(int i) {
            return messages.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MessageHolder holder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_wechat, viewGroup, false);
                holder = new MessageHolder(view);
                view.setTag(holder);
            } else {
                holder = (MessageHolder) view.getTag();
            }
            WechatRecord wechatRecord = messages.get(i);

            // An isOutMsg of 0 marks a message from the customer; any other value is drawn on the
            // user's side.
            boolean fromCustomer = wechatRecord.getIsOutMsg() == 0;
            if (fromCustomer) {
                // 客户发出
                holder.customerMsgView.setVisibility(View.VISIBLE);
                holder.customerTimeView.setVisibility(View.VISIBLE);
                holder.userMsgView.setVisibility(View.GONE);
                holder.userTimeView.setVisibility(View.GONE);

                holder.customerMsgView.setText(wechatRecord.getContent());
                holder.customerTimeView.setText(DateUtils.formatDate(wechatRecord.getWechatTime(), "HH:mm"));
            } else {
                holder.customerMsgView.setVisibility(View.GONE);
                holder.customerTimeView.setVisibility(View.GONE);
                holder.userMsgView.setVisibility(View.VISIBLE);
                holder.userTimeView.setVisibility(View.VISIBLE);

                holder.userMsgView.setText(wechatRecord.getContent());
                holder.userTimeView.setText(DateUtils.formatDate(wechatRecord.getWechatTime(), "HH:mm"));
            }
            // Only row 0 shows the date header, formatted from that message's time plus a weekday
            // name. Other rows hide it explicitly so that a recycled view that was once the first
            // row does not keep its header.
            if (i == 0) {
                holder.dateView.setVisibility(View.VISIBLE);
                holder.dateView.setText(DateUtils.formatDate(wechatRecord.getWechatTime(), "MM月dd日") + " " + DateUtils.getWeekdayName(wechatRecord.getWechatTime(), "yyyy-MM-dd"));
            } else {
                holder.dateView.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * Caches the date header and the message and time views of both sides for one row.
         */
        private class MessageHolder {
            public TextView dateView;
            public TextView customerMsgView;
            public TextView customerTimeView;
            public TextView userMsgView;
            public TextView userTimeView;

            public MessageHolder(View view) {
                dateView = view.findViewById(R.id.wechat_date);
                customerMsgView = view.findViewById(R.id.customer_msg);
                customerTimeView = view.findViewById(R.id.customer_msg_time);
                userMsgView = view.findViewById(R.id.user_msg);
                userTimeView = view.findViewById(R.id.user_msg_time);
            }
        }

    }
}
