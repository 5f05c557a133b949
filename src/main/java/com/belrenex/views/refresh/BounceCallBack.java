/*
 * Declares the two hooks BounceLayout calls on release, each once when a refresh or load actually
 * starts.
 */
package com.belrenex.views.refresh;

/**
 * Callback of BounceLayout: startRefresh() runs when a downward pull is released past the header
 * height, startLoadingMore() when an upward pull is released past the footer height.
 */
public interface BounceCallBack {
    void startRefresh();

    void startLoadingMore();
}
