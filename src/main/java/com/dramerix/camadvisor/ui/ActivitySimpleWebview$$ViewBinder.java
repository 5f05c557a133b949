/*
 * Generated binder: bind looks up the required btn_confirm view in source and assigns it to the
 * target's field, and unbind sets that field back to null.
 */
package com.dramerix.camadvisor.ui;

import butterknife.ButterKnife;

import com.dramerix.camadvisor.R;

public class ActivitySimpleWebview$$ViewBinder<T extends ActivitySimpleWebview> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.btn_confirm = finder.castView(finder.findRequiredView(source, R.id.btn_confirm, "field 'btn_confirm'"), R.id.btn_confirm, "field 'btn_confirm'");
  }

  @Override public void unbind(T target) {
    target.btn_confirm = null;
  }
}
