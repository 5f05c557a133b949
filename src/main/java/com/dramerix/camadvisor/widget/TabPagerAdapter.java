/*
 * Pager adapter that serves a fixed list of BounceRefreshFragment pages and reads each page's
 * title and tab icon id straight from its fragment.
 */
package com.dramerix.camadvisor.widget;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter implements PageIndexProvider {
	private List<BounceRefreshFragment> fragments;

	public TabPagerAdapter(List<BounceRefreshFragment> fragments,
	        FragmentManager fragmentManager) {
		super(fragmentManager);
		this.fragments = fragments;
	}

	/**
	 * The empty body skips FragmentPagerAdapter's detach, so pages leaving the offscreen range
	 * keep their fragment views.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Null if setTitle was never called on that fragment.
		return fragments.get(position).getTitle();
	}

	@Override
	public int getIconResId(int position) {
		// Returns 0 when setIconResId was never called on that fragment.
		return fragments.get(position).getIconResId();
	}
}
