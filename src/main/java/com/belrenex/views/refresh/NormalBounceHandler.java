/*
 * Answers BounceLayout's edge checks from the view's own canScrollVertically, so any view that
 * reports its scroll range can be the target.
 */
package com.belrenex.views.refresh;

import android.view.View;

/**
 * Bounce handler: while the scrolling child can still scroll in the pulled direction, the pull
 * is left to the child.
 */
public class NormalBounceHandler {
    // true while the child can still scroll up, towards its top
    public boolean canChildScrollUp(View child) {
        // A negative direction asks about the top; false here lets a downward pull start.
        return child.canScrollVertically(-1);
    }

    // true while the child can still scroll down, towards its bottom
    public boolean canChildScrollDown(View child) {
        return child.canScrollVertically(1);
    }
}
