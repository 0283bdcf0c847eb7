/*
 * An empty BaseAdapter type used as the parent of most list adapters here.
 */
package com.jalronor.android.adapter;

import android.widget.BaseAdapter;

public abstract class ListBaseAdapter extends BaseAdapter {
}
