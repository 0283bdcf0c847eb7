/*
 * Mode constants for CommandOutputTask; getValues returns a copy, so the shared array stays
 * unchanged.
 */
package com.db.android.api.utils;

public final class ReadMode {
    public static final int CPU_INFO = 1;
    public static final int MEM_INFO = 2;
    private static final int[] VALUES = {CPU_INFO, MEM_INFO};

    private ReadMode() {
    }

    public static int[] getValues() {
        return VALUES.clone();
    }
}
