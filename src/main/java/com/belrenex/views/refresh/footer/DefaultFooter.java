/*
 * A load-more footer that inflates a tip icon, a progress bar and status text, and drives them
 * from a numeric state. updateDragOffset stores the latest offset (negative offsets move the
 * footer up), translates the view and switches between pulling and release-to-load.
 * tryStartLoading enters loading only once the stored offset has reached minus the footer height,
 * and onLoadCompleted shows the completed icon and text.
 */
package com.belrenex.views.refresh.footer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrenex.views.refresh.RefreshResources;

public class DefaultFooter extends BaseFooterView {
    private ImageView tipIcon;
    private ProgressBar progressBar;
    private TextView statusText;
    private Context context;
    /**
     * Latest offset from updateDragOffset; tryStartLoading and isLoading compare it with
     * -footerHeight, so it must be updated before they are called.
     */
    private float dragOffset;
    // 5 = pulling, 6 = release to load, 7 = loading, 8 = load completed
    private int state;
    /**
     * Pixel height from the default_footer dimension; it sizes the inflated content, becomes the
     * negative bottom margin in setParent and is the pull distance needed for release-to-load.
     */
    private int footerHeight;

    public DefaultFooter(Context context) {
        this(context, null);
    }

    public DefaultFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        setBackgroundColor(Color.parseColor("#eeeeee"));
        this.context = context;
        footerHeight = this.context.getResources().getDimensionPixelSize(RefreshResources.Dimens.default_footer);
        state = 5;

        View v = LayoutInflater.from(context).inflate(RefreshResources.Layouts.footer_default, this, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, footerHeight);
        addView(v, lp);

        progressBar = v.findViewById(RefreshResources.Ids.pb_loading);
        tipIcon = v.findViewById(RefreshResources.Ids.iv_tip);
        statusText = v.findViewById(RefreshResources.Ids.tv_tip);
    }

    @Override
    public void updateDragOffset(float offset) {
        dragOffset = offset;
        if (canTranslation) {
            setTranslationY(offset);
        }

        // loading: keep the current state
        if (state == 7) {
            return;
        }

        // offset >= 0: back to pulling
        if (offset >= 0) {
            state = 5;
            tipIcon.setVisibility(GONE);
            statusText.setText(context.getResources().getString(RefreshResources.Strings.load_more));
            progressBar.setVisibility(GONE);
        }

        // pulling -> release to load
        if ((state == 5) &&
                offset <= -footerHeight) {
            // With footerHeight 100, an offset of -120 ends here in state 6, but exactly -100 also
            // enters 6 and the next check sends it straight back to 5.
            state = 6;
            tipIcon.setVisibility(GONE);
            statusText.setText(context.getResources().getString(RefreshResources.Strings.load_more));
            progressBar.setVisibility(GONE);
        }

        // release to load -> pulling
        if (state == 6 &&
                offset >= -footerHeight) {
            state = 5;
            tipIcon.setVisibility(GONE);
            statusText.setText(context.getResources().getString(RefreshResources.Strings.load_more));
            progressBar.setVisibility(GONE);
        }
    }

    @Override
    public boolean isLoading() {
        // True only while loading and with the stored offset exactly equal to -footerHeight, so a
        // loading footer dragged to any other offset reports false.
        return state == 7 && (dragOffset == -footerHeight);
    }

    @Override
    public boolean tryStartLoading() {
        // Succeeds from release-to-load, or again while already loading, if the offset reached
        // -footerHeight; otherwise nothing changes and false is returned.
        if ((state == 6 || state == 7) &&
                dragOffset <= -footerHeight) {
            state = 7;
            tipIcon.setVisibility(GONE);
            statusText.setText(context.getResources().getString(RefreshResources.Strings.loading));
            progressBar.setVisibility(VISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public void onLoadCompleted() {
        // updateDragOffset has no branch for state 8, so negative offsets keep the completed view
        // shown until a non-negative offset resets it to pulling.
        state = 8;
        tipIcon.setBackgroundResource(RefreshResources.Drawables.completed);
        tipIcon.setVisibility(VISIBLE);
        statusText.setText(context.getResources().getString(RefreshResources.Strings.load_completed));
        progressBar.setVisibility(GONE);
    }

    @Override
    public int getFooterHeight() {
        return footerHeight;
    }

    @Override
    public void setParent(ViewGroup viewGroup) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        // The negative bottom margin starts the footer just below the parent's bottom edge until
        // it is translated up.
        lp.bottomMargin = -footerHeight;
        viewGroup.addView(this, lp);
    }

}
