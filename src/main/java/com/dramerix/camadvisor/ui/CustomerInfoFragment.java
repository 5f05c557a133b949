/*
 * A customer warning list that pages through the server in blocks of 30 and shows each customer
 * with an avatar, labels, salesperson and last visit date. loadCustomers either replaces the list
 * on refresh or merges a further page on load-more. It then hands the same list object to the
 * adapter through refreshView. The loading flag keeps only one request in flight. A tap opens the
 * customer's detail; a long press offers to ignore the warning, which removes the row after the
 * server accepts.
 */
package com.dramerix.camadvisor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.http.CustomerApi;
import com.dramerix.camadvisor.http.OnResultHandler;
import com.dramerix.camadvisor.model.CustomerAnalysis;
import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.util.DateUtils;
import com.dramerix.camadvisor.util.StringUtils;
import com.dramerix.camadvisor.widget.BottomPopupMenu;
import com.dramerix.camadvisor.widget.BounceRefreshFragment;
import com.dramerix.camadvisor.widget.ChildListView;
import com.dramerix.camadvisor.widget.MenuItem;
import com.dramerix.camadvisor.widget.SmartScrollView;

import java.util.ArrayList;
import java.util.List;

public class CustomerInfoFragment extends BounceRefreshFragment {

	/**
	 * Created with the fragment, so the list view can bind to it before any data arrives.
	 */
	private CustomerAdapter adapter = new CustomerAdapter();
	private ChildListView listView;
	private List<CustomerAnalysis> customers;
	/**
	 * Set by setType before loading; 0 is also the one type that loads as soon as the view is
	 * built.
	 */
	private int type = 0;
	private MenuItem menuItem;
	private BottomPopupMenu menuPopup;
	private int requestMode = 0; // 加载时由type得出
	/**
	 * True from the request start until onSuccess or onFail clears it.
	 */
	private boolean loading;
	private View blankTip;
	private int groupId = 0;

	/**
	 * With refresh the fetch starts at offset 0 and replaces the list. Otherwise it starts at the
	 * current size, e.g. 60 rows loaded gives offset 60 for the next 30. Offline it toasts and
	 * ends the refresh indicator.
	 */
	private void loadCustomers(final boolean refresh) {
		if (!AppUtils.isNetworkConnected()) {
			Toast.makeText(getBaseActivity(), "网络异常", Toast.LENGTH_SHORT).show();
			finishRefresh();
			return;
		}
		// A call while a request is pending returns at once and leaves ending the refresh to that
		// request.
		if (loading) {
			return;
		}
		loading = true;
		int offset = 0;
		if (!refresh) {
			offset = customers == null ? 0 : customers.size();
		}

		// Types 0, 1, 3 and 4 map to the same mode; any other type, such as 2, keeps the previous
		// requestMode, which starts at 0.
		if (this.type == 0) {
			requestMode = 0;
		} else if (this.type == 1) {
			requestMode = 1;
		} else if (this.type == 3) {
			requestMode = 3;
		} else if (this.type == 4) {
			requestMode = 4;
		}

		CustomerApi.getInstance().getWarningList(requestMode, groupId, offset, 30, new OnResultHandler(
				new TypeToken<List<CustomerAnalysis>>() {
				}.getType()) {

			protected void handleCustomers(List<CustomerAnalysis> customers) {
				// A refresh takes the reply as is, so a null or empty reply empties the list and
				// shows the blank tip.
				if (refresh) {
					CustomerInfoFragment.this.customers = customers;
				} else {
					mergeCustomers(customers);
				}
				// An empty further page only toasts the bottom-of-list tip; the list stays as it
				// was.
				if (!refresh && (customers == null || customers.size() == 0)) {
					getBaseActivity().showToast(getResources().getString(R.string.bottom_tip));
				}
				loading = false;
				refreshView();
			}

			@Override
			protected void onSuccess(Object data) {
				handleCustomers((List<CustomerAnalysis>) data);
			}

			@Override
			protected void onFail(String errorCode, String message) {
				getBaseActivity().showToast(message);
				loading = false;
				finishRefresh();
			}
		});
	}

	/**
	 * With no list yet the incoming list itself is kept. Otherwise each incoming customer whose id
	 * equals (==) an existing one is dropped, and the rest are appended in order. A null page
	 * changes nothing.
	 */
	private void mergeCustomers(List<CustomerAnalysis> customers) {
		if (this.customers == null) {
			this.customers = customers;
		} else if (customers != null) {
			List<CustomerAnalysis> tmp = new ArrayList<CustomerAnalysis>();
			for (CustomerAnalysis cust : customers) {
				boolean existed = false;
				for (CustomerAnalysis cm : this.customers) {
					if (cust.getCustomerId() == cm.getCustomerId()) {
						existed = true;
						break;
					}
				}
				if (existed == false) {
					tmp.add(cust);
				}
			}

			if (this.customers == null) {
				this.customers = new ArrayList<CustomerAnalysis>();
			}
			this.customers.addAll(tmp);
		}
	}

	private void initListView(View rootView) {
		listView = rootView.findViewById(R.id.customer_list_view);
		listView.setAdapter(adapter);
		blankTip = rootView.findViewById(R.id.blank_tip);
	}

	private void initMenu() {
		menuItem = new MenuItem(getBaseActivity());
		menuItem.setText(getBaseActivity().getResources().getString(R.string.ignore_warning));
		MenuItem[] items = { menuItem };
		menuPopup = new BottomPopupMenu(getBaseActivity(), items);
	}

