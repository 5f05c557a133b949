/*
 * BounceLayout asks it on each move past the slop until a pull starts, passing the down point as
 * the previous position.
 */
package com.belrenex.views.refresh;

/**
 * Event forwarding helper: notForwarding() returns true when BounceLayout may take the move from
 * (previousX, previousY) to (x, y) as a pull, false when the move is left to the child.
 */
public interface EventForwardingHelper {
    boolean notForwarding(float x, float y, float previousX, float previousY);
}
