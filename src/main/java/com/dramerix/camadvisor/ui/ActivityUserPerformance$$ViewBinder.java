/*
 * Copies the seven widgets of the performance screen from an inflated source into the activity's
 * fields and clears them again. bind looks up each id with findRequiredView, which fails with the
 * quoted field description when the layout lacks that id. castView then casts the view to the
 * field's declared type. unbind nulls the same seven fields so the activity no longer holds those
 * views.
 */
package com.dramerix.camadvisor.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.dramerix.camadvisor.R;

public class ActivityUserPerformance$$ViewBinder<T extends ActivityUserPerformance> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each id and field pair must match a @Bind annotation on the activity; the roll pager and the
    // horizontal list sit in fields whose names differ from their ids.
    view = finder.findRequiredView(source, R.id.work_time_tv, "field 'work_time_tv'");
    target.work_time_tv = finder.castView(view, R.id.work_time_tv, "field 'work_time_tv'");
    view = finder.findRequiredView(source, R.id.customer_count_tv, "field 'customer_count_tv'");
    target.customer_count_tv = finder.castView(view, R.id.customer_count_tv, "field 'customer_count_tv'");
    view = finder.findRequiredView(source, R.id.score_tv, "field 'score_tv'");
    target.score_tv = finder.castView(view, R.id.score_tv, "field 'score_tv'");
    view = finder.findRequiredView(source, R.id.rank_desc, "field 'rank_desc'");
    target.rank_desc = finder.castView(view, R.id.rank_desc, "field 'rank_desc'");
    view = finder.findRequiredView(source, R.id.performance_list_view, "field 'performance_list_view'");
    target.performance_list_view = finder.castView(view, R.id.performance_list_view, "field 'performance_list_view'");
    view = finder.findRequiredView(source, R.id.roll_page_view, "field 'mRollViewPager'");
    target.mRollViewPager = finder.castView(view, R.id.roll_page_view, "field 'mRollViewPager'");
    view = finder.findRequiredView(source, R.id.total_performance_list, "field 'mHorizontalListView'");
    target.mHorizontalListView = finder.castView(view, R.id.total_performance_list, "field 'mHorizontalListView'");
  }

  @Override public void unbind(T target) {
    target.work_time_tv = null;
    target.customer_count_tv = null;
    target.score_tv = null;
    target.rank_desc = null;
    target.performance_list_view = null;
    target.mRollViewPager = null;
    target.mHorizontalListView = null;
  }
}
