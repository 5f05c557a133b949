package com.dramerix.camadvisor.widget;

/**
 * 返回分页索引
 */
public interface PageIndexProvider {
	/**
	 * Returns the page index stored for the item at the given pager position.
	 */
	public int getPageIndex(int position);
}
