/*
 * ArrayList that also keeps a cursor, playOrder, and paging counters. Navigation moves the cursor:
 * with playOrderType 0 next means index+1, and with any other value next means index-1. The
 * overridden get() moves the cursor to any non-null element it returns, so even a plain read
 * changes the current item. total and currentPage record paging; clear() resets them together with
 * the cursor.
 */
package com.youku.player.manager.datasource;

import java.util.ArrayList;

public class PlayList<T> extends ArrayList<T> {

    private static final long serialVersionUID = 1L;

    /** 正常顺序播放 */
    private static final int ORDER_NORMAL = 0;
    /** 当前集数 */
    private int playOrder = 0;
    /** 总集数 */
    private int total;
    /** 当前页 */
    private int currentPage;
    /** 分页大小 */
    private int pageSize;
    /** 顺序 */
    private int playOrderType = 0;

    @Override
    public T get(int position) {
        // An out-of-range position throws from ArrayList before the cursor changes; a null element
        // leaves the cursor where it was.
        T t = super.get(position);
        if (t != null) {
            playOrder = position;
        }
        return t;
    }

    public boolean needLoadMore() {
        // getTotal is max(size, total), so this is true when the list is empty or total exceeds
        // size. For example, size 15 with total 40 gives true, and size 40 with total 0 gives
        // false.
        return size() == 0 || (size() < getTotal());
    }

    public int leftOver() {
        // In normal order this counts items after the cursor, in reverse order items before it.
        // With size 15 and playOrder 3, that is 11 normally and 3 reversed.
        return playOrderType == 0 ? (size() - 1 - playOrder) : playOrder;
    }

    public boolean hasNext() {
        // Checks only the range; it does not move the cursor.
        int index = getNextIndex();
        if (index >= 0 && index < size()) {
            return true;
        }
        return false;
    }

    public boolean hasPreviouse() {
        int index = getPreviousIndex();
        if (index >= 0 && index < size()) {
            return true;
        }
        return false;
    }

    public T getCurrentItem() {
        // A negative cursor is clamped to 0. An empty list, or a cursor past the end, returns null
        // and leaves the cursor unchanged.
        int index = Math.max(0, playOrder);
        if (index >= 0 && index < size()) {
            playOrder = index;
            return get(index);
        }
        return null;
    }

    @Override
    public void clear() {
        // Paging state and cursor are reset before the elements are removed; pageSize and
        // playOrderType are kept.
        currentPage = 0;
        setPlayOrder(0);
        setTotal(0);
        super.clear();
    }

    public T getPreviousItem() {
        int index = getPreviousIndex();
        if (index >= 0 && index < size()) {
            playOrder = index;
            return get(index);
        }
        return null;
    }

    public int getPreviousIndex() {
        // No range check here: playOrder 4 gives 3 in normal order and 5 in reverse, even past
        // either end.
        return playOrderType == ORDER_NORMAL ? (playOrder - 1) : (playOrder + 1);
    }

    public int getNextIndex() {
        return playOrderType == ORDER_NORMAL ? (playOrder + 1) : (playOrder - 1);
    }

    public T getNextItem() {
        int index = getNextIndex();
        // The cursor moves only when the target index is in range; otherwise it returns null and
        // the position stays.
        if (index >= 0 && index < size()) {
            playOrder = index;
            return get(index);
        }
        return null;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotal() {
        // Never smaller than the number of items already held.
        return Math.max(size(), total);
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPlayOrder() {
        return playOrder;
    }

    public void setPlayOrder(int playOrder) {
        this.playOrder = playOrder;
    }

    public int getPlayOrderType() {
        return playOrderType;
    }

    public void setPlayOrderType(int playOrderType) {
        this.playOrderType = playOrderType;
    }
}
