/*
 * Holds one static test that compares the horizontal and vertical distance of a move.
 */
package com.belrenex.views.refresh;

public class ForwardingHelper {
    /**
     * True when the move from (previousX, previousY) to (x, y) is more horizontal than vertical.
     */
    public static boolean isXMoved(float x, float y, float previousX, float previousY) {
        // Ties count as vertical: a move of 5 by 5 returns false.
        return Math.abs(x - previousX) > Math.abs(y - previousY);
    }
}
