/*
 * Lets the user pick one reason a customer was lost and submits it for that customer. The reason
 * is either a general reason or a brand the customer bought from or is still considering. Three
 * grids share one adapter class, whose type tag sets each grid's row count, highlight rule and
 * click action. A click writes the shared fields failedReasonType, failedBrand and selectedType,
 * then redraws all three grids, so at most one grid shows a highlight. onCreateView builds the
 * grids and starts loading the options, setCustomerItem seeds the selection, and submitFailReason
 * sends it.
 */
package com.dramerix.camadvisor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.http.CustomerApi;
import com.dramerix.camadvisor.http.OnResultHandler;
import com.dramerix.camadvisor.http.OptionsApi;
import com.dramerix.camadvisor.model.CustomerFailReasonOptions;
import com.dramerix.camadvisor.model.CustomerItemInfo;
import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.util.StringUtils;
import com.dramerix.camadvisor.widget.BounceRefreshFragment;

import java.util.List;

public class CustomerFailReasonFragment extends BounceRefreshFragment {
	
	private GridView failReasonGrid;
	private GridView brandGrid;
	private GridView	brandGridSecond;
	private TextView brandExpandButton;
	private TextView brandSecondExpandButton;
	
	private OptionAdapter reasonAdapter;
	private OptionAdapter brandAdapter;
	private OptionAdapter brandSecondAdapter;
	/**
	 * Tag values that each OptionAdapter's type and selectedType are compared against; the three
	 * must stay distinct for the per-grid branches to work.
	 */
	private int reasonType = 0;
	private int brandType = 1;
	private int otherBrandType  = 2;
	/**
	 * Tag of the grid that holds the current choice; it starts at 0, which is reasonType, so
	 * before any click or setCustomerItem the reason grid is the one checked for a highlight.
	 */
	private int selectedType;
	
	/**
	 * An empty string means nothing is chosen; submitFailReason refuses to send while
	 * failedReasonType is blank.
	 */
	private String failedBrand = "";//失败品牌
	private String failedReasonType = "";//失败原因类型
	
	/**
	 * Read by getCount of the two brand adapters; when false, those grids show at most eight
	 * entries.
	 */
	private boolean brandExpanded = false;
	private boolean brandSecondExpanded = false;
	//所有选项
	private CustomerFailReasonOptions failReasonOptions;
	
	private CustomerItemInfo customerItem;
	
	
	
