/*
 * Finds the required header_img view in the source, casts it into the target's ImageView field in
 * bind, and clears that field in unbind.
 */
package com.dramerix.camadvisor.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.dramerix.camadvisor.R;

public class ActivitySetting$$ViewBinder<T extends ActivitySetting> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_img, "field 'header_img'");
    target.header_img = finder.castView(view, R.id.header_img, "field 'header_img'");
  }

  @Override
  public void unbind(T target) {
    target.header_img = null;
  }
}
