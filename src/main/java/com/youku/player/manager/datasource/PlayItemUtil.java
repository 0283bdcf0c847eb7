package com.youku.player.manager.datasource;

import com.youku.player.entity.PlayItemBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts between the app's PlayItemBuilders and the data source's PlayItems: a Youku video id
 * becomes a YoukuPlayItem, a live id or live uri a LivePlayItem, any other uri a URIPlayItem.
 */
public class PlayItemUtil {
    public static PlayItem valueOf(PlayItemBuilder builder) {
        if (builder == null) {
            return null;
        }
        switch (builder.getPlayType()) {
            case PlayItemBuilder.TYPE_LIVE_URI:
                return new LivePlayItem(builder);
            case PlayItemBuilder.TYPE_URI:
                return new URIPlayItem(builder);
            default:
                return new YoukuPlayItem(builder);
        }
    }

    public static PlayItemBuilder valueOf(PlayItem item) {
        return item == null ? null : item.toBuilder();
    }

    public static ArrayList<PlayItem> buildersToItems(List<PlayItemBuilder> builders) {
        ArrayList<PlayItem> items = new ArrayList<PlayItem>();
        if (builders != null) {
            for (PlayItemBuilder builder : builders) {
                PlayItem item = valueOf(builder);
                if (item != null) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    public static ArrayList<PlayItemBuilder> itemsToBuilders(List<PlayItem> items) {
        ArrayList<PlayItemBuilder> builders = new ArrayList<PlayItemBuilder>();
        if (items != null) {
            for (PlayItem item : items) {
                PlayItemBuilder builder = valueOf(item);
                if (builder != null) {
                    builders.add(builder);
                }
            }
        }
        return builders;
    }
}
