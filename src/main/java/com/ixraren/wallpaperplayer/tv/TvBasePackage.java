/*
 * A TV package built from an existing PlayPackage passed to apply; it reports no TV input.
 */
package com.ixraren.wallpaperplayer.tv;

import com.ixraren.framework.tv.TvInput;
import com.ixraren.player.core.PlayPackage;

public class TvBasePackage extends TvPlayPackage {
    TvBasePackage(PlayPackage pkg) {
        apply(pkg);
    }

    @Override
    public TvInput getInput() {
        return null;
    }
}
