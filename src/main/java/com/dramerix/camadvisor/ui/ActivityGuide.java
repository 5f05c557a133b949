/*
 * Shows the first-run guide in a ViewPager with a depth page transformer. A single page is built,
 * and tapping it records "guide_showed" in preferences, opens MainActivity and closes the guide.
 * Below the pager one gray dot is added to a row, and a separate indicator image slides over the
 * dots. The indicator's left margin is the page position times dotSpacing, which is measured once
 * after the first layout. onCreate must find the views, build the pages, set the adapter and add
 * the dot before it starts the indicator sync.
 */
package com.dramerix.camadvisor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.net.AppUtils;
import com.youth.banner.transformer.DepthPageTransformer;

import java.util.ArrayList;
import java.util.List;

public class ActivityGuide extends BaseActivity {
	private ViewPager viewPager;
	// 容纳小圆点的容器
	private LinearLayout dotContainer;
	// 索引
	private ImageView indicator;
	private List<View> pages;

	/**
	 * Spacing is only known after layout, so it is measured in a one-shot global layout listener
	 * while the page listener moves the indicator.
	 */
	private void initIndicatorSync() {
		indicator.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// The spacing is the distance between the left edges of the first two dots. With a
				// single dot it is 0, so the indicator never moves.
				if (dotContainer.getChildCount() > 1) {
					dotSpacing = dotContainer.getChildAt(1).getLeft() - dotContainer.getChildAt(0).getLeft();
				} else {
					dotSpacing = 0;
				}
				// The listener removes itself so the spacing is measured on the first layout only.
				indicator.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Follows the finger during a swipe. Example: dotSpacing 60, position 1 and offset
				// 0.5 give a left margin of 90 pixels.
				float nextPosition = (dotSpacing * (position + positionOffset));
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)indicator.getLayoutParams();
				layoutParams.leftMargin = (int) nextPosition;
				indicator.setLayoutParams(layoutParams);
			}

			@Override
			public void onPageSelected(int position) {
				// Snaps to the exact dot of the page that was selected.
				float nextPosition = (dotSpacing * position);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)indicator.getLayoutParams();

				layoutParams.leftMargin = (int) nextPosition;
				indicator.setLayoutParams(layoutParams);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Stays 0 until the first layout, so any scroll before then leaves the indicator at margin 0.
	 */
	private int dotSpacing;

	private ImageView dotView;

	/**
	 * Each call adds one wrap-content dot with a 40 pixel right margin, which sets how far apart
	 * the dots sit.
	 */
	private void addDot() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
		                                                                       LinearLayout.LayoutParams.WRAP_CONTENT);

		// 设置小圆点右边的间距
		layoutParams.setMargins(0, 0, 40, 0);

		// Holds only the most recently added dot; bindDotClick attaches its listener to that one.
		dotView = new ImageView(this);

		dotView.setImageResource(R.drawable.gray_dot);

		// 添加进容器
		dotContainer.addView(dotView, layoutParams);

		bindDotClick();
	}

	private void bindDotClick() {
		dotView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});
	}

	private void initPages(){
		pages = new ArrayList<View>();
		// Inflated with no parent, because the pager adapter adds the view to the pager itself.
		View guide1 = LayoutInflater.from(this).inflate(R.layout.guide_1, null);
		guide1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is saved before leaving, so it is already stored when MainActivity
				// starts.
				AppUtils.putPreference("AppConfig", "guide_showed", "1");
				// 跳转到主活动
				Intent intent = new Intent(ActivityGuide.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		pages.add(guide1);
	}

	private void findViews(){
		viewPager = findViewById(R.id.viewpager);
		dotContainer = findViewById(R.id.in_ll);
		indicator = findViewById(R.id.iv_light_dots);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_guide);
		super.onCreate(savedInstanceState);
		findViews();
		initPages();
		viewPager.setAdapter(new GuidePagerAdapter(pages));

		addDot();

		// Runs after addDot so that the layout listener finds the dots in the container.
		initIndicatorSync();

		viewPager.setPageTransformer(true, new DepthPageTransformer());

	}

	/**
	 * Pages are fixed views built in advance; the adapter only attaches and detaches them, so each
	 * view must have no other parent.
	 */
	class GuidePagerAdapter extends PagerAdapter {
		private List<View> views;

		public GuidePagerAdapter(List<View> views) {
			this.views = views;
		}

		// 销毁position位置的界面
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is only detached and stays in the list, so instantiateItem can add the same
			// object again.
			container.removeView(views.get(position));
		}

		// 获取viewpager的项数
		@Override
		public int getCount() {
			return views.size();
		}

		// 将position设置的view放在container
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));

			// The page view itself is the key object, which is why isViewFromObject only compares
			// identity.
			return views.get(position);
		}

		// 判断页面视图与instantiateItem返回的对象是否相同
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
