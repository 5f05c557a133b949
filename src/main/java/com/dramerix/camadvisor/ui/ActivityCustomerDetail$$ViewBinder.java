/*
 * Fills the view fields of an ActivityCustomerDetail from its layout with ButterKnife and clears
 * them again. bind looks up thirteen ids under source and assigns each view to a target field, and
 * unbind sets the same thirteen fields back to null. The fields are package-private, so this class
 * has to stay in the activity's package. A field added to bind needs the matching line in unbind.
 */
package com.dramerix.camadvisor.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.dramerix.camadvisor.R;

public class ActivityCustomerDetail$$ViewBinder<T extends ActivityCustomerDetail> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is missing from source, and the quoted field text names the
   * field in that error. castView converts the view to the field's declared type. receive_btn,
   * info_ly and card_customer are plain View fields, so they take the view without a cast.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.receive_btn, "field 'receive_btn'");
    target.receive_btn = view;
    view = finder.findRequiredView(source, R.id.info_ly, "field 'info_ly'");
    target.info_ly = view;
    view = finder.findRequiredView(source, R.id.info_tv, "field 'info_tv'");
    target.info_tv = finder.castView(view, R.id.info_tv, "field 'info_tv'");
    view = finder.findRequiredView(source, R.id.travel_tv, "field 'travel_tv'");
    target.travel_tv = finder.castView(view, R.id.travel_tv, "field 'travel_tv'");
    view = finder.findRequiredView(source, R.id.audio_controller, "field 'audioController'");
    target.audioController = finder.castView(view, R.id.audio_controller, "field 'audioController'");
    view = finder.findRequiredView(source, R.id.card_customer, "field 'card_customer'");
    target.card_customer = view;
    view = finder.findRequiredView(source, R.id.card_customer_img, "field 'card_customer_img'");
    target.card_customer_img = finder.castView(view, R.id.card_customer_img, "field 'card_customer_img'");
    view = finder.findRequiredView(source, R.id.card_accompany_customer_list_view, "field 'card_accompany_customer_list_view'");
    target.card_accompany_customer_list_view = finder.castView(view, R.id.card_accompany_customer_list_view, "field 'card_accompany_customer_list_view'");
    view = finder.findRequiredView(source, R.id.card_customer_channel_tv, "field 'card_customer_channel_tv'");
    target.card_customer_channel_tv = finder.castView(view, R.id.card_customer_channel_tv, "field 'card_customer_channel_tv'");
    view = finder.findRequiredView(source, R.id.card_customer_name_tv, "field 'card_customer_name_tv'");
    target.card_customer_name_tv = finder.castView(view, R.id.card_customer_name_tv, "field 'card_customer_name_tv'");
    view = finder.findRequiredView(source, R.id.card_customer_desc_tv, "field 'card_customer_desc_tv'");
    target.card_customer_desc_tv = finder.castView(view, R.id.card_customer_desc_tv, "field 'card_customer_desc_tv'");
    view = finder.findRequiredView(source, R.id.card_customer_phone_tv, "field 'card_customer_phone_tv'");
    target.card_customer_phone_tv = finder.castView(view, R.id.card_customer_phone_tv, "field 'card_customer_phone_tv'");
    view = finder.findRequiredView(source, R.id.card_customer_wechat_tv, "field 'card_customer_wechat_tv'");
    target.card_customer_wechat_tv = finder.castView(view, R.id.card_customer_wechat_tv, "field 'card_customer_wechat_tv'");
  }

  /**
   * This clears every field that bind assigned, so none of them still points at the views. Each
   * one reads as null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.receive_btn = null;
    target.info_ly = null;
    target.info_tv = null;
    target.travel_tv = null;
    target.audioController = null;
    target.card_customer = null;
    target.card_customer_img = null;
    target.card_accompany_customer_list_view = null;
    target.card_customer_channel_tv = null;
    target.card_customer_name_tv = null;
    target.card_customer_desc_tv = null;
    target.card_customer_phone_tv = null;
    target.card_customer_wechat_tv = null;
  }
}
