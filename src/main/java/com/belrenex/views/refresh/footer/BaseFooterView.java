/*
 * Abstract footer contract: the owning layout feeds it drag offsets, asks it to start and finish
 * loading, reads its height and lets it add itself to a parent view.
 */
package com.belrenex.views.refresh.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BaseFooterView extends FrameLayout {
  /**
   * Read by subclasses; DefaultFooter checks it before calling setTranslationY, so when it is
   * false the view stays put but still tracks offset and state.
   */
  protected boolean canTranslation = true;

  public BaseFooterView(Context context) {
    this(context, null);
  }

  public BaseFooterView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BaseFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public abstract void updateDragOffset(float offset);

  public abstract boolean isLoading();

  public abstract boolean tryStartLoading();

  public abstract void onLoadCompleted();

  public abstract int getFooterHeight();

  public void setCanTranslation(boolean canTranslation) {
    this.canTranslation = canTranslation;
  }

  public abstract void setParent(ViewGroup frameLayout);
}
