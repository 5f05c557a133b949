/*
 * Replaces the parent hint view's focused and normal drawables with solid circles from makeDot, so
 * the banner's page indicator shows round dots whose diameter is the size given in dp.
 */
package com.dramerix.camadvisor.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.jude.rollviewpager.hintview.ColorPointHintView;

/**
 * Banner page dots of a given size in dp: the current page's in focusColor, the others in
 * normalColor.
 */
public class MyColorPointHintView extends ColorPointHintView {
    private int size;

    public MyColorPointHintView(Context context, int focusColor, int normalColor, int size) {
        super(context, focusColor, normalColor);
        this.size = size;
    }

    @Override
    protected Drawable makeFocusDrawable() {
        return makeDot(focusColor);
    }

    @Override
    protected Drawable makeNormalDrawable() {
        return makeDot(normalColor);
    }

    private Drawable makeDot(int color) {
        // dp to pixels, e.g. size 6 on a density-3 screen gives 18 px. The int cast drops any
        // fraction.
        int px = (int) (size * getResources().getDisplayMetrics().density);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color);
        dot.setSize(px, px);
        return dot;
    }
}
