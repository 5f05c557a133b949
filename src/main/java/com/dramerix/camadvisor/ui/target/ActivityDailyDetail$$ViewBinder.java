/*
 * Binds six view fields of ActivityDailyDetail to their layout ids through the ButterKnife finder,
 * and clears them again on unbind.
 */
package com.dramerix.camadvisor.ui.target;

import butterknife.ButterKnife;

import com.dramerix.camadvisor.R;

public class ActivityDailyDetail$$ViewBinder<T extends ActivityDailyDetail> implements ButterKnife.ViewBinder<T>{

	@Override
	public void bind(ButterKnife.Finder finder, T target, Object source) {
		
		// findRequiredView fails when the id is absent from the source; castView converts the
		// found view to the field's declared type, using the name string in its message.
		target.current_week_tv = finder.castView(finder.findRequiredView(source, R.id.current_week_tv, "field 'current_week_tv'"), 
				R.id.current_week_tv, "field 'current_week_tv'");
		target.current_work_desc = finder.castView(finder.findRequiredView(source, R.id.current_work_desc, "field 'current_work_desc'"), 
				R.id.current_work_desc, "field 'current_work_desc'");
		target.rectify_plan = finder.castView(finder.findRequiredView(source, R.id.rectify_plan, "field 'rectify_plan'"), 
				R.id.rectify_plan, "field 'rectify_plan'");
		// No cast is needed here because the target field is a plain View.
		target.confirm_rectify = finder.findRequiredView(source, R.id.confirm_rectify, "field 'confirm_rectify'");
		target.mInputLimit = finder.castView(finder.findRequiredView(source, R.id.limit_tip, "field 'mInputLimit'"),
						R.id.limit_tip, "field 'mInputLimit'");
		target.daily_target_list = finder.castView(finder.findRequiredView(source, R.id.daily_target_list, "field 'daily_target_list'"), 
				R.id.daily_target_list, "field 'daily_target_list'");
	}

	/**
	 * Nulling each field lets the activity stop holding its views once unbound.
	 */
	@Override
	public void unbind(T target) {
		target.current_week_tv = null;
		target.current_work_desc = null;
		target.rectify_plan = null;
		target.confirm_rectify = null;
		target.mInputLimit = null;
		target.daily_target_list = null;
	}

}
