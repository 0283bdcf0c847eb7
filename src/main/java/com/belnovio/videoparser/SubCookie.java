/*
 * Carries the sub and subp strings that WeiboVideoParser joins into a Cookie header.
 */
package com.belnovio.videoparser;

final class SubCookie {
    public String sub;
    public String subp;

    final WeiboVideoParser owner;

    public SubCookie(WeiboVideoParser weiboVideoParser) {
        this.owner = weiboVideoParser;
        sub = "";
        subp = "";
    }
}
