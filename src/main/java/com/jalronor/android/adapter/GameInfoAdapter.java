package com.jalronor.android.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyledor.cocosplay.tiny.CocosPlayGameInfo;
import com.jalronor.android.R;

import java.util.List;

/**
 * Games of the game hall grid, one cell per game showing its name; rows are built in code, with
 * no layout file.
 */
public final class GameInfoAdapter extends ListBaseAdapter {
    private final Context context;
    private final List<CocosPlayGameInfo> games;

    public GameInfoAdapter(Context context, List<CocosPlayGameInfo> games) {
        this.context = context;
        this.games = games;
    }

    public final int getCount() {
        return games == null ? 0 : games.size();
    }

    public final Object getItem(int position) {
        return games == null || position < 0 || position >= games.size() ? null : games.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView itemView;
        if (convertView == null) {
            itemView = new TextView(context);
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.sp_16));
            itemView.setTextColor(0xffffffff);
            itemView.setGravity(Gravity.CENTER);
            itemView.setPadding(10, 5, 10, 5);
        } else {
            itemView = (TextView) convertView;
        }
        CocosPlayGameInfo game = (CocosPlayGameInfo) getItem(position);
        itemView.setText(game == null || game.mGameName == null ? "" : game.mGameName);
        return itemView;
    }
}
