/*
 * Turns a list of app records into list rows that show an icon, a name and a divider line. setApps
 * swaps in a new list and refreshes the attached view. getView inflates each row once and stores
 * its child views in a ViewHolder kept as the row's tag, so a reused row skips the view lookups. A
 * null list counts as empty.
 */
package com.jalronor.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalronor.android.R;
import com.jalronor.android.model.AppInfo;

import java.util.ArrayList;

public final class AppListAdapter extends ListBaseAdapter {
    private ArrayList<AppInfo> apps = null;

    public final void setApps(ArrayList<AppInfo> ap) {
        this.apps = ap;
        this.notifyDataSetChanged();
    }
    @Override
    public final int getCount() {
        return apps == null ? 0 : apps.size();
    }
    @Override
    public final Object getItem(int position) {
        return apps == null || position < 0 || position >= apps.size() ? null : apps.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        if(convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.localapp_item, null);
            holder = new ViewHolder();
            holder.iconView = (ImageView)view.findViewById(R.id.IconImageView);
            holder.nameView = (TextView)view.findViewById(R.id.NameTextView);
            holder.lineView = view.findViewById(R.id.line);
            view.setTag(holder);
        } else {
            // A reused row carries the ViewHolder that was stored when it was first inflated.
            holder = (ViewHolder)convertView.getTag();
            view = convertView;
        }
        AppInfo item = (AppInfo)getItem(position);
        if(item != null) {
            // Only the last row hides the divider; with 4 apps, position 3 gets GONE and positions
            // 0 to 2 get VISIBLE.
            if(holder.lineView != null)
                holder.lineView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
            // When appName is null, the text view is left as it was.
            if(holder.nameView != null && item.appName != null)
                holder.nameView.setText(item.appName);
            // An app with no icon gets the platform's default app icon, so a reused row does not
            // keep the previous image.
            if(holder.iconView != null && item.appIcon != null) {
                holder.iconView.setImageDrawable(item.appIcon);
            } else if(holder.iconView != null) {
                holder.iconView.setImageResource(android.R.drawable.sym_def_app_icon);
            }
        }
        return view;
    }
    /**
     * Drops the list without sending a refresh; getCount returns 0 from here on.
     */
    public final void clear() {
        apps = null;
    }
    final class ViewHolder {
        ImageView iconView;
        TextView nameView;
        View lineView;
    }
}
