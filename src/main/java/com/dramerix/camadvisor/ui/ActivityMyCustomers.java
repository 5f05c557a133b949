/*
 * Lists the user's valid customers in pages of 30 through the refresh and load-more callbacks.
 * When opened through startForResult, it lets a tapped customer absorb the source customer passed
 * in. loadCustomers fetches a page, onSuccess replaces or extends the customers field, and
 * onRefreshTimeout hands that list to CustomerAdapter, which is the only place the adapter
 * receives data. The loading flag allows one fetch at a time. In merge mode, a confirmed tap runs
 * mergeCustomer on the app thread pool and, on success, finishes with a result for the caller.
 */
package com.dramerix.camadvisor.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dramerix.camadvisor.CamAdvisorApp;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.http.CustomerApi;
import com.dramerix.camadvisor.http.OnResultHandler;
import com.dramerix.camadvisor.model.CustomerItemInfo;
import com.dramerix.camadvisor.model.CustomerType;
import com.dramerix.camadvisor.model.ReqResult;
import com.dramerix.camadvisor.model.ResultCode;
import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityMyCustomers extends BaseActivity {

    private ListView customerListView;
    private CustomerAdapter adapter = new CustomerAdapter();
    /**
     * Once onRefreshTimeout has run, the adapter keeps this same list object, so appends made here
     * change what the adapter reads.
     */
    private List<CustomerItemInfo> customers;
    /**
     * True while a page request is in flight; it is set before the call and cleared in both
     * onSuccess and onFail.
     */
    private boolean loading;
    /**
     * Read from the "model" extra: 1 when started by startForResult, otherwise 0, in which case
     * rows take no clicks.
     */
    private int mode;
    private int srcCustomerId;

    /**
     * Opens the list in merge mode with request code 30001; after a successful merge the caller
     * gets RESULT_OK with merge_result set to 1.
     */
    public static void startForResult(Activity activity, int srcCustomerId) {
        Intent intent = new Intent(activity, ActivityMyCustomers.class);
        intent.putExtra("model", 1);
        intent.putExtra("src_customer_id", srcCustomerId);
        activity.startActivityForResult(intent, 30001);
    }

    private void mergeCustomer(final CustomerItemInfo customer) {
        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();

            stopRefresh();
        } else {
            CamAdvisorApp.getInstance().threadPool.execute(new Runnable() {

                @Override
                public void run() {
                    ReqResult reqResult = new ReqResult();
                    // srcCustomerId comes from the launching intent and the tapped row supplies
                    // the other id; the outcome is read back from reqResult after the call.
                    CustomerApi.getInstance().mergeCustomers(srcCustomerId, customer.getCustomerId(), reqResult);
                    if (ResultCode.SUCCESS.getCode().equals(reqResult.code)) {
                        Intent intent = new Intent();
                        intent.putExtra("merge_result", 1);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        showToast(reqResult.message);
                    }
                }
            });
        }
    }

    // Appends only the customers that are not already in the list.
    private void mergeCustomers(List<CustomerItemInfo> customers) {
        // With no list held yet, the incoming page is taken as is, even if it is null.
        if (this.customers == null) {
            this.customers = customers;
        } else {
            if (customers != null) {
                List<CustomerItemInfo> needToMergeCustomers = new ArrayList<CustomerItemInfo>();
                for (CustomerItemInfo customer : customers) {
                    boolean exist = false;
                    for (CustomerItemInfo c : this.customers) {
                        // Matching is by customer id only, so rows already held are skipped: held
                        // ids 1,2,3 and incoming ids 3,4 append just 4.
                        if (customer.getCustomerId() == c.getCustomerId()) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        needToMergeCustomers.add(customer);
                    }
                }

                if (this.customers == null) {
                    this.customers = new ArrayList<CustomerItemInfo>();
                }
                this.customers.addAll(needToMergeCustomers);
            }
        }
    }

    private void loadCustomers(final boolean refresh) {
        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();

            stopRefresh();
            return;
        }

        // The network check comes first and returns before loading is set, so a failed check never
        // leaves the flag stuck; a second call while a request is pending is dropped.
        if (loading) {
            return;
        }
        loading = true;

        int offset = 0;
        // Load-more asks from the current size onward: with 30 rows held, the next request uses
        // offset 30 and limit 30. A refresh always starts at 0.
        if (!refresh && customers != null) {
            offset = customers.size();
        }

        CustomerApi.getInstance().getMyCustomers(CustomerType.TYPE_VALID, offset, 30, new OnResultHandler(new TypeToken<List<CustomerItemInfo>>() {
        }.getType()) {

            @SuppressWarnings("unchecked")
            @Override
            protected void onSuccess(Object data) {

                List<CustomerItemInfo> customers = (List<CustomerItemInfo>) data;
                // A refresh replaces the whole list with the new page, which may be null; getCount
                // treats null as empty.
                if (refresh) {
                    ActivityMyCustomers.this.customers = customers;
                } else {
                    mergeCustomers(customers);
                }
                // Only an empty load-more page shows the bottom-of-list tip; an empty refresh just
                // shows an empty list.
                if (!refresh && (customers == null || customers.size() == 0)) {
                    showToast(getResources().getString(R.string.bottom_tip));
                }
                postRefreshTimeout(0);
                loading = false;
            }

            @Override
            protected void onFail(String code, String message) {
                showToast(message);
                postRefreshTimeout(0);
                loading = false;
            }
        });
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        loadCustomers(true);
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        loadCustomers(false);
    }

    @Override
    public void onRefreshTimeout() {
        super.onRefreshTimeout();
        adapter.setCustomers(customers);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base-class setup runs with these views
        // already present.
        setContentView(R.layout.activity_my_customers);
        super.onCreate(savedInstanceState);
        customerListView = findViewById(R.id.customer_list_view);
        customerListView.setAdapter(adapter);
        initViews();

        mode = getIntent().getIntExtra("model", 0);
        srcCustomerId = getIntent().getIntExtra("src_customer_id", 0);

        // initViews runs first; initRefreshView is then given the inherited scrollView, and the
        // first page loads as a refresh.
        initRefreshView(scrollView);
        loadCustomers(true);
    }

    private class CustomerAdapter extends BaseAdapter {

        private List<CustomerItemInfo> customers;

        public void setCustomers(List<CustomerItemInfo> customers) {
            this.customers = customers;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Returns 0 until a list has been set, and after a refresh that returned null.
            return customers == null ? 0 : customers.size();
        }

        @Override
        public Object getItem(int position) {
            return customers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_customer, parent, false);
                holder = new ViewHolder();
                holder.avatar = convertView.findViewById(R.id.customer_img);
                holder.descText = convertView.findViewById(R.id.msg_desc_tv);
                holder.extraText = convertView.findViewById(R.id.msg_desc_2);
                holder.salesName = convertView.findViewById(R.id.sales_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final CustomerItemInfo item = customers.get(position);
            if (!StringUtils.isBlank(item.getCustomerImgUrl())) {
                ImageLoader.getInstance().displayImage(item.getCustomerImgUrl(), holder.avatar);
            } else {
                holder.avatar.setImageResource(R.drawable.default_icon);
            }

            holder.descText.setText(item.getCustomerName());

            // The second text line is always hidden here; rows are recycled, so its visibility is
            // set on every bind.
            holder.extraText.setVisibility(View.GONE);

            // The click listener is set only in merge mode. Mode is fixed for the life of the
            // activity, so recycled rows never carry a listener from the other mode.
            if (mode == 1) {
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppUtils.createAlertDialogBuilder(ActivityMyCustomers.this).setTitle("加入已有客户").setMessage("确定加入到当前选中的客户下吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // item is the row bound in this getView call, captured as final
                                // for the dialog callback.
                                mergeCustomer(item);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                });
            }
            return convertView;
        }

        private class ViewHolder {
            public ImageView avatar;
            public TextView descText;
            public TextView extraText;
            public TextView salesName;
        }

    }
}