	private void removeCustomer(final CustomerAnalysis customer) {
		if (!AppUtils.isNetworkConnected()) {
			Toast.makeText(getBaseActivity(), "网络异常", Toast.LENGTH_SHORT).show();
			finishRefresh();
			return;
		}
		// On success the customer object is removed from the shared list by equals. The adapter is
		// then told to redraw; it holds this same list after refreshView. A failure only toasts
		// the server message.
		CustomerApi.getInstance().ignoreWarning(customer.getCustomerId(), new OnResultHandler(new TypeToken<String>() {
		}.getType()) {
			protected void handleRemoved(String result) {
				if (customers != null && customers.contains(customer)) {
					customers.remove(customer);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			protected void onSuccess(Object data) {
				handleRemoved((String) data);
			}

			@Override
			protected void onFail(String errorCode, String message) {
				getBaseActivity().showToast(message);
			}
		});
	}

	/**
	 * The adapter gets this fragment's list reference, so later in-place removals show after
	 * notifyDataSetChanged.
	 */
	private void refreshView() {
		adapter.setCustomers(customers);
		finishRefresh();
		if (blankTip != null) {
			blankTip.setVisibility(customers == null || customers.size() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onVisible() {
		// Each time the fragment becomes visible it reloads from the first page.
		super.onVisible();

		loadCustomers(true);
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void onLoadMore() {
		super.onLoadMore();
		loadCustomers(false);
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	@Override
	public void onRefreshed() {
		super.onRefreshed();
		loadCustomers(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view built earlier is kept in overlayView and reused, so the list and its scroll state
		// survive re-creation.
		View view = null;
		if (overlayView == null) {
			view = inflater.inflate(R.layout.fragment_information, null, false);
		} else {
			view = overlayView;
		}

		bindViews(view);

		initMenu();
		initListView(view);

		SmartScrollView scrollView = view.findViewById(R.id.smart_scrollview);
		initRefresh(view, scrollView);
		overlayView = view;

		// Only type 0 loads here; other types wait for onVisible.
		if (this.type == 0) {
			loadCustomers(true);
		}
		return view;
	}

	private class CustomerAdapter extends BaseAdapter {

		private List<CustomerAnalysis> customers;

		public void setCustomers(List<CustomerAnalysis> customers) {
			this.customers = customers;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Returns 0 for a null list, so the list view shows no rows before the first load.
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
			CustomerViewHolder holder = null;
			// Recycled rows keep their views in a holder tag, so lookups happen only on inflation.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_customer_information, parent, false);
				holder = new CustomerViewHolder();
				holder.avatarView = convertView.findViewById(R.id.customer_img);
				holder.nameView = convertView.findViewById(R.id.customer_name_tv);
				holder.labelView = convertView.findViewById(R.id.customer_label_tv);
				holder.salesNameView = convertView.findViewById(R.id.sales_name_tv);
				holder.accessTimeView = convertView.findViewById(R.id.customer_access_time_tv);
				convertView.setTag(holder);
			} else {
				holder = (CustomerViewHolder) convertView.getTag();
			}

			final CustomerAnalysis customer = customers.get(position);
			String imgUrl = customer.getCustomerImgUrl();
			if (!StringUtils.isBlank(imgUrl)) {
				ImageLoader.getInstance().displayImage(imgUrl, holder.avatarView);
			} else {
				holder.avatarView.setImageResource(R.drawable.default_icon);
			}
			holder.nameView.setText(customer.getCustomerName());
			holder.salesNameView.setText(customer.getSalesName());
			// Up to three fixed label texts are joined, each for a flag equal to 1; with no flag
			// set the label is empty.
			String label = "";
			if (customer.getNoLeftContact() == 1) {
				label = label + "未留档  ";
			}
			if (customer.getAvgIntervalShort() == 1) {
				label = label + "高频到店  ";
			}
			if (customer.getMultiAccess() == 1) {
				label = label + "N次到店";
			}
			holder.labelView.setText(label);
			String lastAccess = DateUtils.formatDate(customer.getLastAccessTime(), "yyyy-MM-dd");
			// A blank formatted date clears the text, so a recycled row shows no stale date.
			if (!StringUtils.isBlank(lastAccess)) {
				holder.accessTimeView.setText(lastAccess + "到店");
			} else {
				holder.accessTimeView.setText("");
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityCustomerDetail.start(getBaseActivity(), customer.getCustomerId());
				}
			});

			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// While the refresh header or load footer is showing, the press is consumed
					// and no menu opens.
					if (isHeaderOrFooterVisible()) {
						return true;
					}

					// The popup has one shared menu item, so each long press sets its listener
					// again to capture this row's customer.
					menuItem.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							menuPopup.dismiss();
							String title = getString(R.string.ignore_warning);
							String message = getString(R.string.ignore_warning_tip);

							AlertDialog dialog = AppUtils.createAlertDialogBuilder(getBaseActivity())
									.setTitle(title)
									.setMessage(message)
									.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											removeCustomer(customer);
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
					});
					menuPopup.showAtCenter(v);
					return true;
				}
			});
			return convertView;
		}

		private class CustomerViewHolder {
			public TextView nameView, labelView, salesNameView, accessTimeView;
			public ImageView avatarView;
		}
	}

}
