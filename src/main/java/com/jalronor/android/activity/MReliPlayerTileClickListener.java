/*
 * Routes clicks on home tiles to the matching screen or action. The clicked view must be a
 * TileView whose tag is a TileData; any other click is ignored. Fixed special categories in the
 * tile's tag field are tested first, and each starts its own activity and returns. Remaining tiles
 * are dispatched on their type, with tag passed on as a category, topic, video or live category
 * id. Live tiles start playback through an observer notification instead of an activity.
 */
package com.jalronor.android.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.model.Category;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.view.TileView;

import java.util.HashMap;
import java.util.Map;

final class MReliPlayerTileClickListener implements View.OnClickListener {

    final MReliPlayerActivity activity;

    MReliPlayerTileClickListener(MReliPlayerActivity mreliplayeractivity) {
        activity = mreliplayeractivity;
    }

    @Override
    public final void onClick(View view)
    {
        // The tag is cast to TileData below, so both instanceof checks guard that cast; a view
        // failing either check makes the click a no-op.
        if (view.getTag() != null && (view.getTag() instanceof TileData) && (view instanceof TileView)) {
            TileData tiledata = (TileData)view.getTag();
            if (tiledata.tag == Category.FAULTDIAGNOSIS)
            {
                Intent intent = new Intent(activity, NetworkTestActivity.class);
                activity.startActivity(intent);
                return;
            }

            // SETTINGS and LIVESETTINGS open the same SettingActivity and differ only in the index
            // extra, 0 here and 1 below, both passing the tile title.
            if (tiledata.tag == Category.SETTINGS) {
                Intent intent = new Intent(activity, SettingActivity.class);
                intent.putExtra("title", tiledata.title);
                intent.putExtra("index", 0);
                activity.startActivity(intent);
                return;
            }

            if (tiledata.tag == Category.LIVESETTINGS) {
                Intent intent = new Intent(activity, SettingActivity.class);
                intent.putExtra("title", tiledata.title);
                intent.putExtra("index", 1);
                activity.startActivity(intent);
                return;
            }

            if (tiledata.tag == Category.CUSTOMCHANNEL)
            {
                // The account binding screen is only opened with a network available; otherwise
                // the shared network error is shown and nothing starts.
                if(!Utility.checkNetwork())
                {
                    AppHelper.showNetworkError();
                    return;
                }

                Intent intent = new Intent(activity, AccountBindAcitvity.class);
                activity.startActivity(intent);
                return;
            }

            if (tiledata.tag == Category.SEARCH) {
                Intent intent = new Intent(activity, SearchActivity.class);
                activity.startActivity(intent);
                return;
            }

            if (tiledata.tag == Category.SYSSETTINGS)
            {
                try
                {
                    // The system settings screen is addressed by an explicit component name; any
                    // exception while starting it is swallowed and the click ends silently.
                    Intent intent = new Intent();
                    ComponentName componentname = new ComponentName("com.android.settings", "com.android.settings.Settings");
                    intent.setComponent(componentname);
                    intent.setAction(Intent.ACTION_VIEW);
                    activity.startActivity(intent);
                    return;
                }
                catch(Exception exception) { return; }
            }

            // ALLTOPIC is tested before the type branches, so such a tile opens the topic list
            // even if its type would match a branch below.
            if (tiledata.tag == Category.ALLTOPIC) {
                Intent intent = new Intent(activity, TopicListActivity.class);
                intent.putExtra("categoryId", tiledata.tag);
                intent.putExtra("categoryTitle", tiledata.title);
                activity.startActivity(intent);
            } else if(tiledata.type == TileData.TileDataType.WebVideo || tiledata.tag == Category.MYFAV || tiledata.tag == Category.WEBVIDEORECENT) {
                Intent intent;
                // A positive tag opens WebVideoListActivity; a tag of zero or below opens
                // LocalRecordVideoListActivity, and both get the same extras.
                if (tiledata.tag > 0)
                    intent = new Intent(activity, WebVideoListActivity.class);
                else
                    intent = new Intent(activity, LocalRecordVideoListActivity.class);
                intent.putExtra("categoryId", tiledata.tag);
                intent.putExtra("categoryTitle", tiledata.title);
                activity.startActivity(intent);
            } else if(tiledata.type == TileData.TileDataType.Live) {
                // The tag serves as a live category id; if that category yields no first channel,
                // the click does nothing.
                LiveChannel livechannel = LiveChannelManager.getInstance().getFirstChannel(tiledata.tag);
                // A channel whose cid is LIVELOCAL but that does not report itself as being in
                // LIVELOCAL has its category reset before its play list is requested.
                if(livechannel != null && livechannel.cid == Category.LIVELOCAL && !livechannel.isInCateogry(Category.LIVELOCAL))
                    livechannel.resetCategory();
                // Playback is started by notifying observers with the tag and the channel's play
                // list; no activity is started here.
                if(livechannel != null)
                    ObserverManager.getInstance().notify("notify_playactivity_begin", Integer.valueOf(tiledata.tag), LiveChannelManager.getInstance().getPlayList(livechannel));
            } else if(tiledata.type == TileData.TileDataType.Topic) {
                Intent intent = new Intent(activity, TopicContentListActivity.class);
                intent.putExtra("topic", tiledata.tag);
                intent.putExtra("topictype", tiledata.type);
                activity.startActivity(intent);
            } else if(tiledata.type == TileData.TileDataType.WebVideoInfo) {
                // The shared current web video is cleared first, so the info screen works only
                // from the webVideoId extra.
                WebVideoContext.shareInstance.setCurrentWebVideo(null);
                Intent intent = new Intent(activity, WebVideoInfoActivity.class);
                intent.putExtra("webVideoId", tiledata.tag);
                activity.startActivity(intent);
            } else if(tiledata.type == TileData.TileDataType.Episode) {
                // arg holds "key=value" pairs joined by '&'
                String arg = tiledata.arg;
                Map hashmap = new HashMap();
                if (!Utility.stringIsEmpty(arg)) {
                    // Example: arg "t=2&e=15&s=3" maps t to 2, e to 15 and s to 3. A piece like
                    // "x" or "a=b=c" doesn't split into exactly two parts and is dropped, and a
                    // repeated key keeps its last value.
                    String params[] = arg.split("&");
                    int i = params.length;
                    for(int j = 0; j < i; j++)
                    {
                        String param = params[j];
                        String pair[] = param.split("=");
                        if(pair.length == 2)
                            hashmap.put(pair[0], pair[1]);
                    }
                }
                Intent intent = new Intent(activity, WebVideoUrlParserActivity.class);
                intent.putExtra("webvideoId", tiledata.tag);
                // Keys t, e and s feed episodeType, webvideoitemId and navId; a key missing from
                // arg passes null to Utility.parseInt.
                intent.putExtra("episodeType", Utility.parseInt(hashmap.get("t")));
                intent.putExtra("webvideoName", tiledata.title);
                intent.putExtra("webvideoitemId", Utility.parseInt(hashmap.get("e")));
                intent.putExtra("navId", Utility.parseInt(hashmap.get("s")));
                activity.startActivity(intent);
            }
        }
    }
}
