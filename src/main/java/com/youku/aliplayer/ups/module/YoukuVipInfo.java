/*
 * Plain holder for a user's VIP status, an ad-skip flag and two free-text strings; the no-argument
 * constructor leaves userId null and both flags false, and setters store values unchecked.
 */
package com.youku.aliplayer.ups.module;

public class YoukuVipInfo {
    protected String userId = null;
    protected boolean isVip = false;
    protected boolean isSkipAd = false;
    /**
     * note and notSkipAdReason have no initializer, so their getters return null until set.
     */
    protected String note;
    protected String notSkipAdReason;

    public YoukuVipInfo() {
    }

    public String getUserId() {
        return userId;
    }

    public boolean isVip() {
        return isVip;
    }

    public boolean isSkipAd() {
        return isSkipAd;
    }

    public String getNote() {
        return note;
    }

    public String getNotSkipAdReason() {
        return notSkipAdReason;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public void setSkipAd(boolean skipAd) {
        isSkipAd = skipAd;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setNotSkipAdReason(String notSkipAdReason) {
        this.notSkipAdReason = notSkipAdReason;
    }
}
