package com.belrenex.views.refresh;

/**
 * Callback of BounceLayout: a() runs when a downward pull is released past the header height
 * (refresh), b() when an upward pull is released past the footer height (load more).
 */
public interface a {
    void a();

    void b();
}
