/*
 * Draws the stock horizontal progress bar, then paints progressText over it just past the filled
 * end, kept inside the right padding. setProgressText invalidates the view so the new text appears
 * on the next draw.
 */
package com.dramerix.camadvisor.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar (max 100) with a number drawn just after the filled part.
 */
public class CustomHorizontalProgressWithNum extends ProgressBar {
    private String progressText = "";
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomHorizontalProgressWithNum(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setProgressColor(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
    }

    public void setProgressText(String text) {
        progressText = text;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int barWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float textWidth = textPaint.measureText(progressText);
        // E.g. a 200 px bar with no padding at 50 of 100 gives x = 100 + 4 = 104. Near the
        // maximum, the next line pulls the text left so it ends at the right padding.
        float x = getPaddingLeft() + barWidth * getProgress() / (float) getMax() + 4;
        x = Math.min(x, getWidth() - getPaddingRight() - textWidth);
        // Moves the baseline down by half of ascent plus descent, so the glyphs are centred on the
        // view's vertical middle.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progressText, x, y, textPaint);
    }
}
