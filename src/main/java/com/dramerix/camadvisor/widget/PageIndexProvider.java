package com.dramerix.camadvisor.widget;

/**
 * 返回分页索引
 */
public interface PageIndexProvider {
	/**
	 * Returns the tab icon's drawable id stored for the item at the given pager position.
	 */
	public int getIconResId(int position);
}
