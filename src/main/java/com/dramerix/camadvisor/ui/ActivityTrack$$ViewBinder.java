/*
 * Wires the views of the track screen into an ActivityTrack. bind looks up each of the seven
 * required views by resource id in the given source and casts it into the matching field. unbind
 * clears the same fields to null.
 */
package com.dramerix.camadvisor.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.dramerix.camadvisor.R;

public class ActivityTrack$$ViewBinder<T extends ActivityTrack> implements ButterKnife.ViewBinder<T> {
  /**
   * Each quoted field name is the text that findRequiredView and castView use to name the field in
   * the error they raise when the view is missing or of the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_track_service_map, "field 'mapView'");
    target.mapView = finder.castView(view, R.id.activity_track_service_map, "field 'mapView'");
    view = finder.findRequiredView(source, R.id.start_track_view, "field 'start_track_view'");
    target.start_track_view = finder.castView(view, R.id.start_track_view, "field 'start_track_view'");
    view = finder.findRequiredView(source, R.id.current_speed_tv, "field 'current_speed_tv'");
    target.current_speed_tv = finder.castView(view, R.id.current_speed_tv, "field 'current_speed_tv'");
    view = finder.findRequiredView(source, R.id.distance_tv, "field 'distance_tv'");
    target.distance_tv = finder.castView(view, R.id.distance_tv, "field 'distance_tv'");
    view = finder.findRequiredView(source, R.id.distance_unit_tv, "field 'distance_unit_tv'");
    target.distance_unit_tv = finder.castView(view, R.id.distance_unit_tv, "field 'distance_unit_tv'");
    view = finder.findRequiredView(source, R.id.duration_tv, "field 'duration_tv'");
    target.duration_tv = finder.castView(view, R.id.duration_tv, "field 'duration_tv'");
    view = finder.findRequiredView(source, R.id.avg_speed_tv, "field 'avg_speed_tv'");
    target.avg_speed_tv = finder.castView(view, R.id.avg_speed_tv, "field 'avg_speed_tv'");
  }

  /**
   * Mirrors bind field for field, so the target holds no view references after unbinding.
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
