package com.dramerix.camadvisor.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.amap.api.maps.MapView;
import com.dramerix.camadvisor.R;

public class ActivityTrack$$ViewBinder<T extends ActivityTrack> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.activity_track_service_map, "field 'mapView'"), R.id.activity_track_service_map, "field 'mapView'");
    target.mapView = (MapView) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.start_track_view, "field 'start_track_view'"), R.id.start_track_view, "field 'start_track_view'");
    target.start_track_view = (ImageView) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.current_speed_tv, "field 'current_speed_tv'"), R.id.current_speed_tv, "field 'current_speed_tv'");
    target.current_speed_tv = (TextView) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.distance_tv, "field 'distance_tv'"), R.id.distance_tv, "field 'distance_tv'");
    target.distance_tv = (TextView) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.distance_unit_tv, "field 'distance_unit_tv'"), R.id.distance_unit_tv, "field 'distance_unit_tv'");
    target.distance_unit_tv = (TextView) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.duration_tv, "field 'duration_tv'"), R.id.duration_tv, "field 'duration_tv'");
    target.duration_tv = (TextView) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.avg_speed_tv, "field 'avg_speed_tv'"), R.id.avg_speed_tv, "field 'avg_speed_tv'");
    target.avg_speed_tv = (TextView) view;
  }

  /**
   * Clears every bound view field, so any access to these fields afterwards sees null.
   */
  @Override public void unbind(T target) {
    target.mapView = null;
    target.start_track_view = null;
    target.current_speed_tv = null;
    target.distance_tv = null;
    target.distance_unit_tv = null;
    target.duration_tv = null;
    target.avg_speed_tv = null;
  }
}
