/*
 * A pull-to-refresh header with an arrow icon, a progress bar and status text, driven by a numeric
 * state. updateDragOffset stores the offset (positive when pulled down), moves the view and flips
 * between pulling and release-to-refresh, rotating the arrow at each flip. tryStartRefresh enters
 * refreshing once the stored offset reaches the header height. After onRefreshCompleted, the
 * completed icon stays until an offset of zero or below resets the header to pulling.
 */
package com.belrenex.views.refresh.header;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrenex.views.refresh.RefreshResources;

public class DefaultHeader extends BaseHeaderView {
    private ImageView arrowIcon;
    private ProgressBar progressBar;
    private TextView statusText;
    private Context context;

    /**
     * Latest offset from updateDragOffset; tryStartRefresh and isRefreshing test it against
     * headerHeight, so the update must come first.
     */
    private float dragOffset;
    // 1 = pulling, 2 = release to refresh, 3 = refreshing, 4 = refresh completed
    private int state;
    private int headerHeight;

    public DefaultHeader(Context context) {
        this(context, null);
    }

    public DefaultHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Turns the arrow half a turn about its centre over 120 ms; fillAfter keeps the rotated pose
     * after the animation ends instead of snapping back.
     */
    private void rotateArrowUp() {
        RotateAnimation animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(120);
        animation.setFillAfter(true);
        arrowIcon.startAnimation(animation);
    }

    private void rotateArrowDown() {
        RotateAnimation animation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(120);
        animation.setFillAfter(true);
        arrowIcon.startAnimation(animation);
    }

    @Override
    public void updateDragOffset(float offset) {
        dragOffset = offset;
        if (canTranslation) {
            setTranslationY(offset);
        }

        // refreshing: keep the current state
        if (state == 3) {
            return;
        }

        // offset <= 0: back to pulling
        if (offset <= 0) {
            state = 1;
            // Restores the down arrow image, because onRefreshCompleted replaces the background
            // with the completed drawable.
            arrowIcon.setBackgroundResource(RefreshResources.Drawables.down);
            arrowIcon.setVisibility(VISIBLE);
            statusText.setText(context.getResources().getString(RefreshResources.Strings.refresh_drag));
            progressBar.setVisibility(GONE);
        }

        // pulling -> release to refresh
        if ((state == 1) &&
                offset >= headerHeight) {
            // With headerHeight 100, an offset of 120 ends in state 2, but exactly 100 enters 2
            // and the next check returns it to 1 in the same call, so the arrow rotates up and
            // then down.
            state = 2;
            arrowIcon.setVisibility(VISIBLE);
            rotateArrowUp();
            statusText.setText(context.getResources().getString(RefreshResources.Strings.refresh_release));
            progressBar.setVisibility(GONE);
        }

        // release to refresh -> pulling
        if (state == 2 &&
                offset <= headerHeight) {
            state = 1;
            arrowIcon.setVisibility(VISIBLE);
            rotateArrowDown();
            statusText.setText(context.getResources().getString(RefreshResources.Strings.refresh_drag));
            progressBar.setVisibility(GONE);
        }
    }


    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {

        setBackgroundColor(Color.parseColor("#eeeeee"));
        this.context = context;

        state = 1;
        // Pixel height from the default_height dimension; it sizes the inflated content, becomes
        // the negative top margin in setParent and is the drag distance that triggers
        // release-to-refresh.
        headerHeight = this.context.getResources().getDimensionPixelSize(RefreshResources.Dimens.default_height);
        View v = LayoutInflater.from(context).inflate(RefreshResources.Layouts.header_default, this, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        addView(v, lp);

        statusText = v.findViewById(RefreshResources.Ids.tv_tip);
        progressBar = v.findViewById(RefreshResources.Ids.pb_refreshing);
        arrowIcon = v.findViewById(RefreshResources.Ids.iv_tip);
    }

    @Override
    public boolean isRefreshing() {
        // Needs the refreshing state and an offset exactly equal to headerHeight, so a refreshing
        // header dragged further reports false.
        return state == 3
                && (dragOffset == headerHeight);
    }

    @Override
    public boolean tryStartRefresh() {
        // Can succeed again while already refreshing; if the offset is short of headerHeight,
        // nothing changes and false is returned.
        if ((state == 2
                || state == 3)
                && dragOffset >= headerHeight) {

            state = 3;
            arrowIcon.clearAnimation();
            arrowIcon.setVisibility(GONE);
            statusText.setText(context.getResources().getString(RefreshResources.Strings.refreshing));
            progressBar.setVisibility(VISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public void onRefreshCompleted() {
        state = 4;
        // Clearing the animation removes the filled-after rotation, so the completed icon is drawn
        // upright.
        arrowIcon.clearAnimation();
        arrowIcon.setBackgroundResource(RefreshResources.Drawables.completed);
        arrowIcon.setVisibility(VISIBLE);
        statusText.setText(context.getResources().getString(RefreshResources.Strings.refresh_completed));
        progressBar.setVisibility(GONE);
    }

    @Override
    public int getHeaderHeight() {
        return headerHeight;
    }


    @Override
    public void setParent(ViewGroup viewGroup) {

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The negative top margin starts the header just above the parent's top edge until the
        // drag offset translates it down.
        lp.topMargin = -headerHeight;
        viewGroup.addView(this, lp);
    }
}