	/**
	 * Must run before loadFailReasonOptions, because its success handler fills these adapters and
	 * sets the visibility of the expand buttons.
	 */
	private void initViews(View v){
		failReasonGrid = v.findViewById(R.id.fail_reason_grid_view);
		brandGrid = v.findViewById(R.id.brand_grid_view);
		brandGridSecond = v.findViewById(R.id.brand_grid_view_2);
		
		reasonAdapter = new OptionAdapter(reasonType);
		brandAdapter = new OptionAdapter(brandType);
		brandSecondAdapter = new OptionAdapter(otherBrandType);
		failReasonGrid.setAdapter(reasonAdapter);
		brandGrid.setAdapter(brandAdapter);
		brandGridSecond.setAdapter(brandSecondAdapter);
		
		brandExpandButton = v.findViewById(R.id.expand_1);
		brandSecondExpandButton = v.findViewById(R.id.expand_2);
		
		// Each tap flips the flag and the label, then redraws only the first brand grid so its
		// getCount switches between the full list and the first eight.
		brandExpandButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(brandExpanded){
					brandExpandButton.setText("展开");
					brandExpanded = false;
				}else{
					brandExpandButton.setText("收起");
					brandExpanded = true;
				}
				
				brandAdapter.notifyDataSetChanged();
			}
			
		});
		brandSecondExpandButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(brandSecondExpanded){
					brandSecondExpandButton.setText("展开");
					brandSecondExpanded = false;
				}else{
					brandSecondExpandButton.setText("收起");
					brandSecondExpanded = true;
				}
				
				brandSecondAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * All three grids are redrawn after any click, because choosing in one grid must clear the
	 * highlight drawn in the others.
	 */
	private void refreshAdapters(){
		reasonAdapter.notifyDataSetChanged();
		brandAdapter.notifyDataSetChanged();
		brandSecondAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Shared by all three grids; the type given at construction decides which expand flag caps the
	 * count and which fields a click writes.
	 */
	class OptionAdapter extends BaseAdapter{
		
		private List<String> options;
		private int type;
		
		public OptionAdapter(int type){
			this.type = type;
		}
		
		public void setOptions(List<String> options){
			this.options = options;
			this.notifyDataSetChanged();
		}
		
		
		
		@Override
		public int getCount() {
			if(options == null){
				return 0;
			}else{
				// Example with twelve brands: the reason grid always shows its full list, a
				// collapsed brand grid returns 8, an expanded one returns 12, and an unknown type
				// returns 0.
				if(type == reasonType){
					return options == null ? 0 : options.size();
				}else if(type == brandType){
					if(brandExpanded){
						return options == null ? 0 : options.size();
					}else{
						if(options.size() > 8) return 8;
						else return options == null ? 0 : options.size();
					}	
				}else if(type == otherBrandType){
					if(brandSecondExpanded){
						return options == null ? 0 : options.size();
					}else{
						if(options.size() > 8) return 8;
						else return options == null ? 0 : options.size();
					}	
				}else{
					return 0;
				}
			}
				
		}

		@Override
		public Object getItem(int position) {
			return options.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			OptionViewHolder holder = null;
			if(convertView == null){
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_selector, parent,false);
				holder = new OptionViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (OptionViewHolder) convertView.getTag();
			}
			
			final String value = options.get(position);
			
			holder.text.setText(value);
			
			View.OnClickListener itemClickListener = null;
			if(type == reasonType){
				// A row is highlighted only when this grid owns the choice, so a brand picked in
				// the first brand grid is not also lit in the second, which shows the same names.
				holder.text.setSelected( selectedType == reasonType ? failedReasonType.equals(value) : false );
				itemClickListener = new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						
						// Picking a general reason clears any brand, so the reason and an earlier
						// brand are never submitted together.
						selectedType = reasonType;
						failedReasonType = value;
						failedBrand = "";
						
						refreshAdapters();
					}
				};
			}else if(type == brandType){
				holder.text.setSelected( selectedType == brandType ? failedBrand.equals(value) : false );
				itemClickListener = new View.OnClickListener(){
					
					@Override
					public void onClick(View v) {
						
						selectedType = brandType;
						// A brand click stores a fixed reason text along with the brand;
						// setCustomerItem maps this text back to brandType to restore the
						// highlight.
						failedReasonType = "在其它品牌买了";
						failedBrand = value;
						
						refreshAdapters();
					}
				};
			}else if(type == otherBrandType){
				holder.text.setSelected( selectedType == otherBrandType ? failedBrand.equals(value) : false );
				itemClickListener = new View.OnClickListener(){
					
					@Override
					public void onClick(View v) {
						
						selectedType = otherBrandType;
						// The second brand grid uses its own fixed reason text, which
						// setCustomerItem maps back to otherBrandType.
						failedReasonType = "考虑在其它品牌买";
						failedBrand = value;
						
						refreshAdapters();
					}
				};
			}else{
				// A row of an unknown type is shown with no click action.
				return convertView;
			}
			
			// Set on every bind because recycled rows would otherwise keep the listener, and so
			// the value, of the row they last showed.
			convertView.setOnClickListener(itemClickListener);
			
			return convertView;
		}
		
		private class OptionViewHolder{
			public TextView text;
			public OptionViewHolder(View v){
				text = v.findViewById(R.id.value_tv);
			}
		}
		
	}
	
	
	/**
	 * Returns after a toast when offline, without showing the loading dialog. A null result leaves
	 * the grids empty, but the dialog is still closed. Both brand grids get the same brand list.
	 * The expand buttons appear only when there are more than eight brands, which matches the cap
	 * in getCount.
	 */
	private void loadFailReasonOptions(){
		if(!AppUtils.isNetworkConnected()){
			Toast.makeText(getBaseActivity(), "网络异常", Toast.LENGTH_SHORT).show();
			return;
		}
		
		getBaseActivity().showLoadingDialog(true, "", false);
		OptionsApi.getInstance().loadCustomerFailOptions(new OnResultHandler<CustomerFailReasonOptions>(
				new TypeToken<CustomerFailReasonOptions>() {}.getType()) {

			@Override
			protected void onSuccess(CustomerFailReasonOptions result) {
				
				failReasonOptions = result;
				if(failReasonOptions != null){
					reasonAdapter.setOptions(failReasonOptions.getReasons());
					brandAdapter.setOptions(failReasonOptions.getBrands());
					brandSecondAdapter.setOptions(failReasonOptions.getBrands());
					
					int length = failReasonOptions.getBrands() == null ? 0 : failReasonOptions.getBrands().size(); 
					brandExpandButton.setVisibility(length > 8 ? View.VISIBLE : View.GONE);
					brandSecondExpandButton.setVisibility(length > 8 ? View.VISIBLE : View.GONE);
				}
				
				getBaseActivity().showLoadingDialog(false, "", false);
			}

			@Override
			protected void onFail(String code, String error) {
				
				getBaseActivity().showToast("请求失败" + error);
				
				getBaseActivity().showLoadingDialog(false, "", false);
			}
			
		});
	}
	
	/**
	 * customerItem must not be null. Null fields on it become "", which means no selection. Before
	 * onCreateView there are no adapters yet; the ones made there read the fields when they draw.
	 */
	public void setCustomerItem(CustomerItemInfo customerItem){
		
		this.customerItem = customerItem;
		
		failedReasonType = customerItem.getFailedReasonType() == null ? "" : customerItem.getFailedReasonType();
		failedBrand = customerItem.getFailedReasonBrand() == null ? "" : customerItem.getFailedReasonBrand();
		// The grid that highlights the saved choice follows the reason type the brand clicks set.
		selectedType = "在其它品牌买了".equals(failedReasonType) ? brandType
				: "考虑在其它品牌买".equals(failedReasonType) ? otherBrandType : reasonType;
		
		if(reasonAdapter != null){
			refreshAdapters();
		}
	}
	
	/**
	 * The checks run in order: a blank reason, then no network, then no customer. The first
	 * failure shows a message and stops the call. failedBrand may be sent as an empty string when
	 * a general reason was chosen. On success the host activity is closed.
	 */
	public void submitFailReason(){
		
		if(StringUtils.isBlank(failedReasonType)){
			Toast.makeText(getActivity(), "请选择战败原因", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(!AppUtils.isNetworkConnected()){
			Toast.makeText(getBaseActivity(), "网络异常", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(customerItem == null){
			getBaseActivity().showToast("未发现客户");
			return;
		}
		
		CustomerApi.getInstance().markFailed(customerItem.getCustomerId(), failedReasonType, failedBrand,
				new OnResultHandler<String>(new TypeToken<String>() {}.getType()) {

					@Override
					protected void onSuccess(String result) {
						
						getBaseActivity().showToast("修改成功");
						getBaseActivity().finish();
						
					}

					@Override
					protected void onFail(String code, String error) {
						
						getBaseActivity().showToast("请求失败" + error);
					}
				});
	}

	/**
	 * overlayView is inflated once and reused on later calls; the grids are rebound and the
	 * options reloaded every time.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(overlayView == null){
			overlayView = inflater.inflate(R.layout.fragment_set_customer_fail, null,false);
		}
		initViews(overlayView);
		
		loadFailReasonOptions();
		
		return overlayView;
	}
	
	

}
