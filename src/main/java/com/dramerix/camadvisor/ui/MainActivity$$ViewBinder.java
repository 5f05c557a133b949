/*
 * Wires up the activity's mock view: bind looks it up by id through the finder as a required view,
 * and unbind clears the field again.
 */
package com.dramerix.camadvisor.ui;

import butterknife.ButterKnife;

import com.dramerix.camadvisor.R;

public class MainActivity$$ViewBinder<T extends com.dramerix.camadvisor.ui.MainActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    target.mock = finder.findRequiredView(source, R.id.mock, "field 'mock'");
  }

  @Override public void unbind(T target) {
    target.mock = null;
  }
}
