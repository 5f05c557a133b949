/*
 * Lists customers from getOtherCustomers in pages of 30 through the refresh and load-more
 * callbacks, and lets a long-pressed row be returned to the pool after a confirm dialog.
 * loadCustomers fills or extends the customers field, and onRefreshTimeout hands that list to
 * CustomerAdapter. A long press binds the single back menu item to that row through
 * ReturnConfirmListener and shows the bottom popup. Confirming calls returnToPool on the app
 * thread pool, which removes the row locally on success. The loading flag keeps to one page
 * request at a time.
 */
package com.dramerix.camadvisor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.dramerix.camadvisor.model.ReqResult;
import com.dramerix.camadvisor.model.ResultCode;
import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.util.StringUtils;
import com.dramerix.camadvisor.widget.BottomPopupMenu;
import com.dramerix.camadvisor.widget.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class ActivityOtherCustomers extends BaseActivity {

    private ListView customerListView;
    private CustomerAdapter adapter = new CustomerAdapter();
    /**
     * Once onRefreshTimeout has run, the adapter holds this same list object, so removals and
     * appends made here change what the adapter reads.
     */
    private List<CustomerItemInfo> customers;
    /**
     * True while a page request is in flight; it is set before the call and cleared in both
     * onSuccess and onFail.
     */
    private boolean loading;

    /**
     * One popup is built in onCreate and reused for every row.
     */
    private BottomPopupMenu popupMenu;

    /**
     * The popup's only item. Its click listener is replaced on each long press, so it always acts
     * on the row pressed last.
     */
    private MenuItem backMenuItem;

    /**
     * Returns one confirmed customer. The outcome comes back in reqResult; on failure the server
     * message is shown and the list is left unchanged.
     */
    private void returnToPool(final CustomerItemInfo customer) {
        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();

            stopRefresh();
        } else {
            CamAdvisorApp.getInstance().threadPool.execute(new Runnable() {

                @Override
                public void run() {

                    ReqResult reqResult = new ReqResult();
                    CustomerApi.getInstance().returnCustomer(customer.getCustomerId(), reqResult);
                    if (ResultCode.SUCCESS.getCode().equals(reqResult.code)) {
                        // The row is dropped locally instead of reloading, on the main thread,
                        // since the adapter holds the same list. This lowers customers.size(),
                        // which is the offset for the next page.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                customers.remove(customer);
                                postRefreshTimeout(0);
                            }
                        });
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
                        // Matching is by customer id, so a page that overlaps rows already held
                        // appends only the new ones: held ids 1,2,3 and incoming ids 3,4 append
                        // just 4.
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

        CustomerApi.getInstance().getOtherCustomers(offset, 30, new OnResultHandler(new TypeToken<List<CustomerItemInfo>>() {
        }.getType()) {

            @SuppressWarnings("unchecked")
            @Override
            protected void onSuccess(Object data) {

                List<CustomerItemInfo> customers = (List<CustomerItemInfo>) data;
                // A refresh replaces the whole list with the new page, which may be null; getCount
                // treats null as empty.
                if (refresh) {
                    ActivityOtherCustomers.this.customers = customers;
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

    private void initPopupMenu() {
        // The menu has one entry, labelled with the back-to-pool string; its click listener is
        // attached later, per row, in onLongClick.
        backMenuItem = new MenuItem(this);
        backMenuItem.setText(getResources().getString(R.string.back_to_pool));
        MenuItem menuItems[] = new MenuItem[] { backMenuItem };
        popupMenu = new BottomPopupMenu(this, menuItems);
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
        setContentView(R.layout.activity_other_customers);
        super.onCreate(savedInstanceState);
        customerListView = findViewById(R.id.customer_list_view);
        customerListView.setAdapter(adapter);
        initViews();
        // The popup must exist before any row is bound, since onLongClick uses both popupMenu and
        // backMenuItem.
        initPopupMenu();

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

            // The title line is the type description, followed by the name in full-width
            // parentheses when the name is not blank: type A and name B give A（B）, and a blank
            // name gives just A.
            String customerType = item.getCustomerTypeDesc();
            String custName = "";
            if (!StringUtils.isBlank(item.getCustomerName())) {
                custName = customerType + "（" + item.getCustomerName() + "）";
            } else {
                custName = customerType;
            }

            holder.descText.setText(custName);

            // Visibility is set on every bind because rows are recycled; here the second line
            // shows the visit count between two fixed labels.
            holder.extraText.setVisibility(View.VISIBLE);
            holder.extraText.setText("到店" + item.getInCount() + "次");

            holder.salesName.setText(item.getSalesNameModifyType());

            convertView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // While the refresh view is visible, the long press is still consumed but
                    // opens nothing.
                    if (isRefreshViewVisible()) {
                        return true;
                    }
                    // A new listener captures this row's item with action 1 before the shared menu
                    // item is shown.
                    backMenuItem.setOnClickListener(new ReturnConfirmListener(item, 1));
                    popupMenu.showAtCenter(v);
                    return true;
                }
            });
            return convertView;
        }

        private class ViewHolder {
            public ImageView avatar;
            public TextView descText;
            public TextView extraText;
            public TextView salesName;
        }

        private class ReturnConfirmListener implements View.OnClickListener {
            private CustomerItemInfo customer;
            private int action;

            /**
             * action picks the dialog text and what confirm does. 1 is the only value handled; any
             * other value gives an empty title and message and a confirm button that does nothing.
             */
            public ReturnConfirmListener(CustomerItemInfo customer, int action) {
                this.customer = customer;
                this.action = action;
            }

            @Override
            public void onClick(View v) {
                // The popup is closed before the confirm dialog is built, so only the dialog stays
                // on screen.
                popupMenu.dismiss();

                String title = "";
                String message = "";
                if (action == 1) {
                    title = getString(R.string.back_to_pool);
                    message = getString(R.string.back_to_pool_tip);
                }

                AlertDialog dialog = AppUtils.createAlertDialogBuilder(ActivityOtherCustomers.this).setTitle(title).setMessage(message).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (action == 1) {
                            // Only action 1 reaches returnToPool, which does its own network check
                            // before queuing the request.
                            returnToPool(customer);
                        }
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
                try {
                    dialog.show();
                } catch (Exception e) {

                }
            }
        }

    }
}
