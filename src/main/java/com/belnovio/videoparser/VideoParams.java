/*
 * Holds the per-parse state passed between SohuVideoParser's fetch methods; every field starts as
 * a non-null string, so equals and emptiness checks never see null.
 */
package com.belnovio.videoparser;

public final class VideoParams {
    public String uid = "";
    public String token = "";
    public String platform = "20";
    public String partnerNo = "";
    public String pageUrl = "";
    public String vid = "";
    public String albumId = "";
    public String cateCode = "";
    public String needPay = "0";
    final SohuVideoParser owner;
    public VideoParams(SohuVideoParser owner) {
        this.owner = owner;
    }
}
