/*
 * Shows one status page of the current user's customers, fetched 30 at a time, with
 * pull-to-refresh, load-more and a per-row menu that moves a customer to another status. tabType
 * chooses both the server filter and the row menu, so setTabType has to be called before any load.
 * Loads go through CustomerApi callbacks that replace or merge the shared customers list and then
 * send message 2. The handler then hands the list to the adapter, ends the refresh, toggles the
 * blank tip and clears the loading flag. Marking a customer runs on the app thread pool and
 * removes the row locally on success.
 */
package com.dramerix.camadvisor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.dramerix.camadvisor.user.UserSession;
import com.dramerix.camadvisor.util.StringUtils;
import com.dramerix.camadvisor.widget.BottomPopupMenu;
import com.dramerix.camadvisor.widget.BounceRefreshFragment;
import com.dramerix.camadvisor.widget.ChildListView;
import com.dramerix.camadvisor.widget.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class CustomerStatusPageFragment extends BounceRefreshFragment {

    /**
     * Null until the first load. The adapter is given this same list object, so changes made here
     * show after the next notify.
     */
    private List<CustomerItemInfo> customers;
    /**
     * Created with the fragment rather than in onCreateView, so it lives as long as the fragment.
     */
    private CustomerAdapter adapter = new CustomerAdapter();
    /**
     * 0 loads CustomerType.TYPE_VALID and uses the deal menu; 1 loads TYPE_DEAL and 2 loads
     * TYPE_LOSING, and both use the follow-up menu.
     */
    private int tabType;
    private ChildListView customerListView;
    private View blankTip;

    /**
     * Built in onCreateView and shared by all rows; each tap on a row's more button rebinds the
     * items' listeners to that row's customer.
     */
    private BottomPopupMenu dealMenu;
    private MenuItem dealItem, losingItem, testDriveItem;

    private BottomPopupMenu followUpMenu;
    private MenuItem followUpItem;

    /**
     * Set when a load request is sent, and cleared in onCustomersLoaded and in the handler for
     * messages 2 and 3; while it is set, further loads only call finishRefresh.
     */
    private boolean loading;

    /**
     * The request runs on the app thread pool. On success the customer is removed locally, on the
     * main thread, and message 2 redraws the list. The loading dialog is hidden in both outcomes.
     * With no network only a toast is shown.
     */
    private void markCustomer(final CustomerItemInfo customer, final int newType) {
        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(getBaseActivity(), "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }

        getBaseActivity().showLoadingDialog(true, "标记中...", true);
        CamAdvisorApp.getInstance().threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // markResult fills reqResult on this worker thread; success is decided by
                // comparing its code with ResultCode.SUCCESS.
                ReqResult reqResult = new ReqResult();
                CustomerApi.getInstance().markResult(customer.getCustomerId(), newType,
                        reqResult);
                if (ResultCode.SUCCESS.getCode().equals(reqResult.code)) {
                    // On the main thread, since the adapter draws the same list.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            customers.remove(customer);
                            handler.sendEmptyMessage(2);
                        }
                    });
                } else {
                    getBaseActivity().showToast(reqResult.message);
                }

                getBaseActivity().showLoadingDialog(false, "", false);
            }
        });
    }

    /**
     * Appends only customers whose id isn't already listed, keeping the new page's order: existing
     * ids 1, 2, 3 and a page of 3, 4, 5 give 1, 2, 3, 4, 5. With no list yet the page is adopted
     * as is, and a null page changes nothing.
     */
    private void mergeCustomers(List<CustomerItemInfo> customers) {
        if (this.customers == null) {
            this.customers = customers;
        } else {
            if (customers != null) {
                List<CustomerItemInfo> result = new ArrayList<CustomerItemInfo>();
                boolean hasFound = false;
                for (CustomerItemInfo customer : customers) {
                    hasFound = false;
                    for (CustomerItemInfo existCustomer : this.customers) {
                        if (customer.getCustomerId() == existCustomer.getCustomerId()) {
                            hasFound = true;
                            break;
                        }
                    }
                    if (!hasFound) {
                        result.add(customer);
                    }
                }

                if (this.customers == null) {
                    this.customers = new ArrayList<CustomerItemInfo>();
                }
                this.customers.addAll(result);
            }
        }
    }

    /**
     * A refresh starts from offset 0 and replaces the list; otherwise the offset is the current
     * size, so with 30 rows loaded the next request asks for 30 more from offset 30.
     */
    private void loadCustomers(final boolean refresh) {
        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
            finishRefresh();
            return;
        }
        // A second call while one request is pending is dropped, so it doesn't send another
        // request for the same offset.
        if (loading) {
            finishRefresh();
            return;
        }
        loading = true;
        int start = 0;
        if (!refresh) {
            if (customers != null)
                start = customers.size();
        }
        // Tab types other than 1 and 2 fall back to TYPE_VALID.
        Integer type = CustomerType.TYPE_VALID;
        if (tabType == 1) {
            type = CustomerType.TYPE_DEAL;
        } else if (tabType == 2) {
            type = CustomerType.TYPE_LOSING;
        }
        CustomerApi.getInstance().getMyCustomers(type, start, 30,
                new OnResultHandler(new TypeToken<List<CustomerItemInfo>>() {
                }.getType()) {
                    protected void onCustomersLoaded(List<CustomerItemInfo> customers) {
                        // A refresh result replaces the list, even when it is null; a load-more
                        // result goes through mergeCustomers to skip duplicates.
                        if (refresh) {
                            CustomerStatusPageFragment.this.customers = customers;
                        } else {
                            mergeCustomers(customers);
                        }
                        // An empty or null page on load-more is reported with a toast of the
                        // bottom_tip string.
                        if (!refresh && (customers == null || customers.size() == 0))
                            getBaseActivity().showToast(getResources().getString(R.string.bottom_tip));
                        handler.sendEmptyMessage(2);
                        getBaseActivity().showLoadingDialog(false, "", true);
                        loading = false;
                    }

                    @Override
                    protected void onFail(String errorCode, String errorMsg) {
                        // Failure is handled by message 3, which ends the refresh, shows a toast
                        // and clears the loading flag.
                        handler.sendEmptyMessage(3);
                    }

                    @Override
                    protected void onSuccess(Object obj) {
                        onCustomersLoaded((List<CustomerItemInfo>) obj);
                    }
                });
    }

    private void createDealMenus() {
        dealItem = new MenuItem(getBaseActivity());
        dealItem.setText(getResources().getString(R.string.set_deal));
        losingItem = new MenuItem(getBaseActivity());
        losingItem.setText(getResources().getString(R.string.set_losing));
        testDriveItem = new MenuItem(getBaseActivity());
        testDriveItem.setText("试驾");
        MenuItem[] items = {dealItem, losingItem, testDriveItem};
        dealMenu = new BottomPopupMenu(getBaseActivity(), items);
    }

    private void createFollowUpMenu() {
        followUpItem = new MenuItem(getBaseActivity());
        followUpItem.setText(getResources().getString(R.string.set_follow_up));
        MenuItem[] items = {followUpItem};
        followUpMenu = new BottomPopupMenu(getBaseActivity(), items);
    }

	/**
	 * The no-argument Handler is bound to the looper of the thread that constructs the fragment.
	 * Messages 2 and 3 end by hiding the loading dialog and clearing loading; other codes return
	 * before that.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 2:
				// Passes the current list to the adapter; after a refresh this may be a new
				// object.
				adapter.setCustomers(customers);
                finishRefresh();
                // blankTip is null until onCreateView has run, so a load that finishes earlier
                // only updates the adapter.
                if (blankTip != null) {
                    if (customers == null || customers.size() == 0)
                        blankTip.setVisibility(View.VISIBLE);
                    else
                        blankTip.setVisibility(View.GONE);
                }
                break;
            case 3:
                finishRefresh();
                getBaseActivity().showToast("加载失败");
                break;
            default:
                return;
			}
            getBaseActivity().showLoadingDialog(false, "", true);
            loading = false;
		}
	};

    /**
     * showRefresh and onRefreshed both reload from offset 0; loadMore appends the next page.
     */
    @Override
    public void showRefresh() {
        super.showRefresh();
        loadCustomers(true);
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    @Override
    public void loadMore() {
        super.loadMore();
        loadCustomers(false);
    }

    @Override
    public void onRefreshed() {
        super.onRefreshed();
        loadCustomers(true);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View rootView;

        // A kept root view is reused, and the adapter is attached again with the current list, so
        // a recreated view shows the rows already loaded.
        if(overlayView == null) {
            rootView = inflater.inflate(R.layout.fragment_customers_filter, null, false);
        } else {
            rootView = overlayView;
        }
        customerListView = rootView.findViewById(R.id.customer_list_view);
        customerListView.setAdapter(adapter);
        adapter.setCustomers(customers);
        blankTip = rootView.findViewById(R.id.blank_tip);
        this.bindViews(rootView);
        // Menus are rebuilt for each created view, replacing the items whose listeners the rows
        // rebind.
        createDealMenus();
        createFollowUpMenu();
        this.initRefresh(rootView, rootView.findViewById(R.id.smart_scrollview));
        overlayView = rootView;
		return rootView;
	}

    private class CustomerAdapter extends BaseAdapter {

        private List<CustomerItemInfo> customers;

        public void setCustomers(List<CustomerItemInfo> customers) {
            this.customers = customers;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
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
            View photoView = null;
            CustomerViewHolder customerViewHolder;
            if(convertView == null) {
                convertView = getActivity().getLayoutInflater()
                        .inflate(R.layout.item_customer, parent, false);
                customerViewHolder = new CustomerViewHolder();
                customerViewHolder.avatar = convertView.findViewById(R.id.customer_img);
                customerViewHolder.descText = convertView.findViewById(R.id.msg_desc_tv);
                customerViewHolder.salesText = convertView.findViewById(R.id.msg_desc_2);
                customerViewHolder.moreView = convertView.findViewById(R.id.more_img_view);
                convertView.setTag(customerViewHolder);
            } else {
                customerViewHolder = (CustomerViewHolder) convertView.getTag();
            }
            final CustomerItemInfo customer = customers.get(position);
            // The avatar is tagged with the customer id and then looked up by that tag in the row;
            // the lookup normally returns that same avatar, and the holder's avatar is the
            // fallback when it doesn't.
            customerViewHolder.avatar.setTag(Integer.valueOf(customer.getCustomerId()));
            photoView = convertView.findViewWithTag(customer.getCustomerId());
            if(photoView == null) {
                photoView = customerViewHolder.avatar;
            }
            // Rows without an image URL get the default icon, so a recycled row is reset rather
            // than left with its old picture.
            if(!StringUtils.isBlank(customer.getCustomerImgUrl())) {
                ImageLoader.getInstance().displayImage(customer.getCustomerImgUrl(), (ImageView) photoView);
            } else {
                ((ImageView)photoView).setImageResource(R.drawable.default_icon);
            }
            customerViewHolder.descText.setText(customer.getCustomerName());
            customerViewHolder.salesText.setText(customer.getSalesName());
            // the sales name is only shown to roles 3 and 2
            if(UserSession.getUser().getRoleId().intValue() == 3
                    || UserSession.getUser().getRoleId().intValue() == 2) {
                customerViewHolder.salesText.setVisibility(View.VISIBLE);
            } else {
                customerViewHolder.salesText.setVisibility(View.GONE);
            }
            // Listeners are set on every bind so a recycled row acts on the customer it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityCustomerDetail.start(getBaseActivity(), customer.getCustomerId());
                }
            });
            customerViewHolder.moreView.setVisibility(View.VISIBLE);
            customerViewHolder.moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu isn't opened while isHeaderOrFooterVisible returns true.
                    if(isHeaderOrFooterVisible())
                        return;
                    BottomPopupMenu menu;
                    // Tab 0 offers deal (action 1), losing (2) and test drive (3); other tabs
                    // offer one item that closes the menu and marks the customer TYPE_VALID.
                    if(tabType == 0) {
                        dealItem.setOnClickListener(new CustomerMenuClickListener(customer, 1));
                        losingItem.setOnClickListener(new CustomerMenuClickListener(customer, 2));
                        testDriveItem.setOnClickListener(new CustomerMenuClickListener(customer, 3));
                        menu = dealMenu;
                    } else {
                        followUpItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                followUpMenu.dismiss();
                                markCustomer(customer, CustomerType.TYPE_VALID);
                            }
                        });
                        menu = followUpMenu;
                    }
                    menu.showAtCenter(v);
                }
            });
            return convertView;
        }

        /**
         * Holds the row's looked-up views so a recycled row skips findViewById.
         */
        private class CustomerViewHolder {
            public ImageView avatar;
            public TextView descText;
            public TextView salesText;
            public View moreView;
        }

        /**
         * Carries the row's customer and action into the shared deal-menu items.
         */
        private class CustomerMenuClickListener implements View.OnClickListener {

            private CustomerItemInfo customer;
            private int action;

            public CustomerMenuClickListener(CustomerItemInfo customer, int action) {
                this.customer = customer;
                this.action = action;
            }

            @Override
            public void onClick(View v) {
                // The deal menu closes before any action, including the test drive shortcut.
                dealMenu.dismiss();
                String title = "";
                String message = "";
                // Test drive opens ActivityTestDriveList at once; deal and losing first ask for
                // confirmation, each with its own title and message.
                if (action == 3) {
                    ActivityTestDriveList.start(getBaseActivity(), customer.getCustomerId());
                    return;
                } else {
                    switch (action) {
                        case 1:
                            title = getString(R.string.set_deal);
                            message = getString(R.string.set_deal_confirm);
                            break;
                        case 2:
                            title = getString(R.string.set_losing);
                            message = getString(R.string.set_losing_confirm);
                            break;
                        default:
                            break;
                    }
                }

                AlertDialog dlg = AppUtils.createAlertDialogBuilder(getBaseActivity())
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // Confirming a deal marks the customer TYPE_DEAL here;
                                        // confirming losing marks nothing and instead opens
                                        // ActivityQuickTagCustomer with the customer id and 1.
                                        switch (action) {
                                            case 1:
                                                markCustomer(customer, CustomerType.TYPE_DEAL);
                                                break;
                                            case 2:
                                                ActivityQuickTagCustomer.startWithCustomerId(getBaseActivity(), customer.getCustomerId(), 1);
                                                break;
                                            default:
                                                break;
                                        }

                                    }
                                })
                        .setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                try {
                    dlg.show();
                } catch (Exception ex) {

                }
            }
        }
    }
}
