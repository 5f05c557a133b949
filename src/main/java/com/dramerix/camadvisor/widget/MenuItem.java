/*
 * A TextView set up once in its constructor as a popup menu row: 14 dp vertical padding and
 * centred 16 sp dark grey text on a white background.
 */
package com.dramerix.camadvisor.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One row of BottomPopupMenu: centred text on white. Callers set the text and the click listener.
 */
public class MenuItem extends TextView {

    public MenuItem(Context context) {
        super(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setTextColor(Color.parseColor("#333333"));
        setBackgroundColor(Color.WHITE);
    }
}
