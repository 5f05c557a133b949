package com.belrenex.views.refresh;

/**
 * Event forwarding helper: a() returns true when BounceLayout may take the move from
 * (previousX, previousY) to (x, y) as a pull, false when the move is left to the child.
 */
public interface c {
    boolean a(float x, float y, float previousX, float previousY);
}
