/*
 * Abstract header contract matching the footer one: the owning layout passes drag offsets, queries
 * and starts refresh, signals completion, reads the height and lets the header attach itself to a
 * parent.
 */
package com.belrenex.views.refresh.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BaseHeaderView extends FrameLayout {
  /**
   * Read by subclasses; DefaultHeader skips setTranslationY when it is false but still tracks the
   * offset and the state.
   */
  protected boolean canTranslation = true;

  public BaseHeaderView(Context context) {
    this(context, null);
  }

  public BaseHeaderView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BaseHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  // 1.update view
  public abstract void updateDragOffset(float offset);

  // 2.refreshing
  public abstract boolean isRefreshing();

  // 3.start refresh
  public abstract boolean tryStartRefresh();

  // 4.refresh completed
  public abstract void onRefreshCompleted();

  //5 the height of header
  public abstract int getHeaderHeight();

  public void setCanTranslation(boolean canTranslation) {
    this.canTranslation = canTranslation;
  }

  public abstract void setParent(ViewGroup frameLayout);
}
