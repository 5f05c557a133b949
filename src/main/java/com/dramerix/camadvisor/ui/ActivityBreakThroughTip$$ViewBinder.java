/*
 * Fills the five view fields of ActivityBreakThroughTip from the given source by id, and clears
 * them on unbind.
 */
package com.dramerix.camadvisor.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.dramerix.camadvisor.R;

public class ActivityBreakThroughTip$$ViewBinder<T extends ActivityBreakThroughTip> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup goes through findRequiredView, which fails with the quoted field name when the id
   * is missing, so a layout without any of these views stops binding there.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bg, "field 'bg'");
    target.bg = view;
    view = finder.findRequiredView(source, R.id.title_ly, "field 'title_ly'");
    target.title_ly = view;
    view = finder.findRequiredView(source, R.id.content_ly, "field 'content_ly'");
    target.content_ly = view;
    view = finder.findRequiredView(source, R.id.content_tv, "field 'content_tv'");
    // Only content_tv goes through castView; the other fields are plain View.
    target.content_tv = finder.castView(view, R.id.content_tv, "field 'content_tv'");
    view = finder.findRequiredView(source, R.id.goto_see, "field 'goto_see'");
    target.goto_see = view;
  }

  /**
   * Nulling every field lets the target stop holding its views once they are gone.
   */
  @Override public void unbind(T target) {
    target.bg = null;
    target.title_ly = null;
    target.content_ly = null;
    target.content_tv = null;
    target.goto_see = null;
  }
}
