/*
 * Converts one EPG entry into a play program holding its name, start time, duration and
 * description.
 */
package com.ixraren.wallpaperplayer.tv;

import com.ixraren.framework.tv.Program;
import com.ixraren.player.core.PlayProgram;

import java.util.Date;

class TvProgramData extends PlayProgram {

    TvProgramData(Program epg) {
        setProp(PROP_TITLE, epg.getProp(Program.PROP_NAME));
        // Scaled by 1000 because toString reads the value as epoch milliseconds, so 1800 seconds
        // becomes 1800000; the long cast keeps the product out of int range.
        setProp(PROP_LIVE_TIME, ((long) epg.getProp(Program.PROP_START_TIME)) * 1000);
        setProp(PROP_DURATION, ((int) epg.getProp(Program.PROP_DURATION)) * 1000);
        String description = epg.getProp(Program.PROP_DESCRIPTION);
        if (description != null) {
            description = description.trim();
            // Blank descriptions are stored as null.
            if ("".equals(description)) {
                description = null;
            }
        }
        setProp(PROP_DESCRIPTION, description);
    }

    @Override
    public String toString() {
        return "TvProgramData " + new Date(getProp(PROP_LIVE_TIME)) +" - "+ getProp(PROP_TITLE);
    }

}
