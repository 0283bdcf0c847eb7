/*
 * Stays on one index only: seek picks it, and next and prev always return -1. setup ignores the
 * count, so the visitor keeps no bounds.
 */
package com.ixraren.wallpaperplayer.player;

import com.ixraren.player.core.PlayPackage;

/**
 * 单个访问器。
 */
class SinglePackageVisitor extends PackageVisitor {

    int mIndex;

    @Override
    protected void setup(int count) {
    }

    @Override
    protected PlayPackage.VisitMethod tell() {
        return PlayPackage.VisitMethod.SINGLE;
    }

    @Override
    protected int seek(int index) {
        if (index >= 0) {
            mIndex = index;
        } else {
            // Every negative request, including the -1 and "last" cases the other visitors tell
            // apart, maps to index 0.
            mIndex = 0;
        }
        return mIndex;
    }

    @Override
    protected int next() {
        return -1;
    }

    @Override
    protected int prev() {
        return -1;
    }

}
