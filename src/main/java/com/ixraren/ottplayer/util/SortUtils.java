package com.ixraren.ottplayer.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sorted copies of lists (the quality list in ascending order).
 */
public class SortUtils {

    public static List<Integer> sort(List<Integer> list) {
        List<Integer> sorted = new ArrayList<Integer>(list);
        Collections.sort(sorted);
        return sorted;
    }
}
