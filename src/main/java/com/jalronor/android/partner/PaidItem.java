package com.jalronor.android.partner;

/**
 * <p/>
 * This class represents the base concept of an item that can be purchased and
 *  played fully.
 */
public abstract class PaidItem {

    /**
     * Reports whether the item may be played fully rather than as a preview.
     */
    public abstract boolean isPaid();
    public abstract boolean updateFrom(PaidItem other);
    
    public abstract String getRawJson();
}
