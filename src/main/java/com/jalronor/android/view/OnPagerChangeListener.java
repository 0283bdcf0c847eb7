/*
 * Alias of ViewPager's page-change listener with no members of its own.
 */
package com.jalronor.android.view;

import android.support.v4.view.ViewPager;

public interface OnPagerChangeListener extends ViewPager.OnPageChangeListener{
}
