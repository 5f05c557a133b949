/*
 * Names ViewPager.OnPageChangeListener under this package without adding any methods.
 */
package com.dramerix.camadvisor.widget;

import androidx.viewpager.widget.ViewPager;

public interface TabPageChangeListener extends ViewPager.OnPageChangeListener {
}
