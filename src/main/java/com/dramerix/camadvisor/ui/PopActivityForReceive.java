/*
 * Popup for taking on a batch of walk-in customers, either for the current user or by assigning
 * them to a chosen salesperson, along with accompanying customers picked in a photo grid. It is
 * started for result with a serialized BatchCustomerInfo and finishes at once without one.
 * Background tasks on the app thread pool load the user's assign permission, which a Handler
 * message turns into the assign button's visibility. They also load the suspected companions,
 * which onRefreshTimeout shows in the grid with same-batch entries preselected. Picks live in the
 * static selectedCustomers list, which the grid toggles and both submit calls send.
 */
package com.dramerix.camadvisor.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dramerix.camadvisor.CamAdvisorApp;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.http.CustomerServiceApi;
import com.dramerix.camadvisor.http.UserApi;
import com.dramerix.camadvisor.model.BatchCustomerInfo;
import com.dramerix.camadvisor.model.CustomerServiceLog;
import com.dramerix.camadvisor.model.ReqResult;
import com.dramerix.camadvisor.model.ResultCode;
import com.dramerix.camadvisor.model.UserPermission;
import com.dramerix.camadvisor.util.StringUtils;
import com.dramerix.camadvisor.widget.ChildGridView;

import java.util.ArrayList;
import java.util.List;

public class PopActivityForReceive extends BaseActivity implements View.OnClickListener {

    /**
     * The batch's main customer from the launch intent; not null once onCreate gets past its
     * check.
     */
    private BatchCustomerInfo customerInfo;
    private UserPermission userPermission;
    /**
     * Suspected companions from the server, excluding the main customer; onRefreshTimeout puts the
     * main customer's own entry in front before handing the list to the adapter.
     */
    private List<CustomerServiceLog> accompanyList;
    private ChildGridView gridView;
    private TextView tipText;
    private View assignButton;
    /**
     * Shared by every instance and read by the adapter to draw selection marks.
     */
    public static List<CustomerServiceLog> selectedCustomers = new ArrayList<>();

