/*
 * Shows one staff member's target results for a date and lets that staff member submit a rectify
 * plan. start passes staffId and msgDate through the intent, and onCreate reads them, sets up the
 * list and loads the metrics. A successful load fills the list and the summary text, then decides
 * whether the plan editor and the confirm button appear. Where the editor is shown, confirm is
 * enabled only for 20 or more characters. Confirming sends the metrics id with the plan text and
 * closes the screen on success.
 */
package com.dramerix.camadvisor.ui.target;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.google.gson.reflect.TypeToken;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.http.OnResultHandler;
import com.dramerix.camadvisor.http.StaffTargetApi;
import com.dramerix.camadvisor.model.StaffTargetDailyMetrics;
import com.dramerix.camadvisor.model.TargetMetric;
import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.user.UserSession;
import com.dramerix.camadvisor.ui.BaseActivity;
import com.dramerix.camadvisor.util.DateUtils;
import com.dramerix.camadvisor.util.StringUtils;
import com.dramerix.camadvisor.widget.CustomHorizontalProgressWithNum;

import java.math.BigDecimal;
import java.util.List;

public class ActivityDailyDetail extends BaseActivity {

	@Bind(R.id.current_week_tv) TextView current_week_tv;
	@Bind(R.id.current_work_desc) TextView current_work_desc;
	@Bind(R.id.rectify_plan) EditText rectify_plan;
	@Bind(R.id.confirm_rectify) View confirm_rectify;
	@Bind(R.id.limit_tip) TextView mInputLimit;
	@Bind(R.id.daily_target_list) ListView daily_target_list;
	
	private MetricAdapter metricAdapter;
	
	private StaffTargetDailyMetrics metrics;
	
	private int staffId;
	private String msgDate;
	
	public static void start(Activity activity, int staffId, String msgDate) {
		Intent intent = new Intent(activity, ActivityDailyDetail.class);
		intent.putExtra("staffId", staffId);
		intent.putExtra("msgDate", msgDate);
		activity.startActivity(intent);
	}
	
	/**
	 * Cuts exactly one character, so it suits only single-character separators; for example "A、B、"
	 * becomes "A、B", while an empty string or one without a trailing separator is returned
	 * unchanged.
	 */
	private String trimTrailingSeparator(String str, String separator){
		
		if(str.length() > 0 && str.lastIndexOf(separator) == (str.length() - 1)){
			
			return str.substring(0, str.length() - 1);
		}else{
			return str;
		}
	}
	
	/**
	 * Uses the id of the metrics loaded by loadMetrics; when offline it only shows a toast.
	 */
	private void submitRectifyPlan(){
		
		if(!AppUtils.isNetworkConnected()){
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			return;
		}
		
		StaffTargetApi.getInstance().confirmRectify(metrics.getId(), rectify_plan.getText().toString(), 
				new OnResultHandler<String>(new TypeToken<String>(){}.getType()){

				@Override
				protected void onSuccess(String result) {
					
					finish();
				}

				@Override
				protected void onFail(String code, String error) {
					
					Toast.makeText(ActivityDailyDetail.this, "请求失败：" + error, Toast.LENGTH_SHORT).show();
				}
			
		});
	}
	
