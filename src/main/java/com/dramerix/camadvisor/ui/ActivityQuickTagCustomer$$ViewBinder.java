/*
 * Fills and clears the five view fields of the quick-tag customer screen. bind finds each required
 * view by id in the source and stores it on the target, casting it where the field is a typed
 * view. unbind sets the same five fields back to null.
 */
package com.dramerix.camadvisor.ui;

import android.view.View;


import butterknife.ButterKnife;

import com.dramerix.camadvisor.R;

public class ActivityQuickTagCustomer$$ViewBinder<T extends ActivityQuickTagCustomer> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The last argument is the field description that findRequiredView uses in its error text. The
    // two plain View fields are stored without castView.
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.edit_fragment_view, "field 'edit_fragment_view'");
    target.edit_fragment_view = view;
    view = finder.findRequiredView(source, R.id.edit_filter, "field 'edit_filter'");
    target.edit_filter = finder.castView(view, R.id.edit_filter, "field 'edit_filter'");
    view = finder.findRequiredView(source, R.id.fail_view, "field 'fail_view'");
    target.fail_view = view;
    view = finder.findRequiredView(source, R.id.fail_filter, "field 'fail_filter'");
    target.fail_filter = finder.castView(view, R.id.fail_filter, "field 'fail_filter'");
  }

  @Override
  public void unbind(T target) {
    target.mViewPager = null;
    target.edit_fragment_view = null;
    target.edit_filter = null;
    target.fail_view = null;
    target.fail_filter = null;
  }
}
