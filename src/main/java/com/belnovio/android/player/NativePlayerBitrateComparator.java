/*
 * Orders Map entries whose values are NativePlayer.VideoTrackInfo from highest to lowest bitrate.
 */
package com.belnovio.android.player;

import java.util.Comparator;
import java.util.Map;

final class NativePlayerBitrateComparator implements Comparator {
    final NativePlayer nativePlayer;

    NativePlayerBitrateComparator(NativePlayer nativePlayer) {
        this.nativePlayer = nativePlayer;
    }

    // Orders entries by descending bitrate
    public final int compare(Object o1, Object o2) {
        Map.Entry entry1 = (Map.Entry) o1;
        Map.Entry entry2 = (Map.Entry) o2;
        // Subtracting the first bitrate from the second puts the larger first: 800 against 1200
        // gives 400, so o2 sorts ahead.
        return ((NativePlayer.VideoTrackInfo) entry2.getValue()).bitrate - ((NativePlayer.VideoTrackInfo) entry1.getValue()).bitrate;
    }
}
