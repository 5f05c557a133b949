/*
 * Lists the sales staff other than the logged-in user and lets one of them be chosen. loadSales
 * fetches the list on the app thread pool and stores it in salesList. On success it calls
 * postRefreshTimeout(0), and this activity's onRefreshTimeout override removes the current user
 * and passes the list to SalesAdapter. Tapping a row asks for confirmation. On confirm, the screen
 * returns RESULT_OK with the chosen id in "sales_id" and finishes.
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

import com.dramerix.camadvisor.CamAdvisorApp;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.http.UserApi;
import com.dramerix.camadvisor.model.ReqResult;
import com.dramerix.camadvisor.model.ResultCode;
import com.dramerix.camadvisor.model.Sales;
import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.user.UserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 销售人员列表
 */
public class ActivitySalesList extends BaseActivity {
    private ListView salesListView;
    /**
     * Written on the worker thread, then replaced by the filtered copy in onRefreshTimeout.
     */
    private List<Sales> salesList;
    private SalesAdapter adapter = new SalesAdapter();

    private void loadSales() {
        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }
        // The loader is hidden at the end of the worker task, whether the request succeeded or
        // failed.
        showLoadingDialog(true, "", true);
        CamAdvisorApp.getInstance().threadPool.execute(new Runnable() {
            @Override
            public void run() {
                ReqResult result = new ReqResult();
                // getSales returns the list and also fills result's code and message, which decide
                // the branch below.
                salesList = UserApi.getInstance().getSales(result);
                if (ResultCode.SUCCESS.getCode().equals(result.code)) {
                    // onRefreshTimeout below is where salesList is filtered and handed to the
                    // adapter.
                    postRefreshTimeout(0);
                } else {
                    showToast(result.message);
                }
                showLoadingDialog(false, "", false);
            }
        });
    }

    @Override
    public void onRefreshTimeout() {
        super.onRefreshTimeout();
        // A null or empty list goes to the adapter unchanged, and getCount reports 0 for null.
        // Otherwise each entry whose id equals the session user's id is dropped.
        if (salesList != null && salesList.size() > 0) {
            List<Sales> result = new ArrayList<>();
            for (Sales sales : salesList) {
                if (sales.getId() == UserSession.getUser().getId()) {
                    continue;
                }
                result.add(sales);
            }
            // salesList is replaced, so filtering it again changes nothing.
            salesList = result;
        }
        adapter.setData(salesList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_sales_list);
        super.onCreate(savedInstanceState);
        salesListView = findViewById(R.id.sales_list_view);
        salesListView.setAdapter(adapter);
        loadSales();
    }

    private class SalesAdapter extends BaseAdapter {
        private List<Sales> salesData;

        public void setData(List<Sales> sales) {
            salesData = sales;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Null data counts as an empty list.
            return salesData == null ? 0 : salesData.size();
        }

        @Override
        public Object getItem(int position) {
            return salesData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final SalesViewHolder holder;
            // A new row view is inflated and its holder attached only when no recycled view is
            // offered; a recycled view reuses the holder stored in its tag.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_sales, parent, false);
                holder = new SalesViewHolder();
                holder.avatarView = view.findViewById(R.id.sales_img);
                holder.nameView = view.findViewById(R.id.sales_name);
                view.setTag(holder);
            } else {
                holder = (SalesViewHolder) view.getTag();
            }
            final Sales sales = salesData.get(position);
            holder.nameView.setText(sales.getName());
            // A new listener is set on every bind, so a recycled row always acts on the sales
            // entry at its current position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.createAlertDialogBuilder(ActivitySalesList.this)
                            .setTitle("分配销售人员")
                            .setMessage("确定将该批客户分配给此销售人员吗？分配后将无法撤销！")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    Intent intent = new Intent();
                                    // Only the sales id is returned. The caller reads it from the
                                    // result Intent.
                                    intent.putExtra("sales_id", sales.getId());
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            });
            return view;
        }

        private class SalesViewHolder {
            public ImageView avatarView;
            public TextView nameView;
        }
    }
}
