/*
 * Filename filter that accepts names ending in ".dmp", such as "crash.dmp" but not
 * "crash.dmp.bak"; the directory is ignored.
 */
package com.jalronor.android.app;

import java.io.File;
import java.io.FilenameFilter;

final class DumpFileFilter implements FilenameFilter {
    final TvAppContext appContext;

    DumpFileFilter(TvAppContext tvAppContext) {
        this.appContext = tvAppContext;
    }

    public final boolean accept(File dir, String name) {
        return name.endsWith(".dmp");
    }
}
