/*
 * Binds the five views of the daily sales screen: each is found by id as a required view, the
 * pager and the two filter labels are cast to their field types, and the two tab containers are
 * stored as plain views.
 */
package com.dramerix.camadvisor.ui.target;

import android.view.View;

import butterknife.ButterKnife;

import com.dramerix.camadvisor.R;

public class ActivityDailySales$$ViewBinder<T extends ActivityDailySales> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'view_pager'");
    target.view_pager = finder.castView(view, R.id.view_pager, "field 'view_pager'");
    view = finder.findRequiredView(source, R.id.no_reach_view, "field 'no_reach_view'");
    target.no_reach_view = view;
    view = finder.findRequiredView(source, R.id.no_reach_filter, "field 'no_reach_filter'");
    target.no_reach_filter = finder.castView(view, R.id.no_reach_filter, "field 'no_reach_filter'");
    view = finder.findRequiredView(source, R.id.all_view, "field 'all_view'");
    target.all_view = view;
    view = finder.findRequiredView(source, R.id.all_filter, "field 'all_filter'");
    target.all_filter = finder.castView(view, R.id.all_filter, "field 'all_filter'");
  }

  /**
   * Clears every field set in bind so the activity no longer holds the views.
   */
  @Override public void unbind(T target) {
    target.view_pager = null;
    target.no_reach_view = null;
    target.no_reach_filter = null;
    target.all_view = null;
    target.all_filter = null;
  }
}
