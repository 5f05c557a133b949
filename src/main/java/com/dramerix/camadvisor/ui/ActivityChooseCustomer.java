/*
 * Lets the user pick customers from one batch in a grid. It fetches the batch's doubtful customers
 * on the app thread pool and drops those whose ids the caller listed to leave out. Each tap on a
 * cell toggles that customer. The worker stores the filtered list in a field and calls
 * postRefreshTimeout(0L), and onRefreshTimeout hands that field to the adapter. Picks are kept in
 * the static selectedCustomers list, not in the result intent, so the caller reads that list after
 * RESULT_OK; start empties it on every launch.
 */
package com.dramerix.camadvisor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dramerix.camadvisor.CamAdvisorApp;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.http.CustomerServiceApi;
import com.dramerix.camadvisor.model.CustomerServiceLog;
import com.dramerix.camadvisor.model.ReqResult;
import com.dramerix.camadvisor.model.ResultCode;
import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityChooseCustomer extends BaseActivity {

	private GridView customerGrid;

	/**
	 * Created with the activity and attached to the grid in onCreate; it shows nothing until
	 * setCustomers is called.
	 */
	private CustomerGridAdapter adapter = new CustomerGridAdapter();

	public static void start(Activity context, String batchId, ArrayList<Integer> exceptCustomerIds,
	                         int requestCode) {
		Intent intent = new Intent(context, ActivityChooseCustomer.class);
		intent.putExtra("batchId", batchId);
		intent.putIntegerArrayListExtra("exceptCustomerIds", exceptCustomerIds);
		context.startActivityForResult(intent, requestCode);
		// startActivityForResult only queues the launch, so this clear runs before the new screen
		// exists and it opens with no picks.
		selectedCustomers.clear();
	}

	private String batchId;
	private ArrayList<Integer> exceptCustomerIds;
	private List<CustomerServiceLog> customers;


	private void loadCustomers() {
		// With no network it returns at once, and the grid stays empty.
		if (!AppUtils.isNetworkConnected()) {
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			return;
		}

		CamAdvisorApp.getInstance().threadPool.execute(new Runnable() {
			@Override
			public void run() {
				ReqResult result = new ReqResult();
				List<CustomerServiceLog> customers = CustomerServiceApi.getInstance()
						.fetchDoubtfulCustomers(batchId, result);
				// On any code other than success the message is shown and the customers field
				// keeps whatever it held before.
				if (ResultCode.SUCCESS.getCode().equals(result.code)) {
					List<CustomerServiceLog> finalCustomers = new ArrayList<CustomerServiceLog>();
					// A null list with a success code still gives an empty list, so the grid is
					// cleared rather than left with old items.
					if (customers != null) {
						for (CustomerServiceLog customerServiceLog : customers) {
							boolean isExcept = false;
							// Each customer is checked against every excluded id. Example:
							// excluded ids [5, 9] and customers 3, 5, 7 keep 3 and 7.
							for (int id : exceptCustomerIds) {
								if (id == customerServiceLog.getCustomerId()) {
									isExcept = true;
									break;
								}
							}
							if (!isExcept) {
								finalCustomers.add(customerServiceLog);
							}
						}
					}

					ActivityChooseCustomer.this.customers = finalCustomers;
					postRefreshTimeout(0L);
				} else {
					showToast(result.message);
				}
			}
		});
	}

	@Override
	public void onRefreshTimeout() {
		super.onRefreshTimeout();
		// Passes the latest list, possibly empty, to the adapter, which redraws through
		// notifyDataSetChanged.
		adapter.setCustomers(customers);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_choose_customer);
		super.onCreate(savedInstanceState);
		customerGrid = findViewById(R.id.customer_grid_view);
		customerGrid.setAdapter(adapter);
		batchId = getIntent().getStringExtra("batchId");
		exceptCustomerIds = getIntent().getIntegerArrayListExtra("exceptCustomerIds");
		// A start without that list leaves none out.
		if (exceptCustomerIds == null) {
			exceptCustomerIds = new ArrayList<Integer>();
		}
		loadCustomers();
		findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No data intent is set; the caller gets the picks from selectedCustomers.
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	private class CustomerGridAdapter extends BaseAdapter {

		private List<CustomerServiceLog> customers;

		public void setCustomers(List<CustomerServiceLog> customers) {
			this.customers = customers;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// The list is null before the first successful load, so the grid then shows zero
			// cells.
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
			ViewHolder holder = null;
			// Recycled cells reuse the holder in their tag, so views are looked up once per
			// inflated cell.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_customer_selector, parent, false);
				holder = new ViewHolder();
				holder.photo = convertView.findViewById(R.id.customer_photo);
				holder.choosedFlag = convertView.findViewById(R.id.choosed);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			final CustomerServiceLog customer = customers.get(position);
			if (!StringUtils.isBlank(customer.getCustomerPhoto())) {
				ImageLoader.getInstance().displayImage(customer.getCustomerPhoto(), holder.photo);
			} else {
				holder.photo.setImageResource(R.drawable.default_icon);
			}
			// The check mark is drawn from the shared selection, so every redraw shows the current
			// state.
			holder.choosedFlag.setVisibility(selectedCustomers.contains(customer) ? View.VISIBLE : View.GONE);
			// A new listener is set on every bind so that a recycled cell toggles the customer it
			// shows now and not an earlier one.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// contains and remove go through the list's equals lookup, so a customer is
					// taken as picked only when it matches an entry by CustomerServiceLog's own
					// comparison.
					if (selectedCustomers.contains(customer)) {
						selectedCustomers.remove(customer);
					} else {
						selectedCustomers.add(customer);
					}
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		private class ViewHolder {
			public ImageView photo;
			public View choosedFlag;
		}
	}
	/**
	 * One list shared by every instance for as long as the class is loaded: start clears it, grid
	 * taps add and remove, and the caller reads it after the result.
	 */
	public static List<CustomerServiceLog> selectedCustomers = new ArrayList<CustomerServiceLog>();

}