	/**
	 * A null result leaves the screen as onCreate set it up; a failure only shows a toast.
	 */
	private void loadMetrics(){
		
		StaffTargetApi.getInstance().loadDailyDetail(staffId, msgDate, new OnResultHandler<StaffTargetDailyMetrics>(new TypeToken<StaffTargetDailyMetrics>(){}.getType()){
			
			@Override
			protected void onSuccess(StaffTargetDailyMetrics result) {
				
				metrics = result;
				if(metrics != null){
					refreshMetrics();
					updateRectifyViews();
				}
			}
		
			@Override
			protected void onFail(String code, String error) {
				
				Toast.makeText(ActivityDailyDetail.this, "请求失败:" + error, Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	
	/**
	 * Editing is allowed only when the signed-in user is the staff member shown. If a rectify plan
	 * must be written, the editor and counter appear and confirm waits for 20 characters. If a
	 * rectify is needed but no plan, confirm is enabled at once. Otherwise the button, editor and
	 * counter are all hidden. Setting the text also fires the watcher added in onCreate.
	 */
	private void updateRectifyViews(){
		
		rectify_plan.setText(metrics.getRectifyPlan());
		mInputLimit.setText(rectify_plan.getText().toString().length() + "/20~1000");
		boolean enableEdit = staffId == UserSession.getUser().getId();
		
		if(metrics.getNeedRectify() == 1){
			
			confirm_rectify.setVisibility(enableEdit ? View.VISIBLE : View.GONE);
			if(metrics.getNeedWriteRectifyPlan() == 1){
				rectify_plan.setVisibility(View.VISIBLE);
				rectify_plan.setEnabled(enableEdit);
				mInputLimit.setVisibility(View.VISIBLE);
				if(rectify_plan.getText().toString().length() < 20) {
					confirm_rectify.setEnabled(false);
				} else {
					confirm_rectify.setEnabled(true);
				}
			}else{
				rectify_plan.setVisibility(View.GONE);
				mInputLimit.setVisibility(View.GONE);
				confirm_rectify.setEnabled(true);
			}	
		}else{
			confirm_rectify.setVisibility(View.GONE);
			
			rectify_plan.setVisibility(View.GONE);
			mInputLimit.setVisibility(View.GONE);
		}
	}
	
	private void refreshMetrics(){
		
		if(metrics != null){
			metricAdapter.setMetrics(metrics.getTargetMetrics());	
		}
		
		updateWorkDesc();
	}
	
	/**
	 * Groups metric names by status; any status other than NO_REACH_STANDARD and PASS counts as
	 * excellent. Example: A is excellent and B and C are not reached, which gives "A表现优秀\n"
	 * followed by "B、C要加油". Empty groups add nothing.
	 */
	private void updateWorkDesc(){
		String excellent = "";
		String good = "";
		String needWork = "";
		
		if(metrics != null){
			List<TargetMetric> targetMetrics = metrics.getTargetMetrics();
			
			if(targetMetrics != null){
				for(TargetMetric targetMetric : targetMetrics){
					
					if(targetMetric.getStatus() == StaffTargetDailyMetrics.NO_REACH_STANDARD){
						needWork += targetMetric.getName() + "、";
					}else if(targetMetric.getStatus() == StaffTargetDailyMetrics.PASS){
						good += targetMetric.getName() + "、";
					}else {
						excellent += targetMetric.getName() + "、";
					}
				}
			}
		}
		
		String separator = "、";
		
		excellent = trimTrailingSeparator(excellent, separator);
		good = trimTrailingSeparator(good, separator);
		needWork = trimTrailingSeparator(needWork, separator);
		
		excellent = StringUtils.isBlank(excellent) ? excellent : excellent + "表现优秀\n";
		good = StringUtils.isBlank(good) ? good : good + "表现良好\n";
		needWork = StringUtils.isBlank(needWork) ? needWork : needWork + "要加油";
		
		current_work_desc.setText(excellent + good + needWork);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_daily_detail);
		super.onCreate(savedInstanceState);
		
		// A missing staffId extra reads as 0.
		staffId = this.getIntent().getIntExtra("staffId", 0);
		msgDate = this.getIntent().getStringExtra("msgDate");
		
		metricAdapter = new MetricAdapter();
		daily_target_list.setAdapter(metricAdapter);
		// msgDate is passed with the pattern "yyyy-MM-dd HH:mm:ss", so the intent value is
		// expected in that form.
		current_week_tv.setText(DateUtils.getWeekdayShortName(msgDate, "yyyy-MM-dd HH:mm:ss"));
		
		loadMetrics();

		confirm_rectify.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
	    		submitRectifyPlan();
			} 
			
		});

		// Keeps the counter and the enabled state of the confirm button in step with typing, using
		// the same 20-character rule as updateRectifyViews.
		rectify_plan.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mInputLimit.setText(s.toString().length() + "/20~1000");
				if(s.toString().length() < 20) {
					confirm_rectify.setEnabled(false);
				} else {
					confirm_rectify.setEnabled(true);
				}
			}
		});
	}
	
	/**
	 * One row per target metric, showing its name, its target and a progress bar.
	 */
	private class MetricAdapter extends BaseAdapter{
		
		private List<TargetMetric> metricList;
		
		public void setMetrics(List<TargetMetric> metricList){
			
			this.metricList = metricList;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			
			return metricList == null ? 0 : metricList.size();
		}

		@Override
		public Object getItem(int position) {
			
			return metricList.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MetricViewHolder holder = null;
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.item_daily_detail, parent, false);
				holder = new MetricViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (MetricViewHolder) convertView.getTag();
			}
			
			final TargetMetric metric = metricList.get(position);
			holder.nameText.setText(metric.getName() + "");
			holder.valueText.setText(metric.getTarget() + "");
			// Progress is value × 100 ÷ target, rounded half up; for example 7 of 8 gives 87.5,
			// which becomes 88. A target of zero or less leaves 0, and any value above the target
			// shows 100.
			int progress = 0;
			if(metric.getTarget().compareTo(BigDecimal.ZERO) > 0){
				progress = metric.getValue().multiply(new BigDecimal(100))
						.divide(metric.getTarget(), 0, BigDecimal.ROUND_HALF_UP).intValue();
			}
			if(metric.getValue().compareTo(metric.getTarget()) > 0){
				progress = 100;
			}
			holder.progressBar.setProgress(progress);
			// Colours follow the same three-way status split as the summary text: not reached,
			// pass, and everything else.
			int color = getResources().getColor(R.color.progress_1_color);
			if(metric.getStatus() == StaffTargetDailyMetrics.NO_REACH_STANDARD){
				color = getResources().getColor(R.color.progress_1_color);
			}else{
				if(metric.getStatus() == StaffTargetDailyMetrics.PASS){
					color = getResources().getColor(R.color.progress_2_color);
				}else{
					color = getResources().getColor(R.color.progress_3_color);
				}
			}
			holder.progressBar.setProgressColor(color);
			// The bar shows the actual value, while valueText shows the target.
			holder.progressBar.setProgressText(metric.getValue() + "");
			return convertView;
		}
		
		private class MetricViewHolder{
			
			public TextView nameText;
			public TextView valueText;
			public CustomHorizontalProgressWithNum progressBar;
			
			public MetricViewHolder(View view){
				nameText = view.findViewById(R.id.target_name);
				valueText = view.findViewById(R.id.target_value);
				progressBar = view.findViewById(R.id.target_progress);
			}
			
		}
		
	}
}
