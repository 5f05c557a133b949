/*
 * Binds view_pager, cast to ControlScrollViewPager, and down_img of ActivityInformation from the
 * source by id, failing with the field name if either view is missing. unbind sets both fields
 * back to null.
 */
package com.dramerix.camadvisor.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.widget.ControlScrollViewPager;

public class ActivityInformation$$ViewBinder<T extends ActivityInformation> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'view_pager'");
    target.view_pager = finder.castView(view, R.id.view_pager, "field 'view_pager'");
    view = finder.findRequiredView(source, R.id.down_img, "field 'down_img'");
    target.down_img = view;
  }

  @Override public void unbind(T target) {
    target.view_pager = null;
    target.down_img = null;
  }
}