    private CustomerAdapter adapter = new CustomerAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.pop_activity_receive);

        super.onCreate(savedInstanceState);

        // Cleared before anything loads, since the list is static and would otherwise keep picks
        // from an earlier popup.
        selectedCustomers.clear();

        customerInfo = (BatchCustomerInfo) getIntent().getSerializableExtra("customer");
        if (null == customerInfo) {
            finish();

            return;
        }

        gridView = findViewById(R.id.customer_grid_view);
        gridView.setAdapter(adapter);

        tipText = findViewById(R.id.accompany_customer_tip);

        assignButton = findViewById(R.id.assign_btn);

        findViewById(R.id.blank_view).setOnClickListener(this);
        assignButton.setOnClickListener(this);
        findViewById(R.id.receive_btn).setOnClickListener(this);

        loadUserPermission();
        loadAccompanyCustomers();
    }

    /**
     * Launches with request code 20001, the code MainActivity.onActivityResult checks for
     * receive_result.
     */
    public static void start(Activity context, BatchCustomerInfo batchCustomerInfo) {
        Intent intent = new Intent(context, PopActivityForReceive.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("customer", batchCustomerInfo);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, 20001);
    }

    /**
     * Without a network connection only a toast is shown, and the assign button keeps its layout
     * visibility. Otherwise getPermission runs off the main thread and fills req with the result
     * code. Only the success code posts CODE_LOAD_PERMISSION, so the button is updated on the
     * handler's thread.
     */
    private void loadUserPermission() {

        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(PopActivityForReceive.this, "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }

        CamAdvisorApp.getInstance().threadPool.execute(new Runnable() {
            @Override
            public void run() {
                ReqResult req = new ReqResult();
                userPermission = UserApi.getInstance().getPermission(req);
                if (ResultCode.SUCCESS.getCode().equals(req.code)) {
                    handler.sendEmptyMessage(CODE_LOAD_PERMISSION);
                } else {
                    showToast("获取用户权限失败");
                }
            }
        });

    }

    private static final int CODE_LOAD_PERMISSION = 10004;
    /**
     * Created during field initialisation on the main thread, so its messages run there. A null
     * permission object counts as no assign permission and hides the button.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CODE_LOAD_PERMISSION:
                    boolean hasPermission = null == userPermission ? false : userPermission.isHasAssignPermission();
                    assignButton.setVisibility(hasPermission ? View.VISIBLE : View.GONE);
                    break;
            }
        }
    };

    /**
     * Sends the main customer, the batch and the selected companions to the chosen salesperson.
     * The loading dialog is shown before the background call and hidden after either outcome. On
     * success the popup sets RESULT_OK with receive_result 1 and finishes.
     */
    private void assignCustomer(final int salesId) {

        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(PopActivityForReceive.this, "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }

        showLoadingDialog(true, "", false);
        CamAdvisorApp.getInstance().threadPool.execute(new Runnable() {
            @Override
            public void run() {
                ReqResult req = new ReqResult();
                CustomerServiceApi.getInstance().assignWithAccompanyCustomers(salesId,
                        customerInfo.getCustomerId(), customerInfo.getBatchId(), selectedCustomers, req);
                if (ResultCode.SUCCESS.getCode().equals(req.code)) {
                    showToast("成功分配");
                    Intent intent = new Intent();
                    intent.putExtra("receive_result", 1);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    showToast(req.message);
                }

                showLoadingDialog(false, "", false);
            }
        });

    }

    /**
     * Same request as assignCustomer but for the current user, with no salesperson. It shows no
     * loading dialog and returns the same receive_result 1 on success.
     */
    private void receiveCustomer() {

        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(PopActivityForReceive.this, "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }

        CamAdvisorApp.getInstance().threadPool.execute(new Runnable() {
            @Override
            public void run() {
                ReqResult req = new ReqResult();
                CustomerServiceApi.getInstance().receiveWithAccompanyCustomers(customerInfo.getCustomerId(),
                        customerInfo.getBatchId(), selectedCustomers, req);
                if (ResultCode.SUCCESS.getCode().equals(req.code)) {
                    Intent intent = new Intent();
                    intent.putExtra("receive_result", 1);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    showToast(req.message);
                }
            }
        });

    }

    /**
     * Fetches suspected companions for the batch and keeps only entries whose customer id differs
     * from the main customer's; a null list gives an empty one. Example: main customer 7 and
     * server ids 7, 12, 15 leave 12 and 15.
     */
    private void loadAccompanyCustomers() {

        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(PopActivityForReceive.this, "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }

        CamAdvisorApp.getInstance().threadPool.execute(new Runnable() {
            @Override
            public void run() {
                ReqResult req = new ReqResult();
                List<CustomerServiceLog> list = CustomerServiceApi.getInstance().fetchDoubtfulCustomers(
                        customerInfo.getBatchId(), req);

                if (ResultCode.SUCCESS.getCode().equals(req.code)) {

                    List<CustomerServiceLog> accompanyList = new ArrayList<>();
                    if (null != list) {
                        for (CustomerServiceLog item : list) {
                            if (item.getCustomerId() != customerInfo.getCustomerId()) {
                                accompanyList.add(item);
                            }
                        }
                    }
                    // The local list shadows the field, so the field is assigned explicitly before
                    // postRefreshTimeout(0L) is called.
                    PopActivityForReceive.this.accompanyList = accompanyList;
                    postRefreshTimeout(0L);

                } else {
                    showToast(req.message);
                }

            }
        });

    }

    /**
     * Builds the grid. With candidates, the tip shows their count and each candidate from the main
     * customer's batch is preselected, with List.contains keeping an entry from being added twice.
     * A synthetic entry with the main customer's id and photo then goes to position 0. Example:
     * two candidates, one from the same batch, show a count of 2, preselect one and give a
     * three-cell grid.
     */
    @Override
    public void onRefreshTimeout() {
        super.onRefreshTimeout();

        if (null != accompanyList && accompanyList.size() > 0) {
            tipText.setText("选择陪同客户：(发现疑似陪同客户" + accompanyList.size() + "位)");

            // 默认增加同批次客户到陪同客主列表中
            for (CustomerServiceLog log : accompanyList) {
                if (customerInfo.getBatchId().equals(log.getBatchId())) {
                    if (!selectedCustomers.contains(log)) {
                        selectedCustomers.add(log);
                    }
                }
            }

        } else {
            tipText.setText("未发现疑似陪同客户");
        }

        CustomerServiceLog firstItem = new CustomerServiceLog();
        firstItem.setCustomerId(customerInfo.getCustomerId());
        firstItem.setCustomerPhoto(customerInfo.getPhoto());

        if (null == accompanyList) {
            accompanyList = new ArrayList<>();
        }

        accompanyList.add(0, firstItem);
        adapter.setItems(accompanyList);
    }

    /**
     * Handles the salesperson chooser opened by the assign button; a positive sales_id starts the
     * assignment, while a missing extra reads as 0 and is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            switch (requestCode){
                case ActivityCustomerDetail.REQUEST_CODE_CHOOSE_SALES:
                    int salesId = data.getIntExtra("sales_id", 0);
                    if (salesId > 0) {
                        assignCustomer(salesId);
                    }
                    break;
            }

        }

    }

    /**
     * Tapping the blank area outside the card closes the popup without a result. When the assign
     * button is visible, meaning the user may assign, receiving asks for confirmation first;
     * otherwise it starts right away.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.blank_view:
                finish();
                break;
            case R.id.assign_btn:
                startActivityForResult(new Intent(PopActivityForReceive.this, ActivitySalesList.class),
                        ActivityCustomerDetail.REQUEST_CODE_CHOOSE_SALES);

                break;
            case R.id.receive_btn:
                if (assignButton.getVisibility() == View.VISIBLE) {

                    AppUtils.createDialogBuilder(this).setTitle("接待提醒")
                            .setMessage("确定由本人接待该批客户吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    receiveCustomer();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    receiveCustomer();
                }

                break;
        }
    }

    /**
     * Grid adapter over the main customer plus candidates; selection state comes from the shared
     * selectedCustomers list, not from the items.
     */
    private class CustomerAdapter extends BaseAdapter {

        private List<CustomerServiceLog> items;

        public void setItems(List<CustomerServiceLog> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Items stay null until onRefreshTimeout sets them, so the grid starts empty.
            return null == items ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles cells through ViewHolder. Each cell shows the photo URL or a default icon;
         * selected entries get the mark and full opacity, others half opacity. Position 0, the
         * main customer, is always fully opaque and cannot be toggled.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (null == convertView) {
                convertView = getLayoutInflater().inflate(R.layout.item_customer_selector,
                        parent, false);
                viewHolder = new ViewHolder();
                viewHolder.photo = convertView.findViewById(R.id.customer_photo);
                viewHolder.choosedMark = convertView.findViewById(R.id.choosed);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final CustomerServiceLog item = items.get(position);

            if (!StringUtils.isBlank(item.getCustomerPhoto())) {
                ImageLoader.getInstance().displayImage(item.getCustomerPhoto(), viewHolder.photo);
            } else {
                viewHolder.photo.setImageResource(R.drawable.default_icon);
            }

            if (selectedCustomers.contains(item)) {
                viewHolder.choosedMark.setVisibility(View.VISIBLE);
                viewHolder.photo.setAlpha(1f);
            } else {
                viewHolder.choosedMark.setVisibility(View.GONE);
                viewHolder.photo.setAlpha(0.5f);
            }

            if (position == 0) {
                // 第一位为批次主客户
                viewHolder.photo.setAlpha(1f);
                // A recycled cell may still carry a companion's listener.
                convertView.setOnClickListener(null);
            } else {
                // Toggles the companion in selectedCustomers and redraws the whole grid so marks
                // and opacity follow.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (selectedCustomers.contains(item)) {
                            selectedCustomers.remove(item);
                        } else {
                            selectedCustomers.add(item);
                        }

                        notifyDataSetChanged();

                    }
                });
            }

            return convertView;
        }

        private class ViewHolder {
            public ImageView photo;
            public View choosedMark;
        }

    }


}
