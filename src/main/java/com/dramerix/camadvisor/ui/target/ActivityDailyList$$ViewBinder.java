/*
 * Binds the daily list activity's list view: bind finds daily_list_view by id as a required view
 * and casts it into the field, and unbind sets the field back to null.
 */
package com.dramerix.camadvisor.ui.target;

import android.view.View;

import butterknife.ButterKnife;

import com.dramerix.camadvisor.R;

public class ActivityDailyList$$ViewBinder<T extends ActivityDailyList> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.daily_list_view, "field 'daily_list_view'");
    target.daily_list_view = finder.castView(view, R.id.daily_list_view, "field 'daily_list_view'");
  }

  @Override public void unbind(T target) {
    target.daily_list_view = null;
  }
}
