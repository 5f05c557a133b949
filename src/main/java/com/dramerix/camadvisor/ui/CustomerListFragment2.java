/*
 * Shows one page of a customer pool in a sticky-header grid. Customers are loaded from CustomerApi
 * on the shared thread pool, and the results are applied on the main thread through handler.
 * setFilterMode picks the query type, page size, column layout and header unit, so it must be
 * called before onCreateView, which reads filterMode. A fresh load replaces customers, a later
 * page is merged in without repeating customers, and in modes 1 and 2 the adapter groups the list
 * under time headers. Long-pressing a photo opens a shared action menu whose choices either open
 * the merge screen or, after confirmation, change the customer's status and drop it from the list.
 */
package com.dramerix.camadvisor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dramerix.camadvisor.CamAdvisorApp;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.model.BatchCustomerInfo;
import com.dramerix.camadvisor.model.CustomerType;
import com.dramerix.camadvisor.model.ReqResult;
import com.dramerix.camadvisor.model.ResultCode;
import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.util.DateUtils;
import com.dramerix.camadvisor.util.StringUtils;
import com.dramerix.camadvisor.http.CustomerApi;
import com.dramerix.camadvisor.http.CustomerServiceApi;
import com.dramerix.camadvisor.widget.BottomPopupMenu;
import com.dramerix.camadvisor.widget.BounceRefreshFragment;
import com.dramerix.camadvisor.widget.MenuItem;
import com.dramerix.camadvisor.widget.MyStickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class CustomerListFragment2 extends BounceRefreshFragment implements
        StickyGridHeadersGridView.OnHeaderClickListener, StickyGridHeadersGridView.OnHeaderLongClickListener {
    /**
     * Cell text heights in pixels, converted once when the class loads: 30dp for mode 0 cells and
     * 24dp for the denser grouped grids.
     */
    public static final int itemHeightLarge = DateUtils.dpToPx(30f);
    public static final int itemHeightSmall = DateUtils.dpToPx(24f);

    /**
     * Created with the fragment so it outlives view reuse; onCreateView attaches it to the grid
     * and gives it the current customers.
     */
    public CustomerAdapter adapter = new CustomerAdapter();

    /**
     * Null until the first successful load. A fresh load replaces it and a later page is appended
     * to it, both on the main thread, and in grouped modes the adapter sorts this same list in
     * place.
     */
    public List<BatchCustomerInfo> customers;
    /**
     * selectedCustomer is set when merge is chosen, just before the merge screen opens;
     * lastClickedCustomer is set when a cell's receive area is tapped.
     */
    public BatchCustomerInfo selectedCustomer, lastClickedCustomer;
    private MyStickyGridHeadersGridView customerGrid;
    private View blankTip;
    /**
     * Set before a load is submitted and cleared at the end of the worker, so any load requested
     * in between only ends the refresh animation.
     */
    private boolean loading;

    private BottomPopupMenu actionMenu;
    private MenuItem  mergeItem, staffItem ;
    private MenuItem invalidItem, unconcernedItem;
    /**
     * 0, 1 or 2, as set by setFilterMode; it decides page size, columns, spacing, cell height and
     * whether headers are grouped and shown.
     */
    private int filterMode = 0;
    /**
     * Passed unchanged to getCustomerPool as the query type.
     */
    private int queryType = 0;
    /**
     * "h" groups headers by hour, "d" by day and "m" by month; any other value gives every item a
     * blank header.
     */
    private String headerUnit = "h";
    /**
     * Sent with every query; the parent's filter popup sets it on all tabs.
     */
    private int groupFilter = 0;


    /**
     * 设置过滤界面类型
     * @param filterMode 0、1 或 2
     */
    public void setFilterMode(int filterMode) {
        // Mode 0 sends query type 0 with no header unit, mode 1 sends 0 grouped by hour, and mode
        // 2 sends 8 grouped by day. Any other value is stored but leaves queryType and headerUnit
        // as they were.
        this.filterMode = filterMode;
        if (this.filterMode == 0) {
            this.queryType  = 0;
            this.headerUnit = "";
        } else if (this.filterMode == 1) {
            this.queryType  = 0;
            this.headerUnit = "h";
        } else if (this.filterMode == 2) {
            this.queryType  = 8;
            this.headerUnit = "d";
        }
    }

    @Override
    public void onHeaderClick(AdapterView<?> arg0, View arg1, long arg2) {
    }

    @Override
    public void onLoadMore() {
        // Appends the next page rather than reloading from the start.
        super.onLoadMore();
        loadCustomers(false);
    }

    public void setGroupFilter(int groupFilter) {
        // Takes effect on the next load; it does not reload by itself.
        this.groupFilter = groupFilter;
    }

    @Override
    public boolean onHeaderLongClick(AdapterView<?> arg0, View arg1, long arg2) {
        // Returning false leaves header long clicks unhandled.
        return false;
    }

    // 2：刷新列表，3：加载失败
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Passes the list to the adapter, which groups and sorts it in modes 1 and 2, then
            // shows the blank tip only when there is nothing to show.
            if (msg.what == 2) {
                adapter.setItems(customers);
                completeRefresh();
                if (blankTip != null) {
                    blankTip.setVisibility(customers == null
                            || customers.size() == 0 ? View.VISIBLE
                            : View.GONE);
                }
            } else if (msg.what == 3) {
                completeRefresh();
                getBaseActivity().showToast("加载失败");
            }
        };
    };

    /**
     * 设置顾客状态，成功后从列表中移除该顾客并刷新。
     * 
     * @param customer
     * @param status
     *            2:表示无效，7表示员工，21表示标记不往来
     */
    private void updateCustomerStatus(final BatchCustomerInfo customer,
            final int status) {
        // Without a network the request is not sent and the list stays as it is.
        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }
        CamAdvisorApp.getInstance().threadPool.execute(new Runnable() {
            @Override
            public void run() {
                ReqResult result = new ReqResult();
                // Runs on the worker thread; result is filled with the response code and message.
                CustomerServiceApi.getInstance().setCustomerInvalid(
                        customer.getBatchId(), customer.getCustomerId(),
                        status, result);
                if (ResultCode.SUCCESS.getCode().equals(result.code)) {
                    // The instance came from this list through the adapter. List.remove matches by
                    // equals. It runs on the main thread, since the adapter draws the same list.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            customers.remove(customer);
                            handler.sendEmptyMessage(2);
                        }
                    });
                } else {
                    // On failure the customer stays in the list and the server's message is shown.
                    getBaseActivity().showToast(result.message);
                }
            }
        });
    }

    /**
     * Keeps the existing order and appends only new items whose batch id and customer id pair is
     * not already in customers. For example, with (B1, 5) listed, new items (B1, 5) and (B1, 6)
     * append only (B1, 6). Each new item is checked only against customers, so two matching items
     * inside newItems are both appended. A null newItems changes nothing, and a null customers
     * list simply takes newItems.
     */
    private void mergeCustomers(List<BatchCustomerInfo> newItems) {
        // 合并数据，对于batchId和customerId都相等的，认为是同一个用户，不合并到customers去。
        if (customers == null) {
            customers = newItems;
        } else if (newItems != null) {
            List<BatchCustomerInfo> mergedItems = new ArrayList<BatchCustomerInfo>();
            for (BatchCustomerInfo newItem : newItems) {
                boolean found = false;
                for (BatchCustomerInfo item : customers) {
                    if (newItem.getBatchId().equals(item.getBatchId())
                            && newItem.getCustomerId() == item.getCustomerId()) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    mergedItems.add(newItem);
                }
            }
            if (customers == null) {
                customers = new ArrayList<BatchCustomerInfo>();
            }
            customers.addAll(mergedItems);
        }
    }

    /**
     * 从网络中加载数据
     * @param fromBegin true第一页一起覆盖，false是追加进入
     */
    private void loadCustomers(final boolean fromBegin) {
        // With no network, or with a load already running, the pull-to-refresh indicator is
        // stopped so it does not keep spinning.
        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
            completeRefresh();
            return;
        }
        if (loading) {
            completeRefresh();
            return;
        }
        loading = true;
        CamAdvisorApp.getInstance().threadPool.execute(new Runnable() {
            @Override
            public void run() {
                ReqResult result = new ReqResult();
                // A fresh load starts at 0; an append starts at the current size, so with 30
                // customers loaded the next page is asked for from offset 30.
                int start = 0;
                if (!fromBegin) {
                    start = (customers == null ? 0 : customers.size());
                }
                // Mode 0 asks for 10 customers per page, the grouped modes for 30.
                int limit = filterMode == 0 ? 10 : 30;
                final List<BatchCustomerInfo> searchedCustomers = CustomerApi
                        .getInstance().getCustomerPool(queryType, groupFilter, start, limit, result);
                if (ResultCode.SUCCESS.getCode().equals(result.code)) {
                    // On the main thread, since the adapter draws and sorts the same list.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (fromBegin) {
                                customers = searchedCustomers;
                            } else {
                                mergeCustomers(searchedCustomers);
                            }
                        }
                    });
                    // haveMore is false only when an appended page comes back null or empty; a
                    // fresh load always reports more. The flag travels as arg1 of message 4.
                    boolean haveMore = true;
                    if (!fromBegin && (searchedCustomers == null || searchedCustomers.size() == 0)) {
                        haveMore = false;
                    }
                    // Sent after the post above to the same handler, so the list is replaced or
                    // merged before the adapter is refreshed.
                    handler.sendEmptyMessage(2);
                    Message msg = handler.obtainMessage(4);
                    msg.arg1 = haveMore ? 1 : 0;
                    msg.sendToTarget();
                    
                } else {
                    // On failure the list is left unchanged and only the refresh ends.
                    handler.sendEmptyMessage(3);
                }
                getBaseActivity().showLoadingDialog(false, "", true);
                // Cleared after either outcome so the next load can start.
                loading = false;
            }
        });
    }


    /**
     * Gives each customer a header text from its todayComeAt time, formatted according to
     * headerUnit, numbers the headers in order of first appearance, then sorts the list in place
     * by BatchCustomerInfo's natural order. For example, with unit "h", arrivals at 10:15, 10:40
     * and 09:05 get headers 10:00, 10:00 and 09:00 with ids 1, 1 and 2. A null or empty list is
     * returned as it is. The same list object is returned, so the caller's list is reordered too.
     */
    private List<BatchCustomerInfo> groupByHeader(List<BatchCustomerInfo> customers) {
        if (customers != null && customers.size() != 0) {
            Map<String, Integer> headerIdMap = new HashMap<String, Integer>();
            ListIterator<BatchCustomerInfo> itr = customers.listIterator();
            int headerId = 1;
            while (itr.hasNext()) {
                BatchCustomerInfo item = itr.next();
                String date = item.getTodayComeAt();
                // With no recognised unit every header stays blank, so all items share id 1.
                String desc = "";
                if ("h".equals(headerUnit)) {
                    desc = DateUtils.reformatDate(date, "HH:00");
                } else if ("d".equals(headerUnit)) {
                    desc = DateUtils.reformatDate(date, "yyyy-MM-dd");
                } else if ("m".equals(headerUnit)) {
                    desc = DateUtils.reformatDate(date, "yyyy-MM");
                }
                item.setHeaderDesc(desc);
                if (!headerIdMap.containsKey(desc)) {
                    item.setHeaderId(headerId);
                    headerIdMap.put(desc, headerId);
                    headerId++;
                } else {
                    item.setHeaderId(headerIdMap.get(desc));
                }
            }
            Collections.sort(customers);
        }
        return customers;

    }

    /**
     * The four items are created once per view, and each long press on a photo rebinds their click
     * listeners to that photo's customer.
     */
    private void initMenuItems() {
        mergeItem = new MenuItem(getBaseActivity());
        mergeItem.setText(getResources().getString(R.string.merge_customer));
        unconcernedItem = new MenuItem(getBaseActivity());
        unconcernedItem.setText(getResources().getString(
                R.string.set_unconcerned));
        invalidItem = new MenuItem(getBaseActivity());
        invalidItem.setText(getResources().getString(
                R.string.set_invalid));
        staffItem = new MenuItem(getBaseActivity());
        staffItem.setText(getResources().getString(
                R.string.set_staff));
        MenuItem [] items =  {mergeItem, unconcernedItem, invalidItem, staffItem};
        actionMenu = new BottomPopupMenu(getBaseActivity(), items);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Each time the page becomes visible it reloads from the first page.
        loadCustomers(true);
    }

    @Override
    public void onRefreshed() {
        super.onRefreshed();
        loadCustomers(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView;
        // The root view is inflated once and then reused, so later calls rebind the same views
        // instead of building new ones.
        if (overlayView == null) {
            rootView = inflater.inflate(R.layout.fragment_pool_filter, null,
                    false);
        } else {
            rootView = overlayView;
        }
        customerGrid = (MyStickyGridHeadersGridView) rootView
                .findViewById(R.id.customer_list_view);
        customerGrid.setAdapter(adapter);
        // Shows any customers already loaded while the next request is still running.
        adapter.setItems(customers);
        // Mode 0 uses two columns with 6dp spacing; the grouped modes use three columns with 2dp.
        int numColumns = filterMode == 0 ? 2 : 3;
        int spacing = DateUtils.dpToPx(filterMode == 0 ? 6f : 2f);
        customerGrid.setNumColumns(numColumns);
        customerGrid.setHorizontalSpacing(spacing);
        blankTip = rootView.findViewById(R.id.blank_tip);
        bindViews(rootView);
        initMenuItems();

        // Only mode 0 loads here; the other tabs load when they become visible or are refreshed.
        if (filterMode == 0) {
            loadCustomers(true);
        }

        initRefresh(rootView, customerGrid);
        overlayView = rootView;
        return rootView;
    }

    /**
     * Shows the list it was last given. In modes 1 and 2, setItems first groups and sorts that
     * list, so header ids are set before the grid asks for them.
     */
    private class CustomerAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
        private List<BatchCustomerInfo> items;

        private void setItems(List<BatchCustomerInfo> items) {
            this.items = (filterMode == 0 ? items : groupByHeader(items));
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list shows as an empty grid.
            return items == null ? 0 : items.size();

        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder itemHolder;
            // A new cell is inflated and its child views are cached in an ItemHolder tag; a
            // recycled cell reuses that holder.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.item_customer_pool, parent, false);
                itemHolder = new ItemHolder();
                itemHolder.photoView = (ImageView) convertView
                        .findViewById(R.id.customer_photo);
                itemHolder.receiveText = convertView
                        .findViewById(R.id.receive_tv);
                itemHolder.receiveArea = convertView.findViewById(R.id.receive_ly);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) convertView.getTag();
            }
            RelativeLayout.LayoutParams p;
            p = (RelativeLayout.LayoutParams) itemHolder.receiveText.getLayoutParams();
            // The height is set on every bind, because a recycled cell keeps whatever height it
            // was last given.
            int textHeight = (filterMode == 0 ? itemHeightLarge: itemHeightSmall);
            p.height = textHeight;
            itemHolder.receiveText.setLayoutParams(p);
            final BatchCustomerInfo customer = items.get(position);
            itemHolder.photoView.setTag(customer.getCustomerId());
            // findViewWithTag looks only inside this cell, so it finds this row's own photo, which
            // was just tagged with this customer id, even when another cell shows the same customer.
            ImageView img = convertView.findViewWithTag(customer
                    .getCustomerId());
            if (img == null) {
                img = itemHolder.photoView;
            }
            // A blank photo URL shows the default icon, so a recycled cell does not keep its
            // previous picture.
            if (!StringUtils.isBlank(customer.getPhoto())) {
                ImageLoader.getInstance().displayImage(customer.getPhoto(), img);
            } else {
                img.setImageResource(R.drawable.default_icon);
            }
            // Listeners are created again on each bind so that they capture this position's
            // customer and not the one the recycled cell showed before.
            itemHolder.receiveArea.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 接待处理框
                    PopActivityForReceive.start(getActivity(),customer);
                    lastClickedCustomer = customer;
                }
            });

            itemHolder.photoView
                    .setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // While the refresh header or footer is showing, the long press is
                            // consumed without opening the menu.
                            if (isHeaderOrFooterVisible()) {
                                return true;
                            } else {
                                // The menu is shared by every cell, so its items are rebound to
                                // this customer before it shows: 0 is merge, 1 unconcerned, 2
                                // invalid and 3 staff.
                                mergeItem
                                        .setOnClickListener(new CustomerActionListener(
                                                customer, 0));
                                unconcernedItem
                                        .setOnClickListener(new CustomerActionListener(
                                                customer, 1));
                                invalidItem
                                        .setOnClickListener(new CustomerActionListener(
                                                customer, 2));
                                staffItem
                                        .setOnClickListener(new CustomerActionListener(
                                                customer, 3));
                                actionMenu.showAtCenter(v);
                            }
                            return true;
                        }
                    });
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // Items with the same id are drawn under one header.
            return items.get(position).getHeaderId();
        }

        @Override
        public View getHeaderView(final int position, View convertView,
                ViewGroup parent) {
            HeaderHolder holder;
            if (convertView == null) {
                holder = new HeaderHolder();
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.item_customer_pool_header, parent, false);
                holder.headerLabel = (TextView) convertView
                        .findViewById(R.id.header_tv);
                convertView.setTag(holder);
            } else {
                holder = (HeaderHolder) convertView.getTag();
            }

            holder.headerLabel.setText(items.get(position).getHeaderDesc());
            // Mode 0 is not grouped, so its headers are hidden.
            if (filterMode == 0) {
                convertView.setVisibility(View.GONE);
            } else {
                convertView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        private class ItemHolder {
            public ImageView photoView;
            public View receiveText;
            public View receiveArea;
        }

        private class HeaderHolder {
            public TextView headerLabel;
        }

        /**
         * Carries the customer and the menu action chosen for it until the action runs or is
         * confirmed.
         */
        private class CustomerActionListener implements
        OnClickListener {
            private BatchCustomerInfo customer;
            private int actionType;

            public CustomerActionListener(BatchCustomerInfo customer,
                    int actionType) {
                this.customer = customer;
                this.actionType = actionType;
            }

            @Override
            public void onClick(View v) {
                actionMenu.dismiss();
                String title = "";
                String message = "";
                switch (actionType) {
                case 0:
                    break;
                case 1:
                    title = getString(R.string.set_unconcerned);
                    message = getString(R.string.set_one_unconcerned_tip);
                    break;
                case 2:
                    title = getString(R.string.set_invalid);
                    message = getString(R.string.set_one_invalid_tip);
                    break;
                case 3:
                    title = getString(R.string.set_staff);
                    message = getString(R.string.set_one_staff_tip);
                    break;
                default:
                    break;
                }
                // Merge opens the customer screen for a result without asking; the other actions
                // ask for confirmation first.
                if (0 == actionType) {
                    selectedCustomer = customer;
                    ActivityMyCustomers.startForResult(getBaseActivity(),
                            customer.getCustomerId());
                } else {
                    AlertDialog dialog = AppUtils
                            .createAlertDialogBuilder(getBaseActivity())
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(
                                    getString(R.string.confirm),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,int which) {
                                            // Each confirmed type maps to its CustomerType status,
                                            // and updateCustomerStatus removes the customer from
                                            // the list on success.
                                            switch (actionType) {
                                            case 1:
                                                updateCustomerStatus(customer, CustomerType.TYPE_UNCONCERNED);
                                                break;
                                            case 2:
                                                updateCustomerStatus(customer, CustomerType.TYPE_INVALID);
                                                break;
                                            case 3:
                                                updateCustomerStatus(customer, CustomerType.TYPE_STAFF);
                                                break;
                                            default:
                                                break;
                                            }

                                        }
                                    })
                            .setNegativeButton(
                                    getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .create();
                    // Any exception from show is caught, so it never leaves the click handler.
                    try {
                        dialog.show();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
