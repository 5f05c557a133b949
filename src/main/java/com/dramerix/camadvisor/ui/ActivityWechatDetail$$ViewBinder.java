/*
 * Binds the wechat_list ListView into the chat detail activity, failing with the quoted field
 * description if the layout lacks that id, and nulls the field again on unbind.
 */
package com.dramerix.camadvisor.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.dramerix.camadvisor.R;

public class ActivityWechatDetail$$ViewBinder<T extends ActivityWechatDetail> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wechat_list, "field 'wechat_list'");
    target.wechat_list = finder.castView(view, R.id.wechat_list, "field 'wechat_list'");
  }

  @Override public void unbind(T target) {
    target.wechat_list = null;
  }
}
