/*
 * Pages through a fixed list of views supplied at construction, with optional titles.
 * instantiateItem adds the view at a position to the ViewPager and returns that same view as the
 * page key. destroyItem removes it again.
 */
package com.jalronor.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public final class ViewPagerAdapter extends PagerAdapter
{
    private ArrayList<View> views = null;
    private ArrayList<String> titles = null;
    
    public ViewPagerAdapter(ArrayList<View> views, ArrayList<String> titles)
    {
        this.views = views;
        this.titles = titles;
    }
    
    public final int getCount()
    {
        return views == null ? 0 : views.size();
    }

    public final boolean isViewFromObject(View view, Object object)
    {
        // The page key is the view itself, as returned by instantiateItem.
        return view == object;
    }
    
    public final void destroyItem(View container, int position, Object object) {
        ((ViewPager)container).removeView(this.views.get(position));
    }
    
    public final int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }
    
    public final Object instantiateItem(View container, int position) {
        ((ViewPager)container).addView(this.views.get(position));
        return this.views.get(position);
    }
    
    public final CharSequence getPageTitle(int position) {
        // When titles is non-null, it needs an entry for every position asked for, or get throws.
        return titles == null ? "" : titles.get(position);
    }
    
    public final View getViewAt(int pos) {
        // Has no bounds check; only a null views list gives null.
        return this.views == null ? null : this.views.get(pos);
    }
}
